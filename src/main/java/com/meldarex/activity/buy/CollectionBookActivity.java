/*
 * Shows the signed-in user's saved recipes in a grid and lets each one be saved or unsaved again.
 * getData posts the user id to the saved-recipes endpoint, and onResponse replaces list and binds
 * a new adapter from the reply. The adapter reports taps through onCk, which runs operationData on
 * the tapped position. A successful toggle calls getData again, so the grid shows the server's
 * state rather than a local edit. Tapping a grid item opens WeekActivity with that recipe's id.
 */
package com.meldarex.activity.buy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.BaseActivity;
import com.meldarex.activity.WeekActivity;
import com.meldarex.adapter.CookBookAdapter;
import com.meldarex.app.R;
import com.meldarex.interfaces.AdapterInterface;
import com.meldarex.model.CookBook;
import com.meldarex.util.Constant;
import com.meldarex.volley.HttpRequest;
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

/**
 * 菜谱收藏
 * 
 */
@ContentView(R.layout.activity_collectionbook)
public class CollectionBookActivity extends BaseActivity implements
		AdapterInterface, Response.ErrorListener, Response.Listener<JSONObject> {
	@ViewInject(R.id.two_item_gview)
	private GridView two_item_gview;

	/**
	 * Rebuilt on every successful load, always with the string "collection" as its last argument;
	 * null until the first reply arrives.
	 */
	private CookBookAdapter cookBookAdapter;
	/**
	 * Holds the last parsed reply; null until the first successful load, and indexed by grid
	 * position in onItemClick and operationData.
	 */
	private List<CookBook> list;
	/**
	 * Total count read from the reply's data.total; it is only stored here.
	 */
	private int counum;
	private HttpRequest request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		ViewUtils.inject(this);
		getData();
	}

	/**
	 * 加载我收藏的菜谱
	 */
	private void getData() {
		Map<String, String> params = new HashMap<String, String>();
		// With no user id nothing is requested and no loading view is shown, so the grid stays
		// empty.
		if (app.getUser_2().getId() != null) {
			params.put("params['userId']", app.getUser_2().getId());

			showLoadingView(null, null, true);
			// This activity is both listener and error listener, so replies land in onResponse and
			// failures in onErrorResponse.
			request = new HttpRequest(Method.POST,
					Constant.InterfaceURL.MENU_MYLIKE, null, this, this,
					params, this);
			mRequestQueue.add(request);
		}
	}

	// 操作收藏
	private void operationData(final int id) {
		Map<String, String> params = new HashMap<String, String>();
		// {"params['puser']":传入用户id}
		if (app.getUser_2().getId() != null) {
			params.put("params['puser']", app.getUser_2().getId());
			// id is a position in list; an empty or not yet loaded list makes the tap do nothing.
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
										// Reloads the whole list from the server instead of
										// patching the tapped item.
										getData();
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

		return "\u83dc\u8c31\u6536\u85cf";
	}

	@OnClick({ R.id.left_image, R.id.main_search })
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.left_image:
				finish();
				break;
			case R.id.main_search:
				startActivity(new Intent(this, SearchCookBookActivity.class));
				break;
			default:
				break;

			}
		}
	}

	@Override
	public void onCk(int id, int vid) {
		// vid is ignored; only the position is used to pick the recipe.
		operationData(id);
	}

	@Override
	public void onResponse(JSONObject response) {
		try {
			hideLoadingView();
			try {
				Gson gson = new Gson();
				int code = response.getInt("code");

				// A positive code means success; otherwise the server's msg is shown and the grid
				// keeps its old contents.
				if (code > 0) {
					if (list != null && list.size() > 0) {
						list.clear();
					}

					// data arrives as a JSON string, so it is parsed a second time to reach total
					// and datas.
					JSONObject responses = new JSONObject(response
							.getString("data"));
					counum = responses.getInt("total");
					// Gson builds a new ArrayList that replaces list, and a new adapter is bound
					// so the grid reads from it.
					list = gson.fromJson(responses.getString("datas"),
							new TypeToken<ArrayList<CookBook>>() {
							}.getType());
					cookBookAdapter = new CookBookAdapter(this, list, this,
							"collection");
					two_item_gview.setAdapter(cookBookAdapter);
					cookBookAdapter.notifyDataSetChanged();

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
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Only the loading view is dismissed; no message is shown and list keeps its previous
		// contents.
		hideLoadingView();
	}

	@OnItemClick(R.id.two_item_gview)
	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {
		Intent intent = new Intent(this, WeekActivity.class);
		// Passes the tapped position's recipe id as the "id" extra.
		intent.putExtra("id", list.get(position).getId());
		startActivity(intent);
	}

}
