package com.meldarex.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.AssociatedMenuActivity;
import com.meldarex.activity.PurchaseCookActivity;
import com.meldarex.activity.buy.OrderDetailActivity;
import com.meldarex.activity.buy.SearchGoodsActivity;
import com.meldarex.activity.buy.ShopDetailActivity;
import com.meldarex.app.MainActivity;
import com.meldarex.app.R;
import com.meldarex.interfaces.AdapterInterface;
import com.meldarex.model.Purchaseplan;
import com.meldarex.util.Constant;
import com.meldarex.util.DateUtils;
import com.meldarex.volley.HttpRequest;
import com.meldarex.widget.CanceShowDialog;
import com.meldarex.widget.ShowDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both Volley listener interfaces are implemented so that the purchase-plan list request in
 * getData reports back to onResponse and onErrorResponse here, while the add, import and delete
 * requests use their own anonymous listeners.
 */
public class TwoFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener,AdapterInterface,Response.Listener<JSONObject>,Response.ErrorListener{
	/**
	 * 刷新id
	 */
	private final static int REFRESH_COMPLETE = 0X0110;
	@ViewInject(R.id.swiperefresh_view)
	private SwipeRefreshLayout swipeRefreshLayout;

	@ViewInject(R.id.listview_towfragment)
	private ListView listview;

	/**
	 * Rebuilt in onResponse on every successful load, so each adapter holds the list from one
	 * response only.
	 */
	private ListAdapter adapter;
	/**
	 * Replaced wholesale by the parsed response in onResponse rather than filled in place;
	 * onItemClick reads positions from whichever list was set last.
	 */
	private ArrayList<Purchaseplan> list;

	private View view;
	private TextView title;
	private ImageView right_image;

	private CanceShowDialog canceShowDialog;

	/**
	 * Holds only the most recently queued request; each call that sends a request overwrites it.
	 */
	private HttpRequest request;

	/**
	 * Created by a delete-icon click in listViewOnck and dismissed either by onCk or by the delete
	 * response, so delete needs this dialog to exist before its response arrives.
	 */
	private ShowDialog showDialog;

	private LinearLayout ly_v1;
	private LinearLayout ly_v2;

	private TextView tv_price;

	/**
	 * Copied from the static MainActivity.menu_str in onResume; while non-empty, a list click
	 * imports that menu into the chosen plan instead of opening it.
	 */
	private String menustr;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The root view is inflated and injected only once and reused on later onCreateView calls;
		// onDestroy detaches it from its parent so it can be attached again.
		if (null == view) {
			view = inflater.inflate(R.layout.fragment_two, null);
			ViewUtils.inject(this, view);
			initView(view);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// MainActivity.menu_str is static shared state; it is cleared after an import in AddCook
		// and in onDestroy, which ends import mode.
		menustr = MainActivity.menu_str;
		if (menustr != null && !menustr.equals("")) {
			canceShowDialog = new CanceShowDialog(getActivity());
			canceShowDialog.show();
		}
		// The list reloads on every resume, so changes made in screens opened from this list show
		// up on return.
		getData();
	}

	@SuppressLint("SimpleDateFormat")
	private void initView(View view) {

		right_image = (ImageView) view.findViewById(R.id.right_image);
		right_image.setOnClickListener(this);
		title = (TextView) view.findViewById(R.id.main_title);
		title.setText("采购单列表");
		ly_v1 = (LinearLayout) view.findViewById(R.id.ly_v1);
		ly_v2 = (LinearLayout) view.findViewById(R.id.ly_v2);
		tv_price = (TextView) view.findViewById(R.id.tv_price);

		list = new ArrayList<Purchaseplan>();

		swipeRefreshLayout.setOnRefreshListener(this);
		// If setColorSchemeResources throws a NullPointerException, the older setColorScheme is
		// tried with the same colours; any other failure leaves the default colours.
		try {
			swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
					android.R.color.holo_orange_light, android.R.color.holo_red_light);
		} catch (NullPointerException e) {
			try {
				swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
						android.R.color.holo_orange_light, android.R.color.holo_red_light);
			} catch (Exception localException1) {
			}
		} catch (Exception localException) {
		}
	}

	private void getData() {
		Map<String, String> params = new HashMap<String, String>();
		// Without a user id no request is sent, the loading view is not shown, and the list is
		// left as it was.
		if (null != app.getUser_2().getId()) {
			params.put("params['userId']", app.getUser_2().getId());
			if (list != null && list.size() > 0) {
				list.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			showLoadingView(null, null, true);
			// The response goes to this fragment's onResponse, which replaces the list and
			// recomputes the total.
			request = new HttpRequest(1, Constant.InterfaceURL.PURCHASEPLAN_BYPAGE, null, this, this, params, getActivity());
			mRequestQueue.add(request);
		}
	}

	/**
	 * Creates a new purchase plan for the current user with status "0"; on success it reloads the
	 * list, on a non-positive code it shows the server's msg text.
	 */
	private void AddData() {
		Map<String, String> params = new HashMap<String, String>();
		if (null != app.getUser_2().getId()) {
			params.put("params['userId']", app.getUser_2().getId());
			params.put("params['status']","0");
			showLoadingView(null, null, true);
			request = new HttpRequest(1, Constant.InterfaceURL.PURCHASEPLAN, null, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					hideLoadingView();
					try {
						int code = response.getInt("code");
						if (code > 0) {
							showToastMsgShort("添加成功");
							getData();
						}else {
							showToastMsgShort(response.getString("msg"));
						}
					} catch (Exception e) {
						showToastMsgShort("解析失败");
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					hideLoadingView();
				}
			}, params, getActivity());
			mRequestQueue.add(request);
		}
	}

	/**
	 * Imports the menu string into the plan with the given id; the user's city is required, and
	 * without it the request is skipped and the user is asked to complete their profile.
	 */
	private void AddCook(String menu,String id){
		Map<String, String> params = new HashMap<String, String>();
		params.put("params['menu']",menu);
		params.put("params['purchasePlan']",id);
		if (app.getUser_2().getCity()!=null && !app.getUser_2().getCity().equals("")) {
			params.put("params['city']",app.getUser_2().getCity());
			showLoadingView(null, null, true);
			request = new HttpRequest(1, Constant.InterfaceURL.MENU_PIMPORT, null, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					hideLoadingView();
					try {

						// Import mode is cleared before the code is read, so a failed or
						// unparsable import still returns the list to normal navigation; the error
						// listener clears it as well.
						menustr = null;
						MainActivity.menu_str = null;
						int code = response.getInt("code");
						if (code > 0) {
							showToastMsgShort("添加成功");
							getData();
						}else {
							showToastMsgShort("添加失败");
						}
					} catch (Exception e) {
						showToastMsgShort("解析失败");
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					hideLoadingView();
					MainActivity.menu_str = null;
					menustr = null;
				}
			}, params, getActivity());
			mRequestQueue.add(request);
		}else {
			showToastMsgLong("请完善个人信息");
		}
	}
	/**
	 * Deletes the plan with the given id. It is reached only through onCk, after the user confirms
	 * the ShowDialog.
	 */
	private void delete(String id){
		Map<String, String> params = new HashMap<String, String>();
		params.put("params['id']",id);
		showLoadingView(null, null, true);
		request = new HttpRequest(1, Constant.InterfaceURL.DELETEPURCHASEPLAN, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				hideLoadingView();
				try {
					// The dismissal happens inside the try, so if the dialog is missing the
					// exception is caught and reported as a parse failure.
					showDialog.dismiss();

					int code = response.getInt("code");
					if (code > 0) {
						showToastMsgShort("删除成功");
						getData();
					}else {
						showToastMsgShort("删除失败");
					}
				} catch (Exception e) {
					showToastMsgShort("解析失败");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoadingView();
				showDialog.dismiss();
			}
		}, params, getActivity());
		mRequestQueue.add(request);
	}

	@Override
	public void onDestroy() {
		// A View can have only one parent, so the cached root is removed here before it can be
		// returned again by onCreateView, unless its container has already let it go.
		ViewGroup mGroup = (ViewGroup)view.getParent();
		if (mGroup != null) mGroup.removeView(view);
		if (menustr != null && !menustr.equals("")) {
			menustr = null;
			MainActivity.menu_str = null;
		}
		super.onDestroy();
	}

	@OnItemClick(R.id.listview_towfragment)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// In import mode, a plan with status "5" is refused; any other status receives the menu
		// through AddCook.
		if (menustr !=null && !menustr.equals("")) {
			if (list.get(position).getStatus().toString().equals("5")) {
				showToastMsgShort("该采购单已完成,请选择采购中的采购单");
			}else{

				AddCook(menustr, list.get(position).getId());
			}
		}else {
			if (list!=null && list.size()>0) {
				Intent intent = new Intent();
				// For plans without an order: status "0" or an empty type name opens goods search;
				// with a type name, status "1" opens the shop detail and status "5" opens
				// PurchaseCookActivity with the creation time converted by DateUtils.changeTime;
				// any other status does nothing.
				if (list.get(position).getIsOrder().equals("0")) {//没有订单的采购单
					if (list.get(position).getStatus().equals("0")) {//status=0
						intent.setClass(getActivity(),SearchGoodsActivity.class);
						intent.putExtra("purchaPlanid",list.get(position).getId());
						intent.putExtra("two","two");
						startActivity(intent);
					}else{
						if (list.get(position).getTypeName()!=null&&!list.get(position).getTypeName().equals("")) {
							if (list.get(position).getStatus().equals("1")) {//status=1
								intent.setClass(getActivity(),ShopDetailActivity.class);
								intent.putExtra("purchaPlanid",list.get(position).getId());
								intent.putExtra("status", list.get(position).getStatus().toString());
								startActivity(intent);
							}else if (list.get(position).getStatus().equals("5")) {

								intent.setClass(getActivity(),PurchaseCookActivity.class);

								intent.putExtra("id", list.get(position).getId());
								intent.putExtra("queryDate",DateUtils.changeTime(list.get(position).getCreateTime()));
								startActivity(intent);
							}
						}else {
							intent.setClass(getActivity(),SearchGoodsActivity.class);
							intent.putExtra("purchaPlanid",list.get(position).getId());
							intent.putExtra("two","two");
							startActivity(intent);
						}

					}
				}else if(list.get(position).getIsOrder().equals("1")){//有订单的采购单
					intent.setClass(getActivity(),OrderDetailActivity.class);
					intent.putExtra("purchasePlan",list.get(position).getId());
					intent.putExtra("title", list.get(position).getStatusName());
					intent.putExtra("status", list.get(position).getStatus());
					startActivity(intent);
				}
			}
		}



	}

	@Override
	@SuppressLint("ShowToast")
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			// The header's right icon adds a new empty purchase plan.
			case R.id.right_image:
				AddData();
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onCk(int id, int vid) {
		if (id == R.id.dialog_confirm) {
			delete(vid+"");
		}else {
			if (id ==R.id.dialog_out) {
				showDialog.dismiss();
			}
		}
	}

	@Override
	protected String getFragmentName() {
		return "去买菜";
	}

	@Override
	protected void lazyLoad() {
		getData();
	}
	@Override
	public void onResponse(JSONObject response) {
		try{
			hideLoadingView();
			try {
				Gson gson = new Gson();
				int code = response.getInt("code");
				if (code > 0) {
					if (list!=null && list.size()>0) {
						list.clear();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					// The plan array is nested as a JSON string under data, then datas, so it is
					// parsed in two steps before Gson builds the list.
					list = gson.fromJson(new JSONObject(response.getString("data")).getString("datas"),new TypeToken<ArrayList<Purchaseplan>>(){}.getType());
					if (list !=null&& list.size()>0) {
						adapter = new ListAdapter(list);
						listview.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						ly_v1.setVisibility(View.VISIBLE);
						ly_v2.setVisibility(View.GONE);
						// Sums every non-empty sumamount and rounds to cents, for example 12.345
						// becomes Math.round(1234.5) = 1235, divided by 100 gives 12.35; a value
						// that cannot be parsed ends in the outer catch with the unknown-error
						// toast.
						double amount = 0.0d;
						for (int i = 0; i < list.size(); i++) {

							if (list.get(i).getSumamount() !=null && !list.get(i).getSumamount().equals("")) {
								amount += Double.valueOf(list.get(i).getSumamount());
							}
						}
						double sumamounts = ((double)Math.round(amount*100))/100;
						tv_price.setText(""+sumamounts);
					}else{
						// An empty result shows the empty layout and creates a new plan with
						// AddData, whose success reloads the list through getData.
						ly_v1.setVisibility(View.GONE);
						ly_v2.setVisibility(View.VISIBLE);
						AddData();
					}
				}else {
					showToastMsgShort(response.getString("msg"));
				}
			} catch (JsonSyntaxException e) {
				showToastMsgShort("数据解析失败");
				e.printStackTrace();
			} catch (JSONException e) {
				showToastMsgShort("数据解析失败");
				e.printStackTrace();
			}
		}catch (Exception e) {
			showToastMsgShort("未知错误");
		}
	}
	@Override
	public void onErrorResponse(VolleyError error) {
		hideLoadingView();
	}
	@Override
	public void onEventMainThread(Object event) {
		super.onEventMainThread(event);
		// The event must be non-null; the string "201" is the signal to reload the list.
		if (event.equals(Constant.CollectDetailCode.TWO_UPATE)) {
			getData();
		}
	}
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// The 2000 ms delay keeps the spinner visible before the reload in handleMessage starts.
		mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 2000);
	}
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_COMPLETE:
				// setRefreshing(false) runs right after the request is queued, not after its
				// response, so the spinner stops while the loading view may still be shown.
				getData();
				swipeRefreshLayout.setRefreshing(false);
				break;

			default:
				break;
			}
		}
	};


	/**
	 * One click handler serves both the delete and the menu icons of a row; viewid is that row's
	 * plan id, and the clicked view's id decides the action.
	 */
	class listViewOnck implements View.OnClickListener{
		int viewid;

		listViewOnck(int vid){
			viewid = vid;
		}

		@Override
		public void onClick(View v) {
			if (v != null) {
				switch (v.getId()) {

				case R.id.image_delete:
					// The dialog calls back into onCk with viewid, which then sends the delete
					// request.
					showDialog = new ShowDialog(getActivity(), TwoFragment.this,viewid);
					showDialog.show();
					break;

				case R.id.image_menu:
					Intent intent = new Intent(getActivity(),AssociatedMenuActivity.class);
					intent.putExtra("id", viewid+"");
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		}
	}
	class ListAdapter extends BaseAdapter{

		ArrayList<Purchaseplan> list;
		/**
		 * One inflated row per position, kept for the life of this adapter; convertView is not
		 * used, so a row's view is rebound from list data on every getView call.
		 */
		private SparseArray<View> viewArray = null;

		public ListAdapter(ArrayList<Purchaseplan> list){
			this.list = list;
			viewArray = new SparseArray<View>();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list !=null? list.get(position) :null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView ;
			ViewHolder viewHolder ;
			if(viewArray.get(position, null) == null){
				LayoutInflater  inflater  = (LayoutInflater) TwoFragment.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
				itemView = inflater.inflate(R.layout.fragment_two_item, null); 
				viewHolder = new ViewHolder();
				viewHolder.tv_time = (TextView) itemView.findViewById(R.id.tv_time);
				viewHolder.tv_times = (TextView) itemView.findViewById(R.id.tv_times);
				viewHolder.image_delete = (ImageView) itemView.findViewById(R.id.image_delete);
				viewHolder.image_menu = (ImageView) itemView.findViewById(R.id.image_menu);
				viewHolder.tv_state = (TextView) itemView.findViewById(R.id.tv_state);
				viewHolder.tv_type = (TextView) itemView.findViewById(R.id.tv_type);
				viewHolder.tv_price = (TextView) itemView.findViewById(R.id.tv_price);
				viewHolder.tv_note = (TextView) itemView.findViewById(R.id.tv_note);
				itemView.setTag(viewHolder);
				viewArray.put(position, itemView);
			}else{
				itemView = viewArray.get(position);
				viewHolder = (ViewHolder) itemView.getTag();  
			}
			viewHolder.tv_time.setText(list.get(position).getCreateTime()!=null?list.get(position).getCreateTime().toString():"");
			if (list.get(position).getStatusName()!=null) {
				// Status colours: "5", "6" and "7" use public_colors_tv_v2; "2", "3" and "4" use
				// v3; "0" and "1" use v4; anything else uses v2. Nothing is set when statusName is
				// null.
				if (list.get(position).getStatus().equals("5")||list.get(position).getStatus().equals("6")||list.get(position).getStatus().equals("7")) {
					viewHolder.tv_state.setText(list.get(position).getStatusName().toString());
					viewHolder.tv_state.setTextColor(getActivity().getResources().getColor(R.color.public_colors_tv_v2));
				}else{
					if (list.get(position).getStatus().equals("2")||list.get(position).getStatus().equals("3")||list.get(position).getStatus().equals("4")) {
						viewHolder.tv_state.setText(list.get(position).getStatusName().toString());
						viewHolder.tv_state.setTextColor(getActivity().getResources().getColor(R.color.public_colors_tv_v3));
					}else{
						if (list.get(position).getStatus().equals("0")||list.get(position).getStatus().equals("1")) {
							viewHolder.tv_state.setText(list.get(position).getStatusName().toString());
							viewHolder.tv_state.setTextColor(getActivity().getResources().getColor(R.color.public_colors_tv_v4));
						}else{
							viewHolder.tv_state.setText(list.get(position).getStatusName().toString());
							viewHolder.tv_state.setTextColor(getActivity().getResources().getColor(R.color.public_colors_tv_v2));
						}


					}

				}

			}
			viewHolder.tv_price.setText(list.get(position).getSumamount() != null? list.get(position).getSumamount().toString()+"元" :"0.0元");
			// Only plans with status "0" first get the note and delete icon; the itemamount branch
			// below can override both.
			if (list.get(position).getStatus().toString().equals("0")) {
				viewHolder.tv_note.setVisibility(View.VISIBLE);
				viewHolder.image_delete.setVisibility(View.VISIBLE);
			}else {
				viewHolder.tv_note.setVisibility(View.GONE);
				viewHolder.image_delete.setVisibility(View.GONE);
			}
			// Plan ids must parse as int here, or Integer.valueOf throws while the row is built.
			viewHolder.image_delete.setOnClickListener(new listViewOnck(Integer.valueOf(list.get(position).getId())));

			if (list.get(position).getIsMenu().equals("1")) {
				viewHolder.image_menu.setVisibility(View.VISIBLE);
			}else {
				viewHolder.image_menu.setVisibility(View.GONE);
			}
			viewHolder.image_menu.setOnClickListener(new listViewOnck(Integer.valueOf(list.get(position).getId())));
			// itemamount and typeName are parallel comma-separated lists. Each listed share is its
			// amount over the total, rounded to a whole percent; for example amounts "30,10" with
			// types "A,B" give a total of 40 and the text "A75%     B25%     ".
			if (list.get(position).getItemamount()!=null && !list.get(position).getItemamount().toString().equals("")) {
				String[] amounts = list.get(position).getItemamount().toString().split(",");
				float total = 0;
				for (int i = 0; i < amounts.length; i++) {
					total +=Float.valueOf(amounts[i]);
				}
				String[] typeNames = list.get(position).getTypeName().toString().split(",");
				NumberFormat numberFormat = NumberFormat.getInstance(); 
				// With no fraction digits, the formatter rounds a share such as 33.3 to "33".
				numberFormat.setMaximumFractionDigits(0);
				String typest = "";
				for (int i = 0; i < typeNames.length; i++) {
					if (amounts[i].toString().compareTo("0.01")>0) {
						String result = numberFormat.format(Float.valueOf(amounts[i])/total*100);
						typest +=typeNames[i]+result+"%     ";
					}

				}
				viewHolder.tv_type.setText(typest);
				if (viewHolder.tv_type.getVisibility()==View.GONE) {
					viewHolder.tv_type.setVisibility(View.VISIBLE);
				}
				viewHolder.tv_note.setVisibility(View.GONE);
			}else {
				// With no item amounts, the delete icon is always shown and the note appears for
				// status "0" or "1", which overrides the visibility set above.
				viewHolder.image_delete.setVisibility(View.VISIBLE);
				viewHolder.tv_type.setVisibility(View.GONE);
				if (list.get(position).getStatus().toString().equals("0") || list.get(position).getStatus().toString().equals("1")) {
					viewHolder.tv_note.setVisibility(View.VISIBLE);
				}
			}
			return itemView;		
		}
		public class ViewHolder {
			private TextView tv_time;
			private TextView tv_times;
			private ImageView image_delete;
			private ImageView image_menu;
			private TextView tv_state;
			private TextView tv_type;
			private TextView tv_price;
			private TextView tv_note;
		}
	}
	public void bubbleSort(List<Purchaseplan> list){
		try{
			for( int i = 0 ; i < list.size()-1 ; i++ ){
				
				for( int j = 0 ; j < list.size()-1-i ; j++ ){
					if(Integer.valueOf(list.get(j).getStatus())>Integer.valueOf(list.get(j+1).getStatus())){
						
						Purchaseplan temp = list.get(j);
						list.set(j, list.get(j+1));
						list.set(j+1,temp);
					}
				}
				
			}
		}catch (Exception e) {
		}
	}
}
