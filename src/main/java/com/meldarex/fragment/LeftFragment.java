/*
 * Drives the category menu of the goods search screen: it fetches the material type list, shows it
 * in an expandable list and, when an entry is chosen, tells the host SearchGoodsActivity which
 * endpoint and type to load into a new GridViewFragment. Four fixed entries are placed in front of
 * the server categories; tapping one of them loads its own endpoint or leaves for plan import,
 * while a child under a server category loads materials of that type. url and typeid hold the last
 * choice and are passed on through switchFragment.
 */
package com.meldarex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.buy.SearchGoodsActivity;
import com.meldarex.activity.buy.SetoutplanActivity;
import com.meldarex.adapter.ExpandableListViewAdapter;
import com.meldarex.app.R;
import com.meldarex.model.FoodMenu;
import com.meldarex.util.Constant;
import com.meldarex.volley.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class LeftFragment extends BaseFragment {
	private ExpandableListView mExpandableListView;
	private List<FoodMenu> menuList;
	private HttpRequest request; // 请求类
	private ExpandableListViewAdapter mExpandableListViewAdapter;
	private String url = null;
	private String typeid = null;
	private int clickPosition = -1; // 点击逻辑
	/**
	 * Position of the one group currently expanded, or -1 when none is.
	 */
	private int groupPositions = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_menu, null);
		findViews(view);
		getMenuList();
		return view;
	}

	public void findViews(View view) {
		mExpandableListView = (ExpandableListView) view
				.findViewById(R.id.expandableListView);
		mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Highlights the tapped group before its id is checked; the return value of
				// onItemGroup decides whether the list goes on to expand it.
				mExpandableListViewAdapter.setSelectedItem(groupPosition);
				mExpandableListViewAdapter.notifyDataSetChanged();
				return onItemGroup(groupPosition);
			}
		});

		mExpandableListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {

						// Keep only one group expanded at a time
						if (groupPositions == -1) {
							groupPositions = groupPosition;
						} else if (groupPositions == groupPosition) {
							// An expand event for the group already recorded collapses it and
							// clears the record.
							mExpandableListView
									.collapseGroup(groupPositions);
							groupPositions = -1;
						} else {
							// Expanding a different group collapses the previous one first; with
							// group 5 open, expanding 6 collapses 5 and records 6.
							mExpandableListView
									.collapseGroup(groupPositions);
							groupPositions = groupPosition;
						}
					}
				});

		mExpandableListView
				.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

					@Override
					public void onGroupCollapse(int groupPosition) {
						if (groupPositions == groupPosition) {
							groupPositions = -1;
						}
					}
				});

		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				mExpandableListViewAdapter.setSelectedItem(groupPosition,
						childPosition);
				mExpandableListViewAdapter.notifyDataSetChanged();

				// Returns false, so the list's own child click handling still runs.
				return onItemChild(groupPosition, childPosition);
			}
		});
	}

	/**
	 * Toggles clickPosition: choosing the same position again clears it back to -1.
	 */
	public void switc(int position) {
		if (position != clickPosition) {
			clickPosition = position;
		} else {
			clickPosition = -1;
		}
	}

	/**
	 * Loads the server's categories and builds the adapter; menuList and the adapter are assigned
	 * only in a successful response.
	 */
	private void getMenuList() {
		showLoadingView(null, null, false);
		request = new HttpRequest(Method.POST,
				Constant.InterfaceURL.PREADMATERIALTYPELIST, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						hideLoadingView();
						try {
							Gson gson = new Gson();
							int code = response
									.getInt("code");
							if (code > 0) {
								menuList = gson.fromJson(response
										.getString("data"),
										new TypeToken<ArrayList<FoodMenu>>() {
										}.getType());
								// Each fixed entry is inserted at index 0, so the last one
								// inserted comes first: the final order is 013, 010, 011, 012,
								// then the server categories.
								FoodMenu menuc = new FoodMenu();
								menuc.setId("012");
								menuc.setTypeName("我的收藏");
								menuList.add(0, menuc);

								FoodMenu menuz = new FoodMenu();
								menuz.setId("011");
								menuz.setTypeName("最近采购");
								menuList.add(0, menuz);

								FoodMenu menu = new FoodMenu();
								menu.setId("010");
								menu.setTypeName("我的常用");
								menuList.add(0, menu);
								FoodMenu menud = new FoodMenu();
								menud.setId("013");
								menud.setTypeName("一键导入");
								menuList.add(0, menud);

								mExpandableListViewAdapter = new ExpandableListViewAdapter(
										getActivity(), menuList);
								mExpandableListView
										.setAdapter(mExpandableListViewAdapter);
								// Given that insertion order, index 1 is the 010 entry, so it is
								// the one highlighted at start.
								mExpandableListViewAdapter.setSelectedItem(1);
								mExpandableListViewAdapter
										.notifyDataSetChanged();

							} else {
								showToastMsgShort(response
										.getString("data"));
							}
						} catch (Exception e) {
							showToastMsgShort("数据加载失败");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoadingView();

					}
				}, new HashMap<String, String>(), getActivity());

		mRequestQueue.add(request);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void switchFragment(String url, String typeid) {
		// Acts only when hosted by SearchGoodsActivity. Id 013 leaves for SetoutplanActivity with
		// the plan being searched for, and finishes the search screen; any other choice passes url
		// and typeid to the host and then swaps in a fresh GridViewFragment.
		if (getActivity() != null && getActivity() instanceof SearchGoodsActivity) {
			SearchGoodsActivity fca = (SearchGoodsActivity) getActivity();
			if(typeid.equals("013")){
				getActivity().startActivity(new Intent(getActivity(), SetoutplanActivity.class)
						.putExtra("purchaPlanid", getActivity().getIntent().getStringExtra("purchaPlanid")));
				fca.finish();
			}else{
				fca.switchConent(url, typeid); // 切换内容值
				fca.switchConentGrig(new GridViewFragment()); // 切换fruit内容
			}
		}
	}

	@Override
	protected String getFragmentName() {
		return "";
	}

	@Override
	protected void lazyLoad() {
	}

	/**
	 * Maps the four fixed ids to their endpoints with the "NOT" type, which GridViewFragment
	 * treats as no type filter, and returns true so these groups are consumed; server categories
	 * return false and expand as usual.
	 */
	public boolean onItemGroup(int position) {
		if (menuList.get(position).getId().equals("010")) {
			url = Constant.InterfaceURL.PREADLATESTUSEBYPAGE; // 我的常用
			typeid = "NOT";
			if (url != null && typeid != null) {
				switchFragment(url, typeid);
			}
			return true;
		} else if (menuList.get(position).getId().equals("011")) {
			url = Constant.InterfaceURL.PREADLATESTBUYBYPAGE; // 最近采购
			typeid = "NOT";
			if (url != null && typeid != null) {
				switchFragment(url, typeid);
			}
			return true;
		} else if (menuList.get(position).getId().equals("012")) {
			url = Constant.InterfaceURL.PREADLIKEBYPAGE; // 我的收藏
			typeid = "NOT";
			if (url != null && typeid != null) {
				switchFragment(url, typeid);
			}
			return true;
		} else if (menuList.get(position).getId().equals("013")) {
			typeid = "013";
			if (typeid != null) {
				switchFragment(null, typeid);
			}
			return true;
		}
		return false;
	}

	public boolean onItemChild(int groupPosition, int childPosition) {
		// Any child belongs to a server category: its id becomes the type filter for the
		// material-by-type endpoint.
		url = Constant.InterfaceURL.PREADMATERIALBYTYPEBYPAGE;
		typeid = menuList.get(groupPosition).getChildren()
				.get(childPosition).getId().toString();
		switchFragment(url, typeid);
		return false;
	}
}
