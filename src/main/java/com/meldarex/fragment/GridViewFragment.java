/*
 * Shows a paged grid of materials for a buyer and lets each cell either add the material to a plan
 * or toggle its favourite state. The endpoint and type filter come from fragment arguments, unless
 * a search name is present, in which case getMenuData uses the material search endpoint instead.
 * onRefresh and onLoadMore set rowStart and isRefresh, getMenuData posts the request, and
 * onResponse either replaces or appends to the list that GridAdapter shares by reference. Whether
 * palnid is non-empty decides every tap: with it, items are posted straight into that plan;
 * without it, they open an editor screen or toggle favourites.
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

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.buy.AddCommodityActivity;
import com.meldarex.activity.buy.AddGoodsActivity;
import com.meldarex.activity.buy.SearchGoodsActivity;
import com.meldarex.activity.buy.UserDataActivity;
import com.meldarex.app.R;
import com.meldarex.imageloader.ImageLoaders;
import com.meldarex.model.Foodsearch;
import com.meldarex.util.Constant;
import com.meldarex.volley.HttpRequest;
import com.meldarex.widget.PullToRefreshLayout;
import com.meldarex.widget.PullableGridView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GridViewFragment extends BaseFragment implements
		Response.ErrorListener, Response.Listener<JSONObject>,
		PullToRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {
	private PullableGridView two_gridview_right;
	private GridAdapter gridAdapter;
	private TextView tv_v1, tv_nconent;
	private HttpRequest request;
	/**
	 * Endpoint for the grid query; getMenuData overwrites it with the search endpoint whenever
	 * searchName is set.
	 */
	private String url;
	/**
	 * Material type filter; the value "NOT" means no materialType parameter is sent.
	 */
	private String typeid;
	private Boolean isvariant = true;
	private String searchName;
	private String purchaPlanid;
	/**
	 * The same list object is handed to GridAdapter, so clearing or appending here followed by
	 * notifyDataSetChanged updates the grid.
	 */
	private List<Foodsearch> list;
	/**
	 * A non-empty value switches item taps and the icon button into add-to-plan mode.
	 */
	private String palnid;
	/**
	 * Total row count reported by the last successful response, compared with rowStart to decide
	 * whether a load-more page is appended.
	 */
	private int counum;
	private boolean isRefresh; // 判断是不是刷新还是加载更多
	/**
	 * Offset of the next page; reset to 0 on refresh and advanced by 10 per load-more, matching
	 * the fixed page size sent as rowEnd.
	 */
	private int rowStart = 0;
	private PullToRefreshLayout refreshLayout;

	/**
	 * Packs the five values into an arguments Bundle on a new fragment; onCreate reads them back
	 * under the same keys, so the key strings must stay in step.
	 */
	public GridViewFragment newInstance(String searchName, String purchaPlanid,
			String palnid, String url, String typeid) {
		GridViewFragment fragment = new GridViewFragment();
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
		Bundle args = getArguments();
		// Without arguments every one of these fields stays null.
		if (args != null) {
			searchName = args.getString("searchName");
			purchaPlanid = args.getString("purchaPlanid");
			palnid = args.getString("palnid");
			url = args.getString("url");
			typeid = args.getString("typeid");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_gridview, null);
		initView(view);
		// Triggers the first page load as a refresh, which resets rowStart to 0.
		onRefresh(null);
		return view;
	}

	private void initView(View view) {
		two_gridview_right = (PullableGridView) view
				.findViewById(R.id.two_gridview_right);
		two_gridview_right.setOnItemClickListener(this);
		tv_v1 = (TextView) view.findViewById(R.id.tv_v1);
		tv_nconent = (TextView) view.findViewById(R.id.tv_nconent);
		tv_v1.setOnClickListener(this);
		refreshLayout = (PullToRefreshLayout) view
				.findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(this);
		list = new ArrayList<Foodsearch>();
	}

	/**
	 * Builds the POST parameters from the current paging state and the logged-in user and queues
	 * the query; the reply goes to this fragment's onResponse or onErrorResponse.
	 */
	private void getMenuData() {
		Map<String, String> params = new HashMap<String, String>();
		// A search name takes precedence over the type passed in: url and typeid are replaced, so
		// searches are not filtered by type.
		if (searchName != null) {
			params.put("params['materialName']", searchName);
			url = Constant.InterfaceURL.MATERIAL;
			typeid = "NOT";
		}
		// With no user id no request is made and the loading view is not shown.
		if (app.getUser_2().getId() != null) {
			params.put("params['puser']", app.getUser_2().getId());
		} else {
			return;
		}
		// A missing or empty city sends the user to UserDataActivity to complete their profile and
		// finishes the host activity, so nothing is loaded.
		if (app.getUser_2().getCity() != null
				&& !app.getUser_2().getCity().equals("")) {
			params.put("params['city']", app.getUser_2().getCity());
		} else {
			showToastMsgShort("请完善个人信息");
			Intent intent=new Intent();
			intent.setClass(getActivity(), UserDataActivity.class);
			intent.putExtra("activitytitle", "gridviewfragm");
			startActivity(intent);
			getActivity().finish();
			return;
		}
		if (!typeid.equals("NOT")) {
			params.put("params['materialType']", typeid);
		}
		// Each request asks for 10 rows starting at rowStart; after two load-mores this sends
		// rowStart 20 and rowEnd 10.
		params.put("params['rowStart']", rowStart + "");
		params.put("params['rowEnd']", Constant.rowEnd + "");
		showLoadingView(null, null, true);
		request = new HttpRequest(Method.POST, url, null, this, this, params,
				getActivity());
		mRequestQueue.add(request);
	}

	/**
	 * Handles the icon button on a grid cell. In plan mode it adds the item just as a tap does;
	 * otherwise it toggles the favourite flag on the server for the logged-in user.
	 */
	private void listViewOnck(final Foodsearch foodsearch) {
		if (palnid != null && !palnid.equals("")) {
			Addgoods(foodsearch);
		} else {
			Map<String, String> params = new HashMap<String, String>();
			if (app.getUser_2().getId() != null
					&& !app.getUser_2().getId().equals("")) {
				params.put("params['puser']", app.getUser_2().getId() + "");
			} else {
				return;
			}
			String URL;
			// A likematerial value of "0" means not yet favourited, so the like endpoint is used;
			// any other value uses the unlike endpoint.
			if (foodsearch.getLikematerial().toString().equals("0")) {
				URL = Constant.InterfaceURL.PLIKEMETERIAL;
			} else {
				URL = Constant.InterfaceURL.PUNLIKEMETERIAL;
			}
			params.put("params['material']", foodsearch.getId());
			showLoadingView(null, null, false);
			request = new HttpRequest(Method.POST, URL, null,
					new Response.Listener<JSONObject>() {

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
									// Reloads from the first page so each cell's likematerial flag
									// and icon reflect the change.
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

	/**
	 * Posts the material, with its average price and unit, as a new item of the plan held in
	 * palnid; returns without a request when palnid is empty.
	 */
	private void Addgoods(Foodsearch foodsearch) {
		Map<String, String> params = new HashMap<String, String>();
		if (palnid != null && !palnid.equals("")) {
			params.put("params['presetPlan']", palnid);
		} else {
			return;
		}
		params.put("params['material']", foodsearch.getId());
		params.put("params['price']", foodsearch.getAvgprice());
		params.put("params['unit']", foodsearch.getUnit());
		showLoadingView(null, null, false);
		request = new HttpRequest(Method.POST,Constant.InterfaceURL.PRESETPLANITEM, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						hideLoadingView();
						try {
							int code = response.getInt("code");
							if (code > 0) {
								// Increments the static counter on SearchGoodsActivity and asks it
								// to redraw its navigation, so the count of added items shown
								// there stays current.
								SearchGoodsActivity.number++;
								SearchGoodsActivity.initnave();
								showToastMsgShort("添加成功");
							} else {
								showToastMsgShort(response
										.getString("data"));
							}
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoadingView();
						showToastMsgShort("网络错误");
					}
				}, params, getActivity());

		mRequestQueue.add(request);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 200 is the one onItemClick uses for AddCommodityActivity; a result code of
		// 201 from it is counted like a successful Addgoods.
		if (requestCode == 200 && resultCode == 201) {
			SearchGoodsActivity.number++;
			SearchGoodsActivity.initnave();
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
			// Stops both pull indicators first, so they end even when parsing below fails.
			refreshOrloadmore(0);
			hideLoadingView();
			try {
				Gson gson = new Gson();
				int code = response.getInt("code");
				if (code > 0) {
					JSONObject responses = new JSONObject(response.getString("data"));
					counum = responses.getInt("total");
					List<Foodsearch> listf = gson.fromJson(
							responses.getString("datas"),
							new TypeToken<ArrayList<Foodsearch>>() {
							}.getType());
					// A refresh replaces the contents and installs a fresh adapter over the shared
					// list; an empty first page hides the grid and shows the two empty-state views
					// instead.
					if (isRefresh) {
						if (list != null && list.size() > 0) {
							list.clear();
						}
						list.addAll(listf);
						gridAdapter = new GridAdapter(list);
						two_gridview_right.setAdapter(gridAdapter);// 设置数据
						gridAdapter.notifyDataSetChanged();
						if (listf != null && listf.size() > 0) {
							if (refreshLayout.getVisibility() == View.GONE) {
								refreshLayout.setVisibility(View.VISIBLE);
							}
							tv_v1.setVisibility(View.GONE);
							tv_nconent.setVisibility(View.GONE);
						} else {
							refreshLayout.setVisibility(View.GONE);
							tv_v1.setVisibility(View.VISIBLE);
							tv_nconent.setVisibility(View.VISIBLE);
						}
					} else {
						// Appends only while the server total exceeds the offset: with total 25,
						// rowStart 20 appends the last five rows, but rowStart 30 shows tv_v1
						// instead.
						if (counum > rowStart) {
							list.addAll(listf);
							gridAdapter.notifyDataSetChanged();
						} else {
							tv_v1.setVisibility(View.VISIBLE);
						}
					}

				} else {
					showToastMsgShort(response
							.getString("msg"));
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
		// Cleared after every response, so a later response is appended unless onRefresh sets the
		// flag again.
		isRefresh = false;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		hideLoadingView();
		if (!isRefresh && rowStart >= 10) {
			rowStart -= 10;
		}
		refreshOrloadmore(1);
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		rowStart = 0;
		isRefresh = true;
		getMenuData();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		isRefresh = false;
		rowStart += 10;
		getMenuData();
	}

	/**
	 * Finishes both refresh and load-more on the layout because the fragment does not track which
	 * gesture started the request; 0 is passed on success and 1 on failure.
	 */
	final protected void refreshOrloadmore(int state) {
		if (state == 0) {
			refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		} else {
			refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
			refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
		}
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			// tv_v1 is the empty-state or end-of-list view; tapping it opens AddGoodsActivity with
			// both plan ids.
			case R.id.tv_v1:
				Intent intent = new Intent(getActivity(),
						AddGoodsActivity.class);
				intent.putExtra("purchaPlanid", purchaPlanid);
				intent.putExtra("palnid", palnid);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Binds Foodsearch entries to grid cells, reading the list it was given by reference, and
	 * wires each cell's icon to listViewOnck.
	 */
	class GridAdapter extends BaseAdapter {
		private Map<String, Boolean> stateMap = new HashMap<String, Boolean>();
		List<Foodsearch> list;

		/***
		 * 传过来的数据
		 * 
		 * @param list
		 */
		public GridAdapter(List<Foodsearch> list) {
			stateMap = new HashMap<String, Boolean>();
			this.list = list;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Inflates and caches the child views only for a new cell; recycled cells reuse the
			// ViewHolder stored in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.activity_sreachadd_gridview_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewHolder.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				viewHolder.tv_unitname = (TextView) convertView
						.findViewById(R.id.tv_unitname);
				viewHolder.image_collection = (ImageView) convertView
						.findViewById(R.id.image_collection);
				viewHolder.imageView1 = (ImageView) convertView
						.findViewById(R.id.imageView1);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (list != null && list.size() > 0) {
				viewHolder.imageView1.setTag(list.get(position).getId());
				viewHolder
						.tv_name
						.setText((list.get(position).getMaterialName() != null ? list
								.get(position).getMaterialName().toString() : ""));
				// The price falls back from the average price to the suggested price, and then to
				// "0", when each is null or empty.
				if (list.get(position).getAvgprice() != null
						&& !list.get(position).getAvgprice().toString()
								.equals("")) {
					viewHolder.tv_price.setText(list.get(position)
							.getAvgprice().toString());
				} else {
					viewHolder
							.tv_price
							.setText((list.get(position).getSuggestPrice() != null && !list
									.get(position).getSuggestPrice().toString()
									.equals("")) ? list.get(position)
									.getSuggestPrice().toString() : "0");

				}
				String unitn = "";
				if (list.get(position).getUnitName() != null
						&& !list.get(position).getUnitName().toString()
								.equals("")) {
					unitn = list.get(position).getUnitName().toString();
				}

				// The unit label reads as price per unit; an empty unit leaves only the currency
				// prefix.
				viewHolder.tv_unitname.setText("元/" + unitn);
				ImageLoaders.loadImage(list.get(position).getPhoto()
						.toString(), viewHolder.imageView1,
						R.drawable.default_image, R.drawable.default_image,
						null);

				stateMap.put(list.get(position).getId(), false);
				// The icon and its click listener are set only when likematerial is non-empty;
				// otherwise both are cleared.
				if (list.get(position).getLikematerial() != null
						&& !list.get(position).getLikematerial().toString()
								.equals("")) {
					// Plan mode shows one fixed icon for every cell; otherwise the icon reflects
					// whether the item is favourited, where "0" means not.
					if (palnid != null && !palnid.equals("")) {
						viewHolder.image_collection
								.setImageResource(R.drawable.top_right);
					} else {
						if (stateMap.get(list.get(position).getId()) == false) {
							if (list.get(position).getLikematerial()
									.equals("0")) {
								viewHolder.image_collection
										.setImageResource(R.drawable.dinner_heart);
							} else {
								viewHolder.image_collection
										.setImageResource(R.drawable.hreat_lock);
							}
							stateMap.put(list.get(position).getId(), true);
						}
					}
					final int positions = position;
					viewHolder.image_collection
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									listViewOnck(list.get(positions)); // 点击按钮事件

								}
							});

				} else {
					viewHolder.image_collection.setImageDrawable(null);
					viewHolder.image_collection.setOnClickListener(null);
				}

			}

			return convertView;
		}

		public class ViewHolder {
			private TextView tv_name, tv_price, tv_unitname;
			private ImageView imageView1,image_collection;

		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (palnid != null && !palnid.equals("")) {
			Addgoods(list.get(position));
		} else {
			Intent intent=new Intent();
		    intent.setClass(getActivity(),AddCommodityActivity.class);
		    intent.putExtra("purchaPlanid", purchaPlanid);
			Foodsearch foodsearch=list.get(position);
			Bundle b=new Bundle();
			b.putSerializable("foodsearch", foodsearch);
			intent.putExtras(b);
		    startActivityForResult(intent, 200);
		}
	}
}
