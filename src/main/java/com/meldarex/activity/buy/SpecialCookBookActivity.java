/*
 * Shows a horizontal strip of special-recipe categories above a paged, pull-to-refresh grid of
 * recipes. getData sends one POST, and the activity's own onResponse uses the reply to fill the
 * category strip and the first grid page and to pick the first category name as tagName. Later
 * pages come from refreshData, whose replies go to successListener. The isRefresh flag, set before
 * each call, decides whether a reply replaces the grid's list and adapter or is appended to it.
 * Tapping a recipe opens WeekActivity with its id, and the adapter callback onCk toggles the
 * favourite on the server before updateItemView flips the heart icon in place.
 */
package com.meldarex.activity.buy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.BaseActivity;
import com.meldarex.activity.WeekActivity;
import com.meldarex.adapter.FoodBookAdapter;
import com.meldarex.app.R;
import com.meldarex.interfaces.AdapterInterface;
import com.meldarex.model.CookBook;
import com.meldarex.util.Constant;
import com.meldarex.view.HorizontalListView;
import com.meldarex.volley.HttpRequest;
import com.meldarex.widget.PullToRefreshLayout;
import com.meldarex.widget.PullableGridView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_specialcookbook)
public class SpecialCookBookActivity extends BaseActivity implements View.OnClickListener, AdapterInterface,
		Response.ErrorListener, Response.Listener<JSONObject>, PullToRefreshLayout.OnRefreshListener {
	@ViewInject(R.id.gridview)
	private PullableGridView gridview;// 翻页gridview

	/**
	 * Recipes that back the grid; grid positions index straight into this list, and the append
	 * path relies on FoodBookAdapter holding this same instance.
	 */
	private List<CookBook> list;

	@ViewInject(R.id.horilistview)
	private HorizontalListView horilistview;// 分类listview

	/**
	 * Categories from the first response; their indices match positions in horilistview.
	 */
	private List<Special> listSpecial;

	/**
	 * Holds the total field of the latest response.
	 */
	private int counum;
	/**
	 * Offset sent as rowStart. It is reset to 0 on refresh or on a category change and advanced by
	 * 10 per load-more, so the third page sends 20.
	 */
	private int rowStart = 0;

	@ViewInject(R.id.refresh_view)
	private PullToRefreshLayout refresh_view;// 刷新加载视图
	/**
	 * True makes the next paged reply replace the grid; false makes it append. successListener
	 * clears it after every reply.
	 */
	private boolean isRefresh;
	@ViewInject(R.id.tv_v1)
	private TextView tv_v1;
	
	/**
	 * Category name sent to the paged endpoint; it starts as the first category from the initial
	 * response.
	 */
	private String tagName;

	private FoodBookAdapter foodBookAdapter;
	private HorizontalListViewAdapter hListViewAdapter;

	private HttpRequest request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getSupportActionBar() != null)
			getSupportActionBar().hide();
		// Must run before initView, because it assigns refresh_view and the other injected views
		// that the rest of onCreate uses.
		ViewUtils.inject(this);
		initView();
		getData();
	}

	private void initView() {

		refresh_view.setOnRefreshListener(this);
	}

	/**
	 * 得到特殊菜谱分类及首屏菜谱
	 */
	private void getData() {
		Map<String, String> params = new HashMap<String, String>();
		// Every response path, success or error, calls hideLoadingView to close this.
		showLoadingView(null, null, true);
		// The activity itself is the success listener here, so this reply goes to onResponse and
		// not to successListener.
		request = new HttpRequest(Request.Method.POST,
				Constant.InterfaceURL.MENU_SPECIAMENUFIRST,
				null, this, this, params, this);
		mRequestQueue.add(request);
	}


	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected String getActivityName() {
		return "特殊菜谱";
	}

	/**
	 * One handler serves both views; the parent reference tells which view was tapped.
	 */
	@OnItemClick({R.id.horilistview,R.id.gridview})
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent==gridview) {
			Intent intent=new Intent(SpecialCookBookActivity.this,WeekActivity.class);
			intent.putExtra("id", list.get(position).getId());
			startActivity(intent);
		}else if(parent==horilistview){
			// Choosing a category marks it, switches to replace mode and restarts at offset 0, so
			// the reply shows only the new category.
			hListViewAdapter.setSelectIndex(position);
			hListViewAdapter.notifyDataSetChanged();
			tagName=listSpecial.get(position).getSpecialName();
			isRefresh=true;
			rowStart = 0;
			refreshData();
		}
		
		

	}
	
	@Override
	@OnClick({ R.id.left_image, R.id.main_search, R.id.right_image })
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.left_image:
				finish();
				break;
			case R.id.main_search:
				startActivity(new Intent(SpecialCookBookActivity.this,
						SearchCookBookActivity.class));
				break;
			case R.id.right_image:
				startActivity(new Intent(SpecialCookBookActivity.this,
						CollectionBookActivity.class));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 下拉加载调取数据
	 */
	private void refreshData() {
		Map<String, String> params = new HashMap<String, String>();
		// rowEnd is always 10 while rowStart advances in steps of 10; for example, the second page
		// sends rowStart 10 and rowEnd 10.
		params.put("params['tagName']", tagName);
		params.put("params['rowStart']", rowStart + "");
		params.put("params['rowEnd']", Constant.rowEnd + "");
		showLoadingView(null, null, true);
		request = new HttpRequest(Request.Method.POST,
				Constant.InterfaceURL.MENU_PREADBYPAGE,
				null, successListener, this, params, this);
		mRequestQueue.add(request);
	}

	/**
	 * Handles replies from refreshData only. It replaces or appends according to isRefresh, parses
	 * the data object's datas array into CookBook items, and shows tv_v1 when a replaced page is
	 * empty.
	 */
	Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject obj) {
			try {
				hideLoadingView();
				// Both refresh spinners close with success status before parsing, so the header
				// and footer close even when parsing later fails.
				refreshOrloadmore(0);
				try {
					Gson gson = new Gson();
					int code = obj.getInt("code");
					// A positive code means success; any other code shows the server's msg.
					if (code > 0) {
						JSONObject jsonObj = new JSONObject(obj.getString("data"));
						counum = jsonObj.getInt("total");
						List<CookBook> lists = gson.fromJson(
								jsonObj.getString("datas"),
								new TypeToken<ArrayList<CookBook>>() {
								}.getType());

						if (isRefresh) {
							// Replace path: the grid gets a new adapter built over the new list.
							list = lists;
							foodBookAdapter = null;
							foodBookAdapter = new FoodBookAdapter(
									SpecialCookBookActivity.this, lists, SpecialCookBookActivity.this);
							gridview.setAdapter(foodBookAdapter);
							foodBookAdapter.notifyDataSetChanged();
							if (lists!=null&&lists.size()>0) {
								tv_v1.setVisibility(View.GONE);
							}else {
								tv_v1.setVisibility(View.VISIBLE);
							}
							
						} else {
							// Append path: the adapter sees the added rows because it shares this
							// list instance.
							list.addAll(lists);
							foodBookAdapter.notifyDataSetChanged();
						}
					} else {
						showToastMsgShort(obj.getString("msg"));
					}
				} catch (JsonSyntaxException e) {
					showToastMsgShort("数据解析失败");
					e.printStackTrace();
				} catch (JSONException e) {
					showToastMsgShort("数据解析失败");
					e.printStackTrace();
				} catch (Exception e) {
					showToastMsgShort("未知错误");
				}
			} catch (Exception e) {
				showToastMsgShort("未知错误");
			}
			// Because the flag is cleared after every reply, a later load-more appends unless a
			// refresh or category change sets it again.
			isRefresh = false;
		}

	};

	/**
	 * Handles the getData reply. Both lists are rebuilt from the specialType and menus arrays, and
	 * the grid always gets a fresh adapter.
	 */
	@Override
	public void onResponse(JSONObject obj) {
		try {
			hideLoadingView();
			refreshOrloadmore(0);
			try {
				Gson gson = new Gson();
				int code = obj.getInt("code");
				if (code > 0) {
					if (list!=null&&list.size()>0) {
						list.clear();
					}
					if (listSpecial!=null&&listSpecial.size()>0) {
						listSpecial.clear();
					}
					JSONObject jsonObj = new JSONObject(obj.getString("data"));
					counum = jsonObj.getInt("total");
					listSpecial = gson.fromJson(
							jsonObj.getString("specialType"),
							new TypeToken<ArrayList<Special>>() {
							}.getType());
					list = gson.fromJson(
							jsonObj.getString("menus"),
							new TypeToken<ArrayList<CookBook>>() {
							}.getType());
					// The category adapter is built only when categories came back, so
					// horilistview keeps its old adapter otherwise.
					if (listSpecial!=null&&listSpecial.size()>0) {
						hListViewAdapter=new HorizontalListViewAdapter(SpecialCookBookActivity.this, listSpecial);
						horilistview.setAdapter(hListViewAdapter);
						hListViewAdapter.notifyDataSetChanged();
					}
					if (listSpecial!=null&&listSpecial.size()>0) {
						// The first category becomes the default tagName, so later pull-to-refresh
						// and load-more calls query it.
						tagName=listSpecial.get(0).getSpecialName();
					}
					foodBookAdapter = null;
					foodBookAdapter = new FoodBookAdapter(
							SpecialCookBookActivity.this, list, SpecialCookBookActivity.this);
					gridview.setAdapter(foodBookAdapter);
					foodBookAdapter.notifyDataSetChanged();
					if (list!=null&&list.size()>0) {
						tv_v1.setVisibility(View.GONE);
					}else {
						tv_v1.setVisibility(View.VISIBLE);
					}
				} else {
					showToastMsgShort(obj.getString("msg"));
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
	}

	/**
	 * Shared by getData and refreshData. Status 1 closes the pull header and footer with failure.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		hideLoadingView();
		if (!isRefresh && rowStart >= 10) {
			rowStart -= 10;
		}
		refreshOrloadmore(1);
	}
	
	/**
	 * Called from the grid adapter; id is the item's grid position, and vid is not used.
	 */
	@Override
	public void onCk(int id, int vid) {
		operationData(id);
	}

	// 切换收藏状态并刷新对应条目
	public void updateItemView(int pison){
		int visiblePosition = gridview.getFirstVisiblePosition();
		int po=pison-visiblePosition;
		if (pison>=0) {
			View view=po>=0?gridview.getChildAt(po):null;
			FoodBookAdapter.ViewHolder holder = view!=null?(FoodBookAdapter.ViewHolder) view.getTag():null;
			if(list.get(pison).getLikemenu()!=null&&!list.get(pison).getLikemenu().toString().equals("")){
				if(list.get(pison).getLikemenu().toString().equals("0")){
					list.get(pison).setLikemenu("1");
					if (holder!=null) holder.image_collectioin.setImageResource(R.drawable.hreat_lock);
				}else{
					list.get(pison).setLikemenu("0");
					if (holder!=null) holder.image_collectioin.setImageResource(R.drawable.dinner_heart);
				}
			}else{
				list.get(pison).setLikemenu("0");
				if (holder!=null) holder.image_collectioin.setImageResource(R.drawable.dinner_heart);
			}
		}
	}
	/**
	 * Runs only when the user has an id and the list is not empty. A likemenu of "0" picks the
	 * like URL; anything else, including null, picks the unlike URL. The local state and icon
	 * change only after the server returns a positive code.
	 */
	private void operationData(int pison) {
		Map<String, String> params = new HashMap<String, String>();
		if (app.getUser_2().getId() != null) {
			params.put("params['puser']", app.getUser_2().getId());
			String URL = null;
			if (list != null && list.size() > 0) {
				if (list.get(pison).getLikemenu() != null
						&& list.get(pison).getLikemenu().toString()
								.equals("0")) {
					URL = Constant.InterfaceURL.MENU_USER_PLIKE;
				} else {
					URL = Constant.InterfaceURL.MENU_USER_PUNLIKE;
				}
				params.put("params['menu']", list.get(pison).getId()
						.toString());
				showLoadingView(null, null, true);
				request = new HttpRequest(Request.Method.POST,
						URL, null, new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject obj) {
								try {
									hideLoadingView();
									int code = obj.getInt("code");
									if (code > 0) {
										showToastMsgShort("操作成功");
										updateItemView(pison);
									} else {
										showToastMsgShort(obj
												.getString("msg"));
									}
								} catch (Exception e) {
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								hideLoadingView();

							}
						}, params, this);
				mRequestQueue.add(request);
			}
		}

	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		rowStart = 0;
		isRefresh = true;
		refreshData();

	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		isRefresh = false;
		rowStart+=10;
		refreshData();
	}

	/**
	 * 刷新加载操作
	 * 
	 * @param status
	 */
	protected final void refreshOrloadmore(int status) {
		if (status == 0) {
			refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
			refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		} else {
			refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
			refresh_view.loadmoreFinish(PullToRefreshLayout.FAIL);
		}
	}
	
	/**
	 * Adapter for the category strip. selectIndex starts at -1, so no item is marked until
	 * setSelectIndex is called.
	 */
	class HorizontalListViewAdapter extends BaseAdapter {
		
	    private int selectIndex = -1;  
		private Context mContext;
		private LayoutInflater mInflater;
		private List<Special> lists;

		public HorizontalListViewAdapter(Context context, List<Special> lis) {
			this.mContext = context;
			this.lists = lis;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates once per recycled view and keeps the TextView in a ViewHolder tag for
			// reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.horizontallistview_tiem, null);
				holder.mTitle = (TextView) convertView.findViewById(R.id.tv_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			// The selected state is set on every bind, so a recycled view does not keep a stale
			// highlight.
			if (position == selectIndex) {
			    convertView.setSelected(true);
			} else {
			    convertView.setSelected(false);
			}
			// A null or empty category name is shown as blank text.
			holder.mTitle.setText((lists.get(position).getSpecialName() != null && !lists.get(position).getSpecialName().toString().equals("")) ? lists.get(position).getSpecialName().toString() : "");
			return convertView;
		}
		
		public void setSelectIndex(int i){  
	        selectIndex = i;  
	    }
		
		private class ViewHolder {
			private TextView mTitle;
		}
	}
    /**
     * Gson target for the entries of specialType; fields are filled by matching the names id and
     * specialName.
     */
    class Special{
    	private String id;
    	public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		private String specialName;

		public String getSpecialName() {
			return specialName;
		}
		public void setSpecialName(String specialName) {
			this.specialName = specialName;
		}
    	
    }
}
