/*
 * Searches recipes by name and shows them in a pull-to-refresh grid, ten rows per page. A search
 * from the keyboard, the search icon or a pull-down replaces the list. Pulling up advances
 * rowStart and appends to the list. Every page request goes through getData, whose POST answer
 * lands in this activity's onResponse or onErrorResponse. Both handlers close the pull indicators.
 * The isRefresh flag is set before a request and cleared after each response, and it tells
 * onResponse whether to replace or append. Tapping a recipe opens WeekActivity with its id, and
 * the adapter's onCk callback toggles the recipe's like state on the server.
 */
package com.meldarex.activity.buy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.BaseActivity;
import com.meldarex.activity.WeekActivity;
import com.meldarex.adapter.SearchCookBookAdapter;
import com.meldarex.app.R;
import com.meldarex.interfaces.AdapterInterface;
import com.meldarex.model.CookBook;
import com.meldarex.util.Constant;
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

@ContentView(R.layout.activity_searchcookbook)
public class SearchCookBookActivity extends BaseActivity implements
		AdapterInterface, Response.ErrorListener,
		Response.Listener<JSONObject>, PullToRefreshLayout.OnRefreshListener,
		AdapterView.OnItemClickListener {
	private int counum;
	private List<CookBook> list;
	@ViewInject(R.id.main_search)
	private EditText main_search;
	/** 分页起始位置 */
	private int rowStart = 0;
	private SearchCookBookAdapter searchCookBookAdapter;
	private PullableGridView gridview;
	@ViewInject(R.id.tv_v1)
	private TextView tv_v1;
	private PullToRefreshLayout refresh_view;
	/**
	 * True means the next response replaces the list; false means it is appended.
	 */
	private boolean isRefresh;
	private String searchstr;
	private HttpRequest request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (null != getSupportActionBar())
			getSupportActionBar().hide();
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		main_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returns true for send or Enter even when the text is empty, so the editor treats
				// the action as consumed.
				boolean flage = true;
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

					searchstr = main_search.getText().toString();
					// Blank text does nothing here, while getData itself would show a prompt.
					if (searchstr != null && !searchstr.equals("")) {
						rowStart = 0;
						isRefresh=true;
						getData();
					}
				} else {
					flage = false;
				}
				return flage;
			}

		});
		list = new ArrayList<CookBook>();
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(this);
		gridview = ((PullableGridView) findViewById(R.id.two_item_gview));
		gridview.setOnItemClickListener(this);
	}
	private void getData() {
		Map<String, String> params = new HashMap<String, String>();
		// Empty search text stops here with a prompt toast, so a pull gesture before any search
		// sends nothing.
		if (searchstr != null && !searchstr.equals("")) {
			params.put("params['menuName']", searchstr);// 菜谱名称
			params.put("params['userId']", app.getUser_2().getId());// 用户id
			params.put("params['platform']", "Android");// 平台
			// rowStart is the page offset and rowEnd is always sent as 10. rowStart moves by 10
			// per load-more, so requests go 0, 10, 20 and so on.
			params.put("params['rowStart']", rowStart + "");
			params.put("params['rowEnd']", Constant.rowEnd + "");
			showLoadingView(null, null, true);
			// The activity is both the listener and the error listener, so one onResponse and one
			// onErrorResponse serve every page.
			request = new HttpRequest(Method.POST,
					Constant.InterfaceURL.CEARCHCOOK, null, this, this, params,
					this);
			mRequestQueue.add(request);
		} else {
			showToastMsgShort("请输入搜索关键字");
			rowStart = 0;
			refreshOrloadmore(1);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected String getActivityName() {
		return "搜索菜谱";
	}

	@OnItemClick({ R.id.two_item_gview })
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		Intent intent = new Intent(SearchCookBookActivity.this,
				WeekActivity.class);
		// i indexes the same list instance that the adapter was built around, so grid positions
		// match list entries.
		intent.putExtra("id", list.get(i).getId());
		startActivity(intent);
	}

	@OnClick({ R.id.left_image, R.id.right_image, R.id.right_search })
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.left_image:
				finish();
				break;
			case R.id.right_image:
				Intent intent = new Intent(SearchCookBookActivity.this,
						CollectionBookActivity.class);
				startActivity(intent);
				break;
			case R.id.right_search:
				// Unlike the keyboard path, there is no emptiness check; getData shows the prompt
				// when the text is blank.
				searchstr = main_search.getText().toString();
				rowStart = 0;
				isRefresh=true;
				getData();
				break;

			}
		}
	}
	@Override
	public void onCk(int id, int vid) {
		// id is used as an index into list; vid is not used.
		operationData(id);
	}

	private void operationData(int id) {
		Map<String, String> params = new HashMap<String, String>();
		if(app.getUser_2().getId()!=null){
			params.put("params['puser']",app.getUser_2().getId());
			// Acts only when the list has items, and id must be a valid index into it.
			if(list!=null&&list.size()>0){
				String URL ="";
				// A likemenu of "0" picks the like endpoint, and any other value or null picks the
				// unlike endpoint, so the same call toggles the state.
				if(list.get(id).getLikemenu()!=null&&list.get(id).getLikemenu().toString().equals("0")){
					URL=Constant.InterfaceURL.MENU_USER_PLIKE;
				}else{
					URL=Constant.InterfaceURL.MENU_USER_PUNLIKE;
				}
				params.put("params['menu']",list.get(id).getId().toString());
				showLoadingView(null, null, true);
				request = new HttpRequest(Method.POST,
						URL, null,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								try {
									hideLoadingView();
									int code = response
											.getInt("code");
									if (code > 0) {
										showToastMsgShort("操作成功");
									} else {
										showToastMsgShort(response
												.getString("msg"));
									}
								} catch (Exception e) {
									showToastMsgShort("数据解析失败");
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
	public void onResponse(org.json.JSONObject response) {
		try {
			hideLoadingView();
			// The indicators are closed before parsing, so even a malformed body ends the pull
			// gesture.
			refreshOrloadmore(0);
			try {
				Gson gson = new Gson();
				int code = response.getInt("code");
				if (code > 0) {
					// data arrives as a JSON string, so it is parsed into an object before Gson
					// reads its datas field into CookBook items.
					counum = new JSONObject(response.getString("data")).getInt("total");
					List<CookBook> lists = gson.fromJson(new JSONObject(response
							.getString("data")).getString("datas"),
							new TypeToken<ArrayList<CookBook>>() {
							}.getType());
					if (isRefresh) {
						if (list != null && list.size() > 0)
							list.clear();
						list.addAll(lists);
						// Each refresh builds a new adapter around the same list instance. The
						// empty-state text appears when the returned page is empty.
						searchCookBookAdapter = new SearchCookBookAdapter(
								this, list, this,"");
						gridview.setAdapter(searchCookBookAdapter);
						searchCookBookAdapter.notifyDataSetChanged();
						if (lists != null && lists.size() > 0) {
							tv_v1.setVisibility(View.GONE);
						} else {
							tv_v1.setVisibility(View.VISIBLE);
						}
					} else {
						if (counum > rowStart) {
							list.addAll(lists);
							searchCookBookAdapter.notifyDataSetChanged();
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
		// Reset after every response, including failed ones, so the next response appends unless a
		// caller sets the flag again.
		isRefresh = false;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		hideLoadingView();
		if (!isRefresh && rowStart >= 10) {
			rowStart -= 10;
		}
		// Passes the failure state so both indicators show failure.
		refreshOrloadmore(1);
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// A pull-down restarts paging from the first row.
		rowStart = 0;
		isRefresh = true;
		getData();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		isRefresh = false;
		// Advances by the page size, and onResponse then appends rather than replaces.
		rowStart += 10;
		getData();
	}

	// 0: 成功, 其他: 失败
	protected final void refreshOrloadmore(int state) {
		// One response path serves both gestures, so both indicators are finished together with
		// the same state.
		if (state == 0) {
			refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
			refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		} else {
			refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
			refresh_view.loadmoreFinish(PullToRefreshLayout.FAIL);
		}
	}
}
