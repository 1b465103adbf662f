/*
 * Shows a paged, pull-to-refresh list of materials fetched by POST from a server, and lets the
 * user either add an item to a preset plan or like or unlike it. onRefresh and onLoadMore set the
 * paging offset and mode, then call getMenuData. onResponse either replaces or extends the shared
 * list, depending on isRefresh, and drives ListAdapter. Taps on a row, on its icon or on tv_v1 go
 * to Addgoods, listViewOnck or other activities. A non-empty palnid switches the whole fragment
 * into add-to-plan mode.
 */
package com.meldarex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.buy.AddCommodityActivity;
import com.meldarex.activity.buy.AddGoodsActivity;
import com.meldarex.activity.buy.SearchGoodsActivity;
import com.meldarex.app.R;
import com.meldarex.imageloader.ImageLoaders;
import com.meldarex.model.Foodsearch;
import com.meldarex.util.Constant;
import com.meldarex.volley.HttpRequest;
import com.meldarex.widget.PullToRefreshLayout;
import com.meldarex.widget.PullableListView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索列表
 */
public class ListViewFragment extends BaseFragment implements Response.Listener<JSONObject>, Response.ErrorListener, PullToRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {
	private PullableListView listview_right;
	private List<Foodsearch> list;
	private PullToRefreshLayout refreshLayout;
	private HttpRequest request;
	private ListAdapter listAdapter;
	private TextView tv_v1;
	private Boolean isvariant = true;
	/**
	 * When non-empty, row taps and icon taps add the item to this plan instead of opening details
	 * or toggling like state.
	 */
	private String palnid;
	private String url = null;
	private String purchaPlanid, typeid = null, searchName = null;
	/**
	 * rowStart is the offset of the page being requested, in steps of 10; counum holds the "total"
	 * count from the last successful response.
	 */
	private int rowStart = 0, counum;
	/**
	 * Set just before each request and read in onResponse to choose between replacing and
	 * appending; onResponse always resets it to false.
	 */
	private boolean isRefresh;

	public ListViewFragment newInstance(String searchName, String purchaPlanid, String palnid, String url, String typeid) {
		ListViewFragment fragment = new ListViewFragment();
		Bundle b = new Bundle();
		b.putString("searchName", searchName);
		b.putString("purchaPlanid", purchaPlanid);
		b.putString("palnid", palnid);
		b.putString("url", url);
		b.putString("typeid", typeid);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = this.getArguments();
		if (args != null) {
			searchName = args.getString("searchName");
			purchaPlanid = args.getString("purchaPlanid");
			palnid = args.getString("palnid");
			url = args.getString("url");
			typeid = args.getString("typeid");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_listview, null);
		initView(view);
		// Loads the first page right away; it must run after initView, since onResponse uses
		// refreshLayout, list and tv_v1.
		onRefresh(null);
		return view;
	}

	// 初始化控件
	private void initView(View view) {
		tv_v1 = (TextView) view.findViewById(R.id.tv_v1);
		tv_v1.setOnClickListener(this);
		listview_right = (PullableListView) view.findViewById(R.id.two_listview_right);
		listview_right.setOnItemClickListener(this);
		refreshLayout = ((PullToRefreshLayout) view.findViewById(R.id.refresh_view));
		refreshLayout.setOnRefreshListener(this);
		// The single list that onResponse fills and that every ListAdapter instance shares.
		list = new ArrayList<Foodsearch>();
	}

	/**
	 * 获取菜品列表（分页）
	 */
	private void getMenuData() {
		Map<String, String> params = new HashMap<String, String>();
		// A search name replaces the url and typeid taken from the arguments, and "NOT" keeps
		// materialType out of the request.
		if (searchName != null) {
			params.put("params['materialName']", searchName);
			url = Constant.InterfaceURL.MATERIAL;
			typeid = "NOT";
		}

		// No request is sent unless the user has an id and a non-empty city, so the loading view
		// and the refresh gesture stay as they are in that case.
		if (app.getUser_2().getId() != null) {
			params.put("params['puser']", app.getUser_2().getId());
			if (app.getUser_2().getCity() != null && !app.getUser_2().getCity().equals("")) {
				params.put("params['city']", app.getUser_2().getCity());
				if (!(typeid.equals("NOT"))) {
					params.put("params['materialType']", typeid);
				}
				// Pages are 10 rows from rowStart, so after two load-mores rowStart is 20 and
				// rowEnd stays "10".
				params.put("params['rowStart']", rowStart + "");
				params.put("params['rowEnd']", Constant.rowEnd + "");
				showLoadingView(null, null, true);
				request = new HttpRequest(com.android.volley.Request.Method.POST, url, null, this, this, params, getActivity());
				mRequestQueue.add(request);
			}
		}
	}

	/**
	 * 收藏取消收藏
	 */
	private void listViewOnck(final Foodsearch foodsearch) {
		// In plan mode the icon adds the item to the plan instead of toggling its like state.
		if (palnid != null && !palnid.equals("")) {
			Addgoods(foodsearch);
		} else {
			Map<String, String> params = new HashMap<String, String>();
			// 接口需要的参数
			if (app.getUser_2().getId() != null && !app.getUser_2().getId().equals("")) {
				params.put("params['puser']", app.getUser_2().getId().toString());
				// 根据状态判断是收藏还是取消收藏
				String URL;
				// A likematerial of "0" means not yet liked, so the like URL is used; any other
				// value uses the unlike URL.
				if (foodsearch.getLikematerial().toString().equals("0")) {
					URL = Constant.InterfaceURL.PLIKEMETERIAL;
				} else {
					URL = Constant.InterfaceURL.PUNLIKEMETERIAL;
				}
				params.put("params['material']", foodsearch.getId());
				showLoadingView(null, null, false);
				request = new HttpRequest(com.android.volley.Request.Method.POST, URL, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						hideLoadingView();

						try {
							int code = response.getInt("code");
							if (code > 0) {
								if (foodsearch.getLikematerial().toString().equals("0")) {
									showToastMsgShort("收藏成功");
								} else {
									showToastMsgShort("取消收藏成功");
								}
								// Reloads from row 0 so the icon shows the state the server now
								// holds.
								onRefresh(null);

							} else {
								showToastMsgShort("收藏失败");
							}
						} catch (Exception e) {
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
	}

	// 添加菜品
	private void Addgoods(Foodsearch f) {
		Map<String, String> params = new HashMap<String, String>();
		if (palnid != null && !palnid.equals("")) {
			// 接口需要的参数
			params.put("params['presetPlan']", palnid);
			params.put("params['material']", f.getId());
			// Sends the item's average price and its unit together with the plan and material ids.
			params.put("params['price']", f.getAvgprice());
			params.put("params['unit']", f.getUnit());
			showLoadingView(null, null, false);
			request = new HttpRequest(com.android.volley.Request.Method.POST, Constant.InterfaceURL.PRESETPLANITEM, null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					hideLoadingView();
					try {
						int code = response.getInt("code");
						if (code > 0) {
							// Bumps the shared counter on SearchGoodsActivity and redraws its
							// navigation; onActivityResult does the same after an item is added
							// from AddCommodityActivity.
							SearchGoodsActivity.number++;
							SearchGoodsActivity.initnave();
							showToastMsgShort("添加成功");
						} else {
							// On failure the server's "data" text is shown as the message.
							showToastMsgShort(response.getString("data"));
						}
					} catch (Exception e) {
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

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected String getFragmentName() {
		return "";
	}

	@Override
	protected void lazyLoad() {

	}

	@Override
	public void onResponse(JSONObject response) {
		try {
			// Ends whichever gesture is pending, refresh or load-more, before the body is parsed.
			refreshOrloadmore(0);
			hideLoadingView();

			try {
				Gson gson = new Gson();
				int code = response.getInt("code");
				if (code > 0) {
					// "data" is itself a JSON string that holds "total" and the page array
					// "datas".
					JSONObject responses = new JSONObject(response.getString("data"));
					counum = responses.getInt("total");
					List<Foodsearch> listf = gson.fromJson(responses.getString("datas"), new TypeToken<ArrayList<Foodsearch>>() {
					}.getType());
					// A refresh clears the list and builds a new adapter; an empty first page
					// hides the list and shows tv_v1 instead.
					if (isRefresh) {
						if (list != null && list.size() > 0) {
							list.clear();
						}
						list.addAll(listf);
						listAdapter = new ListAdapter(list);
						listview_right.setAdapter(listAdapter);
						listAdapter.notifyDataSetChanged();

						if (listf != null && listf.size() > 0) {
							if (refreshLayout.getVisibility() == View.GONE) {
								refreshLayout.setVisibility(View.VISIBLE);
							}
							tv_v1.setVisibility(View.GONE);
						} else {
							refreshLayout.setVisibility(View.GONE);
							tv_v1.setVisibility(View.VISIBLE);
						}
					} else {
						// Appends only while the total is above the offset. For example, with
						// total 25, rowStart 20 appends the page, but rowStart 30 shows tv_v1.
						if (counum > rowStart) {
							list.addAll(listf);
							listAdapter.notifyDataSetChanged();
						} else {
							if (rowStart >= 10) {
								rowStart -= 10;
							}
							tv_v1.setVisibility(View.VISIBLE);
						}
					}
				} else {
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
		isRefresh = false;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		hideLoadingView();
		// Passes 1 so both gestures end in their failed state.
		refreshOrloadmore(1);
		// A failed load-more returns the offset to the last page that was shown.
		if (!isRefresh && rowStart >= 10) {
			rowStart -= 10;
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Restarts from the first page and marks the next response as a replacement.
		rowStart = 0;
		isRefresh = true;
		getMenuData();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		isRefresh = false;
		// Moves the offset forward by one page of 10 rows before the request is made.
		rowStart += 10;
		getMenuData();

	}

	// 刷新/加载更多完成
	protected final void refreshOrloadmore(int state) {
		// Both refreshFinish and loadmoreFinish are called, because either gesture may be the one
		// waiting. State 0 comes from a successful response and 1 from an error.
		if (state == 0) {
			refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		} else {
			refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
			refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 200 matches the request code used in onItemClick; 201 is the result code checked here as
		// a successful add.
		if (requestCode == 200 && resultCode == 201) {
			SearchGoodsActivity.number++;
			SearchGoodsActivity.initnave();
		}
	}

	class ListAdapter extends BaseAdapter {
		List<Foodsearch> list;
		// 用于存储指定item的收藏图标是否已设置

		private Map<String, Boolean> stateMap = new HashMap<String, Boolean>();

		/**
		 * Keeps a reference to the fragment's list rather than a copy, so appending followed by
		 * notifyDataSetChanged shows the new rows.
		 */
		public ListAdapter(List<Foodsearch> list) {
			this.list = list;
			stateMap = new HashMap<String, Boolean>();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_searchgoods_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				viewHolder.image_collection = (ImageView) convertView.findViewById(R.id.image_collection);
				viewHolder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (list != null && list.size() > 0) {
				viewHolder.tv_name.setText(list.get(position).getMaterialName() != null ? list.get(position).getMaterialName().toString() : "");
				// The price falls back from the average price to the suggested price, and then to
				// "0" when both are null or empty.
				if (list.get(position).getAvgprice() != null && !list.get(position).getAvgprice().toString().equals("")) {
					viewHolder.tv_price.setText(list.get(position).getAvgprice().toString());
				} else {
					viewHolder.tv_price.setText((list.get(position).getSuggestPrice() != null && !list.get(position).getSuggestPrice().toString().equals("")) ? list.get(position).getSuggestPrice().toString() : "0");
				}

				ImageLoaders.loadImage(list.get(position).getPhoto().toString(), viewHolder.imageView1, R.drawable.default_image, R.drawable.default_image, null);
				// Each item's entry is set to false before the check below, so the icon is always
				// chosen from likematerial on every bind.
				stateMap.put(list.get(position).getId(), false);
				// 有预设计划时显示添加图标，否则显示收藏状态
				if (palnid != null && !palnid.equals("")) {
					viewHolder.image_collection.setImageResource(R.drawable.top_right);
				} else {
					if (list.get(position).getLikematerial() != null && !list.get(position).getLikematerial().toString().equals("")) {
						if (stateMap.get(list.get(position).getId())) {

						} else {
							// "0" shows the not-liked heart, and any other non-empty value shows
							// the liked icon.
							if (list.get(position).getLikematerial().equals("0")) {
								viewHolder.image_collection.setImageResource(R.drawable.dinner_heart);
							} else
								viewHolder.image_collection.setImageResource(R.drawable.hreat_lock);
							stateMap.put(list.get(position).getId(), true);
						}
					}

					final int positions = position;
					viewHolder.image_collection.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Reads the item from the list at click time, using the position
							// captured when the row was bound.
							listViewOnck(list.get(positions));
						}
					});
				}
			}

			return convertView;
		}

		public class ViewHolder {
			private TextView tv_name, tv_price;
			private ImageView image_collection, imageView1;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// In plan mode a row tap adds the item directly. Otherwise it opens AddCommodityActivity
		// with the item serialized, and the result comes back to onActivityResult.
		if (palnid != null && !palnid.equals("")) {
			Addgoods(list.get(position));
		} else {
			Intent intent = new Intent();
			intent.setClass(getActivity(), AddCommodityActivity.class);
			intent.putExtra("purchaPlanid", purchaPlanid);
			Foodsearch foodsearch = list.get(position);
			Bundle b = new Bundle();
			b.putSerializable("foodsearch", foodsearch);
			intent.putExtras(b);
			startActivityForResult(intent, 200);
		}
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			// tv_v1 is the prompt shown when the list is empty or no more pages remain; it opens
			// AddGoodsActivity with both plan ids.
			case R.id.tv_v1:
				Intent intent = new Intent(getActivity(), AddGoodsActivity.class);
				intent.putExtra("purchaPlanid", purchaPlanid);
				intent.putExtra("palnid", palnid);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

}
