/*
 * Fetches the recommended ingredient list from the server and shows it in a list, opening a web
 * view for the tapped entry. onCreate fills the annotated view fields, sets the title and calls
 * getData, which shows a loading view and queues a POST with this activity as both listeners.
 * onResponse replaces the list with the parsed "datas" array and binds a new ListAdapter to it.
 * The adapter and onItemClick share that same list object, so a clicked position indexes exactly
 * what is on screen.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.BaseActivity;
import com.meldarex.activity.WebViewActivity;
import com.meldarex.app.R;
import com.meldarex.imageloader.ImageLoaders;
import com.meldarex.model.Materialre;
import com.meldarex.util.Constant;
import com.meldarex.volley.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 食材搜索
 *
 */
@ContentView(R.layout.activity_foodsearch)
public class FoodsearchActivity extends BaseActivity implements
		Response.ErrorListener, Response.Listener<JSONObject> {

	@ViewInject(R.id.tv_title)
	private TextView tv_title;  //标题
	@ViewInject(R.id.listview_foodsearch)
	private ListView listview_foodsearch;   //食材列表
	
	private HttpRequest request;
	private ArrayList<Materialre> list;  //数据集
	private ListAdapter adapter;
	/**
	 * Set from the "total" field of each successful response.
	 */
	private int counum;  //记录总共数有多少条

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the @ViewInject fields, so it must run before tv_title is touched or the call
		// below hits a null field.
		ViewUtils.inject(this);
		tv_title.setText(getActivityName());
		getData();
	}
	
	/**
	 * 获取食材搜索列表
	 */
	private void getData(){
		// The loading view is hidden in both onResponse and onErrorResponse, so every queued
		// request ends it.
		showLoadingView(null, null, false);
		Map<String, String> params = new HashMap<String, String>();
		// The key is sent as the literal text params['isRecommend'], brackets included, with the
		// value "0".
		params.put("params['isRecommend']", "0");
		request = new HttpRequest(Method.POST, Constant.InterfaceURL.MATERIALRECOMMEND,
				null, this, this, params, this);
		mRequestQueue.add(request);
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
		return "食材推介";
	}

	/**
	 * 点击进入食材搜索详情界面
	 */
	@OnItemClick(R.id.listview_foodsearch)
    public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
		Intent intent = new Intent(this,WebViewActivity.class);
		// When the list is null or empty the extra is an empty string rather than an id; otherwise
		// position maps straight into the list the adapter was built from.
		intent.putExtra("id", (list!=null && list.size()>0) ? list.get(position).getId():"");
		startActivity(intent);
	}

	/**
	 * 获取食材搜索数据
	 */
	@Override
	public void onResponse(JSONObject response) {
		hideLoadingView();
		try {
			Gson gson = new Gson();
			int code = response.getInt("code");
			// Any positive code is success; zero or negative shows the server's "msg" text
			// instead.
			if (code > 0) {
				if (list != null && list.size() > 0) {
					// Empties the old list object, which the previous adapter still references,
					// before the field is pointed at a newly parsed list.
					list.clear();
				}
				// "data" is read as a string and parsed again, so it must hold a JSON object
				// carrying "total" and "datas".
				JSONObject responses = new JSONObject(response.getString("data"));
				counum = responses.getInt("total");
				
				list = gson.fromJson(responses.getString("datas"),
						new TypeToken<ArrayList<Materialre>>(){}.getType());
				// A new adapter is set only when the parsed list has entries; an empty or null
				// result leaves the old adapter in place.
				if (list != null && list.size() > 0) {
					adapter = new ListAdapter(list);
					listview_foodsearch.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			} else {
				showToastMsgShort(response.getString("msg"));
			}
		} catch (JSONException e) {
			showToastMsgShort("数据解析失败");
		} catch (Exception e) {
			showToastMsgShort("数据解析失败");
		}
	}
	
	/**
	 * 点击事件
	 */
	@OnClick({R.id.left_image})
	public void onClick(View v) {
		if(null != v) {
			switch (v.getId()) {
			case R.id.left_image:
				finish();
				break;
			default:
				break;
			}
		} 
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// A network failure only removes the loading view; no message is shown and the list stays
		// as it was.
		hideLoadingView();
	}
	
	/**
	 * Works on the list reference passed to its constructor, not on the activity field, so it
	 * keeps showing that object even after the field is reassigned.
	 */
	class ListAdapter extends BaseAdapter {
		
		ArrayList<Materialre> list;

		public ListAdapter(ArrayList<Materialre> list) {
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
			// The row id is just the position, so the id passed to onItemClick carries no model
			// data.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A row is inflated only when there is no recycled view; its child views are looked up
			// once and cached in the tag so later calls skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.activity_foodsearch_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				viewHolder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				viewHolder.item_image = (ImageView) convertView
						.findViewById(R.id.image_v1);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// A null title or create time is shown as an empty string instead of "null".
			if (list != null && list.size() > 0) {
				viewHolder.tv_title
						.setText(list.get(position).getTitle() != null ? list
								.get(position).getTitle().toString() : "");
				viewHolder.tv_time
						.setText(list.get(position).getCreateTime() != null ? list
								.get(position).getCreateTime().toString()
								: "");
				// default_image is passed for both drawable arguments.
				ImageLoaders.loadImage(list.get(position).getPhoto(),
						viewHolder.item_image, R.drawable.default_image,
						R.drawable.default_image, null);
			}
			return convertView;
		}

		public class ViewHolder {
			private TextView tv_title;
			private TextView tv_time;
			private ImageView item_image;
		}
	}
}
