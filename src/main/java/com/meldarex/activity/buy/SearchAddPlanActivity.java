/*
 * Hosts a screen where a typed search term is only echoed back as a toast, either from the
 * keyboard's send or Enter action or from the search icon. The title bar also has back and
 * collection-book buttons. Plan ids arrive through the launching intent. A nested grid adapter
 * binds Foodsearch items to a name, a photo and a collect icon. Clicking the icon calls add, which
 * posts to the preset-plan-item endpoint through the shared request queue and reports the server's
 * code as a toast. Layout, view fields and click handlers are bound by xUtils annotations, so
 * injection must happen before any view field is used.
 */
package com.meldarex.activity.buy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.BaseActivity;
import com.meldarex.activity.sell.PurchaserActivity;
import com.meldarex.app.R;
import com.meldarex.imageloader.ImageLoaders;
import com.meldarex.model.Foodsearch;
import com.meldarex.util.Constant;
import com.meldarex.volley.HttpRequest;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@ContentView(R.layout.activity_searchaddplan)
public class SearchAddPlanActivity extends BaseActivity {
	@ViewInject(R.id.serch_image)
	private ImageView serch_image;
	private List<Foodsearch> list;

	@ViewInject(R.id.two_item_gview)
	private GridView two_item_gview;
	@ViewInject(R.id.main_search)
	private EditText main_search;
	private HttpRequest request;
	private String purchaPlanid;
	private String palnid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (null != getSupportActionBar())
			getSupportActionBar().hide();
		// Must run before initView, because main_search stays null until xUtils fills the
		// @ViewInject fields.
		ViewUtils.inject(this);
		// A missing extra becomes an empty string, so these fields are never null after onCreate.
		purchaPlanid = getIntent().getStringExtra("purchaPlanid") != null ? getIntent()
				.getStringExtra("purchaPlanid").toString() : "";
		palnid = getIntent().getStringExtra("palnid") != null ? getIntent()
				.getStringExtra("palnid").toString() : "";
		initView();
	}

	private void initView() {
		list = new ArrayList<Foodsearch>();
		// Returning true marks the action as consumed. That happens for send or Enter even when
		// the text is empty, in which case no toast is shown.
		main_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean flage = false;
				// The event is null for soft-keyboard actions, so it is checked before its key
				// code is read.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

					if ((main_search.getText() != null && !main_search
							.getText().toString().equals(""))) {
						showToastMsgShort("搜索成功"
								+ main_search.getText().toString());
					}
					flage = true;
				} else {
					// Any other editor action shows the failure toast and returns false, so the
					// editor's default handling still runs.
					showToastMsgShort("搜索失败");
					flage = false;
				}
				return flage;
			}
		});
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
		return "添加预设计划商品";
	}

	/**
	 * Every cell opens PurchaserActivity with no extras, so the tapped position is not passed on.
	 */
	@OnItemClick({ R.id.two_item_gview })
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		Intent intent = new Intent(SearchAddPlanActivity.this,
				PurchaserActivity.class);
		startActivity(intent);
	}

	@OnClick({ R.id.left_image, R.id.right_image, R.id.serch_image })
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.left_image:
				finish();
				break;
			case R.id.right_image:
				Intent intent = new Intent(SearchAddPlanActivity.this,
						CollectionBookActivity.class);
				startActivity(intent);
				break;
			case R.id.serch_image: // 搜索
				// Same non-empty check as the editor listener; an empty field does nothing.
				if ((main_search.getText() != null && !main_search.getText()
						.toString().equals(""))) {
					showToastMsgShort("搜索成功"
							+ main_search.getText().toString());
				}
				break;
			}
		}
	}

	class searchaddplanAdapter extends BaseAdapter {
		/**
		 * Holds the caller's list by reference, so later changes to that list appear after
		 * notifyDataSetChanged.
		 */
		private List<Foodsearch> list;

		public searchaddplanAdapter(List<Foodsearch> list) {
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
			// The position doubles as the id, so ids change if the list is reordered.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Child views are inflated and looked up only for a fresh cell. Recycled cells reuse
			// the ViewHolder stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.activity_sreachadd_gridview_item, null);
				viewHolder = new ViewHolder();
				viewHolder.cook_name = (TextView) convertView
						.findViewById(R.id.cook_name);
				viewHolder.img = (ImageView) convertView
						.findViewById(R.id.imageView1);
				viewHolder.image_collectioin = (ImageView) convertView
						.findViewById(R.id.image_collectioin);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.cook_name.setText((list.get(position).getMaterialName()));
			// A new listener is attached on every bind, so a recycled cell's icon always carries
			// the id of the item it now shows.
			viewHolder.image_collectioin.setOnClickListener(new onRightClick(list
					.get(position).getId()));
			// getPhoto must not be null, since toString is called on it; default_image is passed
			// for both placeholder slots.
			ImageLoaders.loadImage(list.get(position).getPhoto().toString(), viewHolder.img,
					R.drawable.default_image, R.drawable.default_image, null);
			return convertView;
		}

		class onRightClick implements View.OnClickListener {
			private String id;

			onRightClick(String id) {
				this.id = id;
			}

			@Override
			public void onClick(View v) {
				// add's reply shows whether the item was added.
				add(id);
			}
		}

		public class ViewHolder {
			private ImageView img, image_collectioin;
			private TextView cook_name;
		}
	}

	private void add(String id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("params['presetPlan']", palnid);
		params.put("params['material']", id);
		params.put("params['userId']", "");
		params.put("params['planName ']", "");
		// The loading view is hidden in both the success and the error callback, so it clears
		// however the request ends.
		showLoadingView(null, null, false);
		request = new HttpRequest(Method.POST, Constant.InterfaceURL.PRESETPLANITEM,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						hideLoadingView();
						try {
							Gson gson = new Gson();
							int code = response.getInt("code");
							// A positive code counts as success; otherwise the server's data field
							// is shown as the message. A missing field throws inside the try and
							// no toast appears.
							if (code > 0) {
								showToastMsgShort("添加成功");
							} else {
								showToastMsgShort(response.getString("data"));
							}
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoadingView();
					}
				}, params, SearchAddPlanActivity.this);
		// The callbacks run only after the queued request completes, not before add returns.
		mRequestQueue.add(request);
		
	}
}
