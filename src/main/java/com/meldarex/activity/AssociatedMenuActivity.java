/*
 * Lists the recipes linked to a purchase plan and opens one when it is tapped. onCreate reads the
 * plan id from the "id" extra and calls getData, which posts the current user's id and the plan
 * id. The activity itself is both the success and error listener. onResponse parses the "data"
 * array into DayFood objects, replaces the list field and builds a new ListAdapter over it;
 * onItemClick reads from that same list to launch WeekActivity.
 */
package com.meldarex.activity;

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
import com.meldarex.app.R;
import com.meldarex.imageloader.ImageLoaders;
import com.meldarex.model.DayFood;
import com.meldarex.util.Constant;
import com.meldarex.volley.HttpRequest;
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

/**
 * 关联菜谱
 */
@ContentView(R.layout.activity_associatedmenu)
public class AssociatedMenuActivity extends BaseActivity implements Response.ErrorListener,
		Response.Listener<JSONObject>, AdapterView.OnItemClickListener {

	@ViewInject(R.id.listview)
	private ListView listView;
	private List<DayFood> list;
	private String id;
	private ListAdapter listAdapter;
	private HttpRequest request;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		tv_title.setText(getActivityName());
		// A missing or empty extra becomes "", so the request is still sent, with an empty plan
		// id.
		id = getIntent().getStringExtra("id") != null && !getIntent().getStringExtra("id").toString().equals("") ? getIntent()
				.getStringExtra("id").toString() : "";
		listView.setOnItemClickListener(this);
		list = new ArrayList<DayFood>();
		getData();
	}

	/**
	 * When the current user has no id nothing is sent and no loading view appears, leaving the
	 * list empty.
	 */
	private void getData() {
		Map<String, String> params = new HashMap<String, String>();
		if (app.getUser_2().getId() != null) {
			params.put("params['puser']", app.getUser_2().getId());
			params.put("params['purchasePlan']", id);
			// Both onResponse and onErrorResponse hide this loading view, so every request sent
			// here ends with it dismissed.
			showLoadingView(null, null, true);
			request = new HttpRequest(Method.POST, Constant.InterfaceURL.SEMENU, null, this, this, params, this);
			mRequestQueue.add(request);
		}
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected String getActivityName() {
		return "关联菜谱";
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(AssociatedMenuActivity.this, WeekActivity.class);
		// position indexes the activity's list, which is the same instance the adapter shows, so a
		// tap maps to the displayed row.
		intent.putExtra("id", list.get(position).getId());
		startActivity(intent);
	}

	@Override
	public void onResponse(JSONObject response) {
		try {
			hideLoadingView();
			try {
				Gson gson = new Gson();
				int code = response.getInt("code");
				// A positive code means success; zero or negative shows the server's msg and
				// leaves the current rows on screen.
				if (code > 0) {
					if (list != null && list.size() > 0) {
						list.clear();
					}
					// Gson returns a new list, so the clear above only empties the old instance; a
					// fresh adapter is attached rather than the old one being updated.
					list = gson.fromJson(response.getString("data"), new TypeToken<ArrayList<DayFood>>() {
					}.getType());
					listAdapter = new ListAdapter(list);
					listView.setAdapter(listAdapter);
					listAdapter.notifyDataSetChanged();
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

	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// A network failure only removes the loading view; no message is shown and the list keeps
		// what it had.
		hideLoadingView();

	}

	/**
	 * 内部类Adapter
	 */
	class ListAdapter extends BaseAdapter {
		/**
		 * Holds the list passed in by reference, so it is the same object as the activity's list
		 * until onResponse builds a new adapter.
		 */
		private List<DayFood> listd;

		public ListAdapter(List<DayFood> list) {
			listd = list;
		}

		@Override
		public int getCount() {
			return listd.size();
		}

		@Override
		public Object getItem(int position) {
			return listd.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a row is inflated and its views cached in a ViewHolder tag only
			// when convertView is null; otherwise the cached views are reused.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_day_item, null);
				holder = new ViewHolder();
				holder.tv_menuname = (TextView) convertView.findViewById(R.id.tv_menuname);
				holder.tv_eye = (TextView) convertView.findViewById(R.id.tv_eye);
				holder.tv_star = (TextView) convertView.findViewById(R.id.tv_star);
				holder.tv_bag = (TextView) convertView.findViewById(R.id.tv_bag);
				holder.image_poto = (ImageView) convertView.findViewById(R.id.image_poto);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A null field shows as an empty string rather than the text "null".
			holder.tv_menuname
					.setText(listd.get(position).getMenuName() != null ? listd.get(position).getMenuName()
							.toString() : "");
			holder.tv_eye
					.setText(listd.get(position).getView() != null ? listd.get(position).getView().toString()
							: "");
			holder.tv_star
					.setText(listd.get(position).getLove() != null ? listd.get(position).getLove().toString()
							: "");
			holder.tv_bag
					.setText(listd.get(position).getBuy() != null ? listd.get(position).getBuy().toString()
							: "");
			// The photo URL is read from the activity's list, the same instance as listd, and
			// R.drawable.default_image is passed in both image-resource positions.
			ImageLoaders.loadImage(list.get(position).getPhoto(), holder.image_poto, R.drawable.default_image,
					R.drawable.default_image, null);
			return convertView;
		}

		public class ViewHolder {
			public TextView tv_menuname, tv_eye, tv_star, tv_bag;
			private ImageView image_poto;
		}

	}

	@OnClick({ R.id.left_image })
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.left_image:
				finish();
				break;

			default:
				break;
			}
		}
	}

}
