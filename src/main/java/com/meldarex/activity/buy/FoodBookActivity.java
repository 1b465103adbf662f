/*
 * Shows a grid of recipes from one of three server lists, chosen by the "menu" extra, and lets the
 * user like or unlike each one. onCreate reads the extra, initView picks the header labels and the
 * URL, and getData posts the user's id to that URL. The activity is its own Volley listener, so
 * onResponse rebuilds the list and a new FoodBookAdapter. The adapter calls back through onCk with
 * a position, which posts a like or unlike and, on success, calls getData again so the grid shows
 * the new state.
 */
package com.meldarex.activity.buy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.BaseActivity;
import com.meldarex.activity.WeekActivity;
import com.meldarex.adapter.FoodBookAdapter;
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
 * 
 * 分类菜谱
 * */
@ContentView(R.layout.activity_foodbook)
public class FoodBookActivity extends BaseActivity implements
		Response.ErrorListener, Response.Listener<JSONObject>,AdapterInterface{

	@ViewInject(R.id.tv_v1)
	private TextView tv_v1;
	@ViewInject(R.id.tv_v2)
	private TextView tv_v2;
	@ViewInject(R.id.two_item_gview)
	private GridView two_item_gview;

	/**
	 * Holds the most recent request; the list load and the like/unlike calls both reuse this
	 * field.
	 */
	private HttpRequest request;
	
	/**
	 * Replaced with a new object by Gson on every successful load, so any earlier reference to it
	 * goes stale.
	 */
	private List<CookBook> list;
	
	private FoodBookAdapter foodBookAdapter;
	
	/**
	 * Stores the server's "total" count from the last successful load.
	 */
	private int counum;
	
	/**
	 * Endpoint for the list load, set only in initView from the menu value.
	 */
	private String URL;
	
	private String menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Falls back to an empty string so the later equals checks never see null.
		menu=getIntent().getStringExtra("menu")!=null? getIntent().getStringExtra("menu"):"";
		initView();
		getData();
	}

	private void initView() {
		// An empty menu leaves the labels and URL untouched; a non-empty value other than "0", "1"
		// or "2" blanks both labels and still leaves URL unset.
		if(menu!=null&&!menu.equals("")){
			String stringtv1="";
			String stringtv2="";
			if(menu.equals("0")){
				stringtv1="收藏最多";
				stringtv2="Top Favorited";
				URL=Constant.InterfaceURL.MENU_LIKE;
			}else if(menu.equals("1")){
				stringtv1="最新上传";
				stringtv2="Last Uploads";
				URL=Constant.InterfaceURL.MENU_NEW;
			}else if(menu.equals("2")){
				stringtv1="采购最多";
				stringtv2="Purchasing Up";
				URL=Constant.InterfaceURL.MENU_BUY;
			}
			tv_v1.setText(stringtv1);
			tv_v2.setText(stringtv2);
		}
		// Starts empty so onCk and onItemClick have a list to read before the first response
		// arrives.
		list = new ArrayList<CookBook>();
	}

	private void getData() {
		Map<String,String> params=new HashMap<String, String>();
		// Without a user id no request is sent and no loading view is shown, so the grid stays
		// empty.
		if(app.getUser_2().getId()!=null){
			params.put("params['userId']", app.getUser_2().getId());
			showLoadingView(null, null, true);
			// This activity is passed as both success and error listener, so the reply lands in
			// onResponse or onErrorResponse.
			request=new HttpRequest(Method.POST,URL,null,this,this,params,this);
			mRequestQueue.add(request);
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
		return "分类菜谱";
	}

	@OnItemClick(R.id.two_item_gview)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=new Intent(this,WeekActivity.class);
		// The position indexes list directly, which matches the grid because the adapter is built
		// from this same list.
		intent.putExtra("id", list.get(position).getId());
		startActivity(intent);
	}
	
	@OnClick({R.id.left_image,R.id.right_image,R.id.main_search})
	public void onClick(View v) {
		if (null != v)
			switch (v.getId()) {
			case R.id.left_image:
				this.finish();
				break;
			case R.id.right_image:
				startActivity(new Intent(this,CollectionBookActivity.class));
				break;
				case R.id.main_search:
				startActivity(new Intent(this,SearchCookBookActivity.class));
				break;
			default:
				break;
			}
	}
	@Override
	public void onCk(int id, int vid) {
		// The id from the adapter is a list position; vid is not used.
		operationData(id);
	}
	private void operationData(final int id){
		// A local variable that shadows the URL field, so a like or unlike never changes the
		// endpoint used for reloading.
		String URL="";
		Map<String,String> params=new HashMap<String, String>();
		if(app.getUser_2().getId()!=null){
			params.put("params['puser']", app.getUser_2().getId());
			if(list!=null&&list.size()>0){
				// A likemenu of "0" means not yet liked and sends a like; any other value,
				// including null, sends an unlike.
				if(list.get(id).getLikemenu()!=null&&list.get(id).getLikemenu().toString().equals("0")){
					URL=Constant.InterfaceURL.MENU_USER_PLIKE;
				}else{
					URL=Constant.InterfaceURL.MENU_USER_PUNLIKE;
				}
				params.put("params['menu']",list.get(id).getId().toString());
				showLoadingView(null, null, true);
				request=new HttpRequest(Method.POST,URL,null,new Response.Listener<JSONObject>(){

					@Override
					public void onResponse(JSONObject response) {
							try {
								hideLoadingView();
								 Gson gson=new Gson();
								 int code=response.getInt("code");
								 if(code>0){
									 showToastMsgShort("操作成功");
									 // Reloads the whole list so the changed like state comes back
									 // from the server rather than being patched locally.
									 getData();
								 }else{
									 showToastMsgShort(response.getString("msg"));
								 }
							} catch (Exception e) {
							}
					}}, new Response.ErrorListener(){

						@Override
						public void onErrorResponse(VolleyError error) {
							hideLoadingView();
						}
					
					},params,this);
				mRequestQueue.add(request);
			}
		  }
	}
	
	@Override
	public void onResponse(JSONObject response) {
		try {
			hideLoadingView();
			try {
				 Gson gson=new Gson();
				int code=response.getInt("code");
				if(code>0){
					// Clears the old list before it is replaced, which also empties the list still
					// held by the previous adapter.
					if(list!=null&&list.size()>0){
						list.clear();
						if(foodBookAdapter!=null){
							foodBookAdapter.notifyDataSetChanged();
						}
					}
					// "data" arrives as a JSON string that is parsed again, and it holds "total"
					// and the "datas" array.
					JSONObject responses=new JSONObject(response.getString("data"));
					counum=responses.getInt("total");
					list=gson.fromJson(responses.getString("datas"), new TypeToken<ArrayList<CookBook>>(){}.getType());
					// An empty result builds no new adapter.
					if(list!=null&&list.size()>0){
						foodBookAdapter=new FoodBookAdapter(this, list,this);
						two_item_gview.setAdapter(foodBookAdapter);
						foodBookAdapter.notifyDataSetChanged();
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
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		hideLoadingView();
	}
}
