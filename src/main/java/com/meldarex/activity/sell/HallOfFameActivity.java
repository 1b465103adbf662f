/*
 * Loads a list of sellers from the server and shows each one as a row with a level badge. On
 * create, the activity injects its views and sets the title, then posts one request and shows a
 * loading view. The error or success callback hides that loading view. On success, the JSON "data"
 * array is parsed with Gson into Hallof objects and wrapped in a new ListAdapter. Its getView
 * picks the badge icon from the level string and loads the seller photo.
 */
package com.meldarex.activity.sell;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.BaseActivity;
import com.meldarex.app.R;
import com.meldarex.imageloader.ImageLoaders;
import com.meldarex.model.Hallof;
import com.meldarex.util.Constant;
import com.meldarex.volley.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 荣誉榜
 *
 */

@ContentView(R.layout.activity_halloffame)
public class HallOfFameActivity extends BaseActivity implements Response.ErrorListener, Response.Listener<JSONObject> {

	/**
	 * Fields marked with ViewInject are filled by ViewUtils.inject in onCreate, so they stay null
	 * until that call has run.
	 */
	@ViewInject(R.id.hall_listivew)
	private ListView hall_listivew;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	private HttpRequest request;
	/**
	 * Replaced with a newly parsed list on each successful response instead of being refilled in
	 * place.
	 */
	private ArrayList<Hallof> list;
	private ListAdapter adapter;

	/**
	 * Injection has to come before initView, which dereferences tv_title and hall_listivew;
	 * getData is called last so the loading view sits over an already set-up screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		initView();
		getData();
	}

	private void initView() {
		tv_title.setText(getActivityName());
		tv_title.setTextColor(this.getResources().getColor(R.color.white));

		// A cache color hint of 0 makes the list's scrolling cache transparent, so the activity
		// background shows behind rows while scrolling.
		hall_listivew.setCacheColorHint(0);
	}

	/**
	 * The parameter map is empty, and this activity is passed as the listener for both success and
	 * error. The loading view stays up until onResponse or onErrorResponse hides it.
	 */
	private void getData() {
		HashMap<String, String> map = new HashMap<String, String>();
		showLoadingView(null, null, true);
		request = new HttpRequest(Method.POST, Constant.InterfaceURL.SELL_HONORLIST, null, this, this, map, this);
		mRequestQueue.add(request);
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected String getActivityName() {
		return "荣誉榜";
	}

	/**
	 * xUtils binds this handler to the back image; any other view id falls through and does
	 * nothing.
	 */
	@OnClick({ R.id.left_image })
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.left_image:
				this.finish();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Only the loading view is cleared; the list keeps whatever it showed before, which is nothing
	 * on the first load.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		hideLoadingView();
	}

	@Override
	public void onResponse(JSONObject response) {
		try {
			hideLoadingView();
			int code = response.getInt("code");
			Gson gson = new Gson();
			// Any positive code counts as success; zero or a negative code shows the server's
			// "msg" text as a toast instead.
			if (code > 0) {
				// A "data" value of "{}" is skipped and the current list is kept. A missing "data"
				// key makes getString throw, and the catch below shows an error toast.
				if (response.getString("data") != null && !response.getString("data").equals("{}")) {
					if (list != null && list.size() > 0) {
						list.clear();
					}
					// The anonymous TypeToken subclass keeps the generic type, so Gson builds
					// Hallof elements instead of raw maps.
					list = gson.fromJson(response.getString("data"), new TypeToken<ArrayList<Hallof>>() {
					}.getType());
					// A new adapter is built and set each time, so the list is redrawn from the
					// fresh data.
					adapter = new ListAdapter(list);
					hall_listivew.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			} else {
				showToastMsgShort(response.getString("msg"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToastMsgShort("数据加载失败");
		}
	}

	/**
	 * Reads from its own reference to the list it was built with, not from the activity field.
	 */
	class ListAdapter extends BaseAdapter {

		ArrayList<Hallof> list;

		public ListAdapter(ArrayList<Hallof> list) {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_halloffame_listview_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				viewHolder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
				viewHolder.tv_hall = (TextView) convertView.findViewById(R.id.tv_hall);
				viewHolder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// A null entry skips all binding for that row, so none of its views are set.
			if (list.get(position) != null) {

				viewHolder.tv_hall.setText(list.get(position).getUserLevel());
				Drawable drawable;
				// A switch on a String compares with equals and would throw on null, so a null
				// level clears the badge icon instead.
				if (list.get(position).getUserLevel() == null)
					viewHolder.tv_hall.setCompoundDrawables(null, null, null, null);
				else
				switch (list.get(position).getUserLevel()) {
				case "金牌用户":
					drawable = getResources().getDrawable(R.drawable.hall_one);
					// setCompoundDrawables draws using the drawable's current bounds, so the
					// bounds are set to its natural size first; without this the icon would not
					// show.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					viewHolder.tv_hall.setCompoundDrawables(drawable, null, null, null);
					break;
				case "铜牌用户":
					drawable = getResources().getDrawable(R.drawable.hall_three);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					viewHolder.tv_hall.setCompoundDrawables(drawable, null, null, null);
					break;
				case "银牌用户":
					drawable = getResources().getDrawable(R.drawable.hall_two);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					viewHolder.tv_hall.setCompoundDrawables(drawable, null, null, null);
					break;
				case "铁牌用户":
					drawable = getResources().getDrawable(R.drawable.hall_four);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					viewHolder.tv_hall.setCompoundDrawables(drawable, null, null, null);
					break;
				// Any level text that matches none of the four cases gets the hall_sex icon.
				default:
					drawable = getResources().getDrawable(R.drawable.hall_sex);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					viewHolder.tv_hall.setCompoundDrawables(drawable, null, null, null);
					break;
				}

				viewHolder.tv_msg.setText(list.get(position).getMsg());
				viewHolder.tv_name.setText(list.get(position).getBusinessAliasName());
				// A null bid time shows as an empty string instead of throwing.
				viewHolder.tv_time.setText(list.get(position).getBidTime() != null ? list.get(position).getBidTime().toString() : "");
				// Passes default_image for both drawable arguments of the loader.
				ImageLoaders.loadImage(list.get(position).getPhoto(), viewHolder.imageView1, R.drawable.default_image, R.drawable.default_image, null);
			}
			return convertView;
		}

		public class ViewHolder {
			private TextView tv_name;
			private TextView tv_time;
			private TextView tv_msg;
			private TextView tv_hall;
			private ImageView imageView1;

		}
	}
}
