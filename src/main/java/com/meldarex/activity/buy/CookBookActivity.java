/*
 * Shows a paged grid of recipes for the tag passed in the intent, with pull-to-refresh, load-more
 * and a save toggle on each item. onRefresh and onLoadMore set rowStart and isRefresh and then
 * call getData. onResponse reads isRefresh to decide whether the reply replaces list or is
 * appended to it, and clears the flag afterwards. The adapter reports taps through onCk, and a
 * successful save toggle calls onRefresh so the grid restarts from the first page. The header
 * shows the tag, its english text and a background image, and the right-hand button opens
 * CollectionBookActivity.
 */
package com.meldarex.activity.buy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.BaseActivity;
import com.meldarex.activity.WeekActivity;
import com.meldarex.adapter.CookBookAdapter;
import com.meldarex.app.R;
import com.meldarex.imageloader.ImageLoaders;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_cookbook)
public class CookBookActivity extends BaseActivity implements AdapterInterface,
		Response.ErrorListener, Response.Listener<JSONObject>,
		PullToRefreshLayout.OnRefreshListener,
		AdapterView.OnItemClickListener {
	@ViewInject(R.id.image_bg)
	private ImageView image_bg;

	@ViewInject(R.id.tv_v1)
	private TextView tv_v1;
	@ViewInject(R.id.tv_v2)
	private TextView tv_v2;
	@ViewInject(R.id.tv_v3)
	private TextView tv_v3;

	/**
	 * Both default to empty strings when the extras are missing; tagName is also sent as the
	 * filter and passed to each new adapter.
	 */
	private String tagName = "", english = "";

	private PullableGridView gridview;

	private PullToRefreshLayout refresh_view;

	private CookBookAdapter cookBookAdapter;
	private List<CookBook> list;
	/**
	 * Set by onRefresh and cleared by onLoadMore and at the end of onResponse; an error reply
	 * leaves it as it was.
	 */
	private boolean isRefresh;
	/**
	 * rowStart is the offset of the next page: 0 on refresh plus 10 per load-more, so the third
	 * page starts at 20.
	 */
	private int counum, rowStart = 0;
	private HttpRequest request;
	private String backgroundImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		tagName = getIntent().getStringExtra("tagName") != null ? getIntent()
				.getStringExtra("tagName") : "";
				
		english = getIntent().getStringExtra("english") != null ? getIntent()
						.getStringExtra("english") : "";			
						
		backgroundImg = getIntent().getStringExtra("backgroundImg") != null ? getIntent()
				.getStringExtra("backgroundImg") : "";		
		initView();
		// The first page is loaded through onRefresh so that rowStart and isRefresh start in the
		// refresh state; the layout argument is not used there.
		onRefresh(null);
	}

	private void initView() {
		refresh_view = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		refresh_view.setOnRefreshListener(this);

		gridview = (PullableGridView) findViewById(R.id.gridview);
		gridview.setOnItemClickListener(this);

		// Created empty here because onResponse calls addAll on it rather than assigning it.
		list = new ArrayList<CookBook>();

		// The header text and image are set only when a tag was given.
		if (tagName != null && !tagName.equals("")) {
			tv_v1.setText(tagName);
			tv_v2.setText(english);
			ImageLoaders.loadImage(backgroundImg, image_bg, R.drawable.main_top_bg, R.drawable.default_image,
					null);
		}

	}

	/**
	 * 加载菜谱
	 */
	private void getData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("params['tagName']", tagName);// 菜谱标签
		params.put("params['rowStart']", rowStart + "");
		// rowEnd is always "10" while rowStart moves in steps of 10.
		params.put("params['rowEnd']", Constant.rowEnd + "");

		showLoadingView(null, null, true);
		request = new HttpRequest(Method.POST,
				Constant.InterfaceURL.MENU_PREADBYPAGE, null, this, this,
				params, this);
		mRequestQueue.add(request);
	}

	// 操作收藏
	private void operationData(final int id) {
		Map<String, String> params = new HashMap<String, String>();
		// {"params['puser']":传入用户id}
		if (app.getUser_2().getId() != null) {
			params.put("params['puser']", app.getUser_2().getId());
			if (list != null && list.size() > 0) {
				String URL = "";
				// 未收藏就发收藏的URL，否则就发取消收藏的URL
				if (list.get(id).getLikemenu() != null
						&& list.get(id).getLikemenu().toString().equals("0")) {
					URL = Constant.InterfaceURL.MENU_USER_PLIKE;
				} else {
					URL = Constant.InterfaceURL.MENU_USER_PUNLIKE;
				}

				// { "params['puser']":传入用户id , "params['menu']":传入菜谱ID , }
				params.put("params['menu']", list.get(id).getId().toString());

				showLoadingView(null, null, true);
				request = new HttpRequest(Method.POST, URL, null,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								try {
									hideLoadingView();
									Gson gson2 = new Gson();
									int code = response.getInt("code");

									if (code > 0) {
										showToastMsgShort("\u64cd\u4f5c\u6210\u529f");
										// Reloads from the first page, dropping any pages fetched
										// by load-more.
										onRefresh(null);
									} else {

										showToastMsgShort(response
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
	public void onStop() {

		super.onStop();
	}

	@Override
	protected Context getContext() {

		return this;
	}

	@Override
	protected String getActivityName() {

		return "\u4eca\u5929\u83dc\u8c31";
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {
		Intent intent = new Intent(this, WeekActivity.class);
		intent.putExtra("id", list.get(position).getId());
		startActivity(intent);
	}

	@OnClick({ R.id.left_image, R.id.right_image })
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.left_image:
				finish();
				break;

			case R.id.right_image:

				startActivity(new Intent(this, CollectionBookActivity.class));

				break;
			default:
				break;

			}
		}
	}

	@Override
	public void onCk(int id, int vid) {
		// vid is ignored; the position picks the recipe to toggle.
		operationData(id);
	}

	@Override
	public void onResponse(JSONObject response) {
		try {
			hideLoadingView();
			// Both spinners stop as soon as any reply arrives, before the code is checked.
			refreshOrloadmore(0);
			try {
				Gson gson = new Gson();
				int code = response.getInt("code");

				if (code > 0) {
					List<CookBook> list2 = null;
					JSONObject responses = new JSONObject(response
							.getString("data"));
					counum = responses.getInt("total");
					if (list2 != null && list2.size() > 0) {
						list2.clear();
					}

					list2 = gson.fromJson(responses.getString("datas"),
							new TypeToken<ArrayList<CookBook>>() {
							}.getType());
					// A refresh replaces list and binds a new adapter; tv_v3 is shown only when
					// the first page comes back empty.
					if (isRefresh) {
						if (list != null && list.size() > 0) {
							list.clear();
						}
						list.addAll(list2);
						cookBookAdapter = new CookBookAdapter(this, list, this,
								tagName);
						gridview.setAdapter(cookBookAdapter);
						cookBookAdapter.notifyDataSetChanged();
						if (list2 != null && list2.size() > 0) {
							tv_v3.setVisibility(View.GONE);
						} else {
							tv_v3.setVisibility(View.VISIBLE);
						}
					} else {
						// Load-more pages are appended only while total exceeds the offset: with
						// total 25, rowStart 20 appends the page, while rowStart 30 drops the
						// reply.
						if (counum > rowStart) {
							list.addAll(list2);
							cookBookAdapter.notifyDataSetChanged();
						}
					}
				} else {

					showToastMsgShort(response.getString("msg"));
				}

			} catch (JsonSyntaxException e) {
				showToastMsgShort("\u6570\u636e\u89e3\u6790\u5931\u8d25");
				e.printStackTrace();
			} catch (JSONException e) {
				showToastMsgShort("\u6570\u636e\u89e3\u6790\u5931\u8d25");
				e.printStackTrace();
			}
		} catch (Exception e) {
			showToastMsgShort("\u672a\u77e5\u9519\u8bef");
		}
		// Reset even after a parse error or a failure code, so the next reply is appended unless
		// onRefresh runs again.
		isRefresh = false;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		hideLoadingView();
		if (!isRefresh && rowStart >= 10) {
			rowStart -= 10;
		}
		// Stops both spinners in the failure state; isRefresh is left unchanged.
		refreshOrloadmore(1);
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		rowStart = 0;
		isRefresh = true;
		getData();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		isRefresh = false;
		rowStart = rowStart + 10;
		getData();
	}

	/**
	 * Always finishes refresh and load-more together, since one response handler serves both; 0
	 * passes the success state to the layout and any other value the failure state.
	 */
	protected final void refreshOrloadmore(int i) {
		if (i == 0) { // success
			refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
			refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		} else { // fail
			refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
			refresh_view.loadmoreFinish(PullToRefreshLayout.FAIL);
		}
	}

}
