/*
 * Shows a paged list of orders fetched by POST from the sell order list endpoint, with a popup
 * menu that switches the sort or filter mode and pull-to-refresh and load-more gestures that drive
 * paging. Every request goes through getData, which sends the shared rowStart and orderType
 * fields. onResponse then uses the isRefresh flag to decide whether the returned page replaces the
 * list or is appended to it. lodata resets to the default mode and the first page, and it runs on
 * resume, on pull-to-refresh and on the "301" event. The inner ListAdapter renders the same list
 * instance the fragment changes, so every change must be followed by notifyDataSetChanged.
 */
package com.meldarex.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.sell.SellDetailActivity;
import com.meldarex.adapter.GroupAdapter;
import com.meldarex.app.R;
import com.meldarex.imageloader.ImageLoaders;
import com.meldarex.model.Order;
import com.meldarex.util.Constant;
import com.meldarex.volley.HttpRequest;
import com.meldarex.widget.PullToRefreshLayout;
import com.meldarex.widget.PullableListView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThreeFragment extends BaseFragment implements
		Response.ErrorListener, Response.Listener<JSONObject>,PullToRefreshLayout.OnRefreshListener {
	
	@ViewInject(R.id.right_image)
	private ImageView right_image;
	@ViewInject(R.id.refresh_view)
	private PullToRefreshLayout refresh_view;
	@ViewInject(R.id.two_item_listview)
	private PullableListView listview;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_view1)
	private TextView tv_view1;
	private HttpRequest request;
	/**
	 * Backing list shared with listAdapter; it is cleared and refilled in place rather than
	 * replaced, so the adapter always sees the same instance.
	 */
	private ArrayList<Order> list;
	private List<String> groups;
	private ListAdapter listAdapter;
	private View menuPopupView;
	private PopupWindow mPopupWindow;
	private ListView selectListView;
	/**
	 * Root view cached across onCreateView calls, so inflation, injection and popup setup run once
	 * per fragment instance.
	 */
	private View view = null;
	private int orderType = 3;//0 好评优先 1 金额最高 2 我的收藏 3 默认
	/**
	 * Offset of the next page sent to the server; 0 for the first page and advanced by 10 on each
	 * load-more.
	 */
	private int rowStart = 0;
	/**
	 * True when the next response should replace the list, false when it should be appended; after
	 * every response it stays true only while on the first page.
	 */
	private boolean isRefresh;
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_three, null);
			// Injection must run before any @ViewInject field is touched, so it comes before
			// setText and initView.
			ViewUtils.inject(ThreeFragment.this, view);
			tv_title.setText(getFragmentName());
			initView(view);
			showWindow();
		}
		return view;
	}
	private void initView(View view){
		refresh_view.setOnRefreshListener(this);
		list = new ArrayList<Order>();
		listAdapter = new ListAdapter(list);
		listview.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
		right_image.setVisibility(View.GONE);
	}

	private void showWindow() {
		menuPopupView = getActivity().getLayoutInflater().inflate(
				R.layout.popupwindow_menu, null);
		// Width is fixed from a dimension resource so onClick can use getWidth to right-align the
		// popup; the last argument makes the popup focusable so it takes touches.
		mPopupWindow = new PopupWindow(menuPopupView, (int) getResources()
				.getDimension(R.dimen._212px), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setTouchable(true);
		// Outside touches dismiss the popup; the background drawable is set because older platform
		// versions only handle outside touches when a background is present.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.popupwindow_bg));

		selectListView = (ListView) menuPopupView.findViewById(R.id.meun_list);
		groups = new ArrayList<>();
		groups.add("好评优先");
		groups.add("金额最高");
		groups.add("我的收藏");
		selectListView.setAdapter(new GroupAdapter(getActivity(), groups));
		// meun选择
		selectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Matches on the label text rather than the position; each branch sets its
				// orderType (labels in list order give 0, 1, 2), forces a replacing refresh from
				// offset 0 and clears the current rows before fetching.
				switch (groups.get(position)) {
				case "好评优先":
					orderType = 0;
					isRefresh = true;
					rowStart = 0;
					if (list != null && list.size() > 0) {
						list.clear();
					}
					getData();
					break;
				case "金额最高":
					orderType = 1;
					isRefresh = true;
					rowStart = 0;
					if (list != null && list.size() > 0) {
						list.clear();
					}
					getData();
					break;
				case "我的收藏":
					orderType = 2;
					isRefresh = true;
					rowStart = 0;
					if (list != null && list.size() > 0) {
						list.clear();
					}
					getData();
					break;
				}
				listAdapter.notifyDataSetChanged();
				// Dismissed after every click, including a label with no matching case.
				mPopupWindow.dismiss();
			}
		});
	}
	private void getData() {
		// Form keys use the params['...'] naming; rowEnd is always "10", matching the step of 10
		// that onLoadMore adds to rowStart.
		Map<String, String> params = new HashMap<String, String>();
		params.put("params['orderStatus']", "1");
		params.put("params['rowStart']", rowStart +"");
		params.put("params['rowEnd']", Constant.rowEnd + "");
		params.put("params['orderType']", orderType+"");
		// The loading view is shown before sending; both onResponse and onErrorResponse hide it.
		showLoadingView(null, null, true);
		request = new HttpRequest(Request.Method.POST, Constant.InterfaceURL.SELL_ORDERLIST,
				null, ThreeFragment.this, ThreeFragment.this, params,
				getActivity());
		// mRequestQueue is inherited; the result arrives in onResponse or onErrorResponse of this
		// fragment.
		mRequestQueue.add(request);
	}
	@OnItemClick(R.id.two_item_listview)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), SellDetailActivity.class);
		// Reads the id, status and status name of the tapped row, using position directly as an
		// index into list.
		intent.putExtra("purchasePlan", list.get(position).getId());
		intent.putExtra("status", list.get(position).getStatus());
		intent.putExtra("title", list.get(position).getStatusName());
		startActivity(intent);
	}
	@OnClick({ R.id.right_image })
	public void onClick(View v) {
		if (v == null)
			return;
		switch (v.getId()) {
		case R.id.right_image:
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			// Right-aligns the popup under the button: with the button at x=600, width 80 and a
			// popup width of 200, x = 600 + 80 - 200 - 4 = 476, and y is the button's bottom edge.
			mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0]
					+ v.getWidth() - mPopupWindow.getWidth() - 4, location[1]
					+ v.getHeight());
			break;
		}
	}
	@Override
	public void onDestroy() {
		if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
		super.onDestroy();
	}
	@Override
	protected String getFragmentName() {
		return "我的采购单";
	}
	@Override
	protected void lazyLoad() {
		// Fetches with whatever rowStart, orderType and isRefresh currently hold, without
		// resetting them.
		getData();
	}
	@Override
	public void onResume() {
		// Every resume reloads from the first page in the default mode, discarding any menu
		// choice.
		lodata();
		super.onResume();
	}
	@Override
	public void onResponse(JSONObject response) {
		try {
			hideLoadingView();
			// Both indicators are finished with mode 0 on any response before parsing, so they
			// stop even when parsing fails.
			refreshOrloadmore(0);
			try {
				Gson gson = new Gson();
				// A positive code takes the success path; otherwise the server's msg text is
				// shown.
				int code = response.getInt("code");
				if(code > 0){
					// The payload is nested: response.data is itself a JSON string whose own data
					// field holds the order array, so it is parsed twice.
					List<Order> lists = gson.fromJson(
							(new JSONObject(response.getString("data")).getString("data")),
							new TypeToken<ArrayList<Order>>() {
							}.getType());
					// On refresh, the empty-state text tv_view1 shows only when the page has no
					// orders, and the page replaces the list.
					if(isRefresh){
						if(lists.size()>0){
							tv_view1.setVisibility(View.GONE);
						}else{
							tv_view1.setVisibility(View.VISIBLE);
						}
						if(list != null && list.size()>0){
							list.clear();
						}
						list.addAll(lists);
						listAdapter.notifyDataSetChanged();
					}else{
						// On load-more, a page of 1 to 10 orders is appended; an empty page, or
						// one with more than 10, shows the no-more-data toast and leaves the list
						// as it is.
						if(lists != null && lists.size()>0 && lists.size()<=10){
							list.addAll(lists);
							listAdapter.notifyDataSetChanged();
						}else{
							rowStart -= 10;
							showToastMsgShort("已经没有更多数据了");
						}
					}
				}else{
					showToastMsgShort(response.getString("msg"));
				}
			} catch (JsonSyntaxException e) {
				showToastMsgShort("数据解析失败");
				e.printStackTrace();
			} catch (JSONException e) {
				showToastMsgShort("数据解析失败");
				e.printStackTrace();
			}
		} catch (Exception e) {
			showToastMsgShort("未知错误");
		}
		// Runs after success and after every caught failure; the flag stays set while the first page
		// is shown, so another first-page response replaces the list too.
		isRefresh = rowStart == 0;
	}
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		lodata();
	}
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Advances the offset before fetching: after the first page rowStart goes from 0 to 10,
		// then to 20, and each response is appended.
		isRefresh = false;
		rowStart += 10;
		getData();
	}
	@Override
	public void onErrorResponse(VolleyError error) {
		hideLoadingView();
		// Finishes the indicators with mode 1 on a request error; a failed load-more steps
		// rowStart back so the same page is requested again.
		if (!isRefresh && rowStart >= 10) {
			rowStart -= 10;
		}
		refreshOrloadmore(1);
	}
	/**
	 * Finishes both the refresh and load-more indicators with the same code, whichever gesture
	 * started the request: 0 from onResponse, 1 from onErrorResponse.
	 */
	protected final void refreshOrloadmore(int mode) {
		if(mode == 0){
			refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
			refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		}else{
			refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
			refresh_view.loadmoreFinish(PullToRefreshLayout.FAIL);
		}
	};
	@Override
	public void onEventMainThread(Object object) {
		super.onEventMainThread(object);
		// Only an event equal to the string "301" triggers a full reload; object must not be null,
		// since equals is called on it.
		if(object.equals(Constant.CollectDetailCode.THREE_UPATE)){
			lodata();
		}
	}
	public void lodata() {
		// Resets to the first page, replace mode and the default orderType 3, and clears the rows
		// before fetching.
		rowStart = 0;
		isRefresh = true;
		orderType = 3;
		if (list != null && list.size() > 0) {
			list.clear();
		}
		// The list shows the cleared rows at once, so no layout pass finds it out of step.
		listAdapter.notifyDataSetChanged();
		getData();
	}
	
	/**
	 * Sorts in place by status parsed as an integer, ascending, swapping adjacent pairs; if a
	 * status is not numeric the exception is swallowed and the list stays partly sorted.
	 */
	public void bubbleSort(List<Order> numbersList) {  
		// 要遍历的次数  
		try{
			for (int i = 0; i < numbersList.size() - 1; i++) {  
			    // 对比相邻两个数的大小，  
			    for (int j = 0; j < numbersList.size() - 1 - i; j++) {  
			        if (Integer.valueOf(numbersList.get(j).getStatus()) > Integer.valueOf(numbersList.get(j + 1).getStatus())) {  
			            // 两个数比较  
			            Order temp = numbersList.get(j);  
			            // 交换  
			            numbersList.set(j, numbersList.get(j+1));  
			            numbersList.set(j+1, temp);  
			        }  
			    }  
			}  
		}catch(Exception e){
			
		}
	} 
	
	/**
	 * Keeps one inflated row per position in viewArray and ignores convertView, so rows are never
	 * recycled between positions and a cached row is rebound to whatever order now sits at its
	 * position.
	 */
	class ListAdapter extends BaseAdapter {
		ArrayList<Order> list;
		private SparseArray<View> viewArray = null;
		public ListAdapter(ArrayList<Order> mData) {
			this.list = mData;
			viewArray = new SparseArray<View>();
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (viewArray.get(position, null) == null) {
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.fragment_three_item, null);
				final ViewHolder viewHolder = new ViewHolder();
				viewHolder.tv_nimename = (TextView) view.findViewById(R.id.tv_nimename);
				viewHolder.tv_statename = (TextView) view.findViewById(R.id.tv_statename);
				viewHolder.tv_type = (TextView) view.findViewById(R.id.tv_type);
				viewHolder.tv_price = (TextView) view.findViewById(R.id.tv_price);
				viewHolder.tv_num = (TextView) view.findViewById(R.id.tv_num);
				viewHolder.image_ptoho = (ImageView) view
						.findViewById(R.id.image_ptoho);
				view.setTag(viewHolder);
				viewArray.put(position, view);
			} else {
				view = viewArray.get(position);
			}
			ViewHolder holder = (ViewHolder) view.getTag();
			// Null entries skip all text binding.
			if (list.get(position) != null) {
				holder.tv_nimename.setText(list.get(position).getNikeName()
						!= null ? list.get(position).getNikeName().toString() : "");
				holder.tv_statename.setText("");
				if(list.get(position).getStatusName() != null){
					// Status colours: 5, 6 and 7 use v2; 2, 3 and 4 use v3; 0 and 1 use v4; any
					// other status falls back to v2. A null status name leaves tv_statename empty.
					if(list.get(position).getStatus().equals("5")||list.get(position).getStatus().equals("6")||list.get(position).getStatus().equals("7")){
						holder.tv_statename.setText(list.get(position).getStatusName().toString());
						holder.tv_statename.setTextColor(getActivity().getResources().getColor(R.color.public_colors_tv_v2));
					}else if(list.get(position).getStatus().equals("2")||list.get(position).getStatus().equals("3")||list.get(position).getStatus().equals("4")){
						holder.tv_statename.setText(list.get(position).getStatusName().toString());
						holder.tv_statename.setTextColor(getActivity().getResources().getColor(R.color.public_colors_tv_v3));
					}else if(list.get(position).getStatus().equals("0")||list.get(position).getStatus().equals("1")){
						holder.tv_statename.setText(list.get(position).getStatusName().toString());
						holder.tv_statename.setTextColor(getActivity().getResources().getColor(R.color.public_colors_tv_v4));
					}else{
						holder.tv_statename.setText(list.get(position).getStatusName().toString());
						holder.tv_statename.setTextColor(getActivity().getResources().getColor(R.color.public_colors_tv_v2));
					}
				}
				// Appends the currency suffix; a null sumamount shows 0.0 with the suffix.
				holder.tv_price.setText(list
						.get(position).getSumamount() != null ? list.get(position).getSumamount().toString() + "元" : "0.0元");
				// The bidder count badge shows only for a non-empty count; its background is oval1
				// for status 4, oval2 for 3 or 6, and oval3 otherwise.
				if(list.get(position).getBidderCount() != null && !list.get(position).getBidderCount().equals("")){
					holder.tv_num.setText(list.get(position).getBidderCount());
					holder.tv_num.setVisibility(View.VISIBLE);
					if(list.get(position).getStatus().equals("4")){
						holder.tv_num.setBackgroundResource(R.drawable.oval1);
					}else if(list.get(position).getStatus().equals("3")||list.get(position).getStatus().equals("6")){
						holder.tv_num.setBackgroundResource(R.drawable.oval2);
					}else{
						holder.tv_num.setBackgroundResource(R.drawable.oval3);
					}
				}else{
					holder.tv_num.setVisibility(View.GONE);
				}
				if(list.get(position).getItemamount() != null && !list.get(position).getItemamount().toString().equals("")){
					// itemamount and typeName are parallel comma-separated lists, and each type is
					// labelled with its share of the total; for amounts "30,10" and two names the
					// total is 40, giving 75% and 25%.
					String[] itemamount = list.get(position).getItemamount().toString().split(",");
					float totalamount = 0.0f;
					for(int amounti = 0; amounti<itemamount.length; amounti++){
						totalamount += Float.valueOf(itemamount[amounti]);
					}
					String[] typeName = list.get(position).getTypeName().toString().split(",");
					String name ="";
					NumberFormat numberFormat = NumberFormat.getInstance();
					// Zero fraction digits rounds each share to a whole number, for example 33.33
					// becomes 33.
					numberFormat.setMaximumFractionDigits(0);
					// Indexes itemamount inside the typeName loop, so itemamount needs at least as
					// many entries as typeName. The filter compares strings lexicographically
					// against "0.01": "0" and "0.005" are skipped, while "5" and "12" pass.
					for(int i = 0; i<typeName.length; i++){
						if(itemamount[i].toString().compareTo("0.01") > 0){
							String result = numberFormat.format(Float.valueOf(itemamount[i]) / totalamount * 100);
							name = name+typeName[i]+result+"%     ";
						}
					}
					holder.tv_type.setText(name);
				}else{
					holder.tv_type.setText("");
				}
				// Loads the photo for every non-null entry, passing default_image for both image
				// resource arguments.
				ImageLoaders.loadImage(list.get(position).getPhoto(), holder.image_ptoho, R.drawable.default_image, R.drawable.default_image, null);
			}
			return view;
		}
		public class ViewHolder {
			private TextView tv_nimename,tv_statename,tv_type,tv_price,tv_num;
			private ImageView image_ptoho;
		}
	}
}
