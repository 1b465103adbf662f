/*
 * Lists the comments held on ShopUserDataActivity.bidder and filters them with four tabs. The list
 * field and the ListAdapter share one List instance, so onClick changes it in place and then
 * notifies the adapter. Each tab click clears the list, reloads every comment through initlist,
 * then removes those whose comment level does not match the tab. ListAdapter draws each Comment
 * through a view holder and loads the author's photo. The Volley listener methods serve the POST
 * request built in initData and hide the loading view it shows.
 */
package com.meldarex.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.buy.ShopUserDataActivity;
import com.meldarex.app.R;
import com.meldarex.imageloader.ImageLoaders;
import com.meldarex.model.Comment;
import com.meldarex.util.Constant;
import com.meldarex.volley.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UFragment2 extends BaseFragment implements View.OnClickListener,
		Response.ErrorListener, Response.Listener<JSONObject> {

	private View view;
	/**
	 * The same instance is handed to ListAdapter, so any change here is what the ListView shows
	 * after a notify call.
	 */
	private List<Comment> list;
	private ListAdapter listAdapter;

	/** 综合 **/
	@ViewInject(R.id.tv_v1)
	private TextView tv_v1;
	@ViewInject(R.id.tv_v2)
	private TextView tv_v2;
	@ViewInject(R.id.tv_v3)
	private TextView tv_v3;
	@ViewInject(R.id.tv_v4)
	private TextView tv_v4;

	@ViewInject(R.id.listview_shopuserdata)
	private ListView listview;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (view == null) {

			view = inflater.inflate(R.layout.activity_shopuserdata_v2, null);
			ViewUtils.inject(this, view);
			initView();
		}
		return view;
	}

	private HttpRequest request;

	private void initView() {
		// The list must exist before initlist fills it, and the adapter is built afterwards around
		// that same list.
		list = new ArrayList<>();
		initlist();
		listAdapter = new ListAdapter(list);
		listview.setAdapter(listAdapter);
		listAdapter.notifyDataSetInvalidated();
		// The tv_v1 tab starts highlighted because the list starts unfiltered, which matches that
		// tab.
		tv_v1.setBackgroundResource(R.drawable.edt_bg2);
	}

	/**
	 * Appends rather than replaces, so calling it twice without a clear duplicates every comment;
	 * onClick clears the list first for this reason.
	 */
	public void initlist() {
		if (ShopUserDataActivity.bidder != null
				&& ShopUserDataActivity.bidder.getComments() != null
				&& ShopUserDataActivity.bidder.getComments().size() > 0) {
			list.addAll(ShopUserDataActivity.bidder.getComments());
		}
	}

	/**
	 * Shows the loading view; onResponse and onErrorResponse both hide it again.
	 */
	private void initData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("params['likeUser']", "id");
		showLoadingView(null, null, true);
		request = new HttpRequest(Request.Method.POST,
				Constant.InterfaceURL.U_PLIKEUSERLIST, null, this, this,
				params, getActivity());
		mRequestQueue.add(request);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		ViewGroup vg = (ViewGroup) view.getParent();
		if (vg != null) vg.removeView(view);
		super.onDestroy();
	}

	@OnClick({ R.id.tv_v2, R.id.tv_v1, R.id.tv_v3, R.id.tv_v4 })
	@Override
	public void onClick(View v) {
		if (null == v)
			return;
		// Clearing before the switch lets every tab rebuild from the full set through initlist,
		// not from what an earlier filter left.
		list.clear();
		int id = v.getId();
		switch (id) {
		// The tv_v2 tab keeps only comments whose level is "0".
		case R.id.tv_v2:
			tv_v2.setBackgroundResource(R.drawable.edt_bg2);
			tv_v1.setBackgroundResource(R.drawable.edt_bg);
			tv_v3.setBackgroundResource(R.drawable.edt_bg);
			tv_v4.setBackgroundResource(R.drawable.edt_bg);
			if (list != null) {
				initlist();
				// The loop walks a copy, so removing from list does not break the iteration; with
				// levels "0","1","0" this tab keeps two comments and tv_v3 keeps one.
				List<Comment> comments = new ArrayList<>();
				comments.addAll(list);
				for (Comment comment : comments) {

					if (!comment.getCommentLevel().equals("0")) {
						list.remove(comment);
					}
				}
				listAdapter.notifyDataSetInvalidated();

			}
			break;
		// The tv_v3 tab keeps only level "1".
		case R.id.tv_v3:
			tv_v3.setBackgroundResource(R.drawable.edt_bg2);
			tv_v1.setBackgroundResource(R.drawable.edt_bg);
			tv_v2.setBackgroundResource(R.drawable.edt_bg);
			tv_v4.setBackgroundResource(R.drawable.edt_bg);
			if (list != null) {
				initlist();
				List<Comment> comments = new ArrayList<>();
				comments.addAll(list);
				for (Comment comment : comments) {
					if (!comment.getCommentLevel().equals("1")) {
						list.remove(comment);
					}
				}
				listAdapter.notifyDataSetInvalidated();

			}
			break;
		// The tv_v1 tab shows every comment with no filtering.
		case R.id.tv_v1:
			tv_v1.setBackgroundResource(R.drawable.edt_bg2);
			tv_v2.setBackgroundResource(R.drawable.edt_bg);
			tv_v3.setBackgroundResource(R.drawable.edt_bg);
			tv_v4.setBackgroundResource(R.drawable.edt_bg);
			if (list != null) {
				initlist();
				listAdapter.notifyDataSetInvalidated();
			}
			break;
		// The tv_v4 tab keeps only level "2".
		case R.id.tv_v4:
			tv_v4.setBackgroundResource(R.drawable.edt_bg2);
			tv_v1.setBackgroundResource(R.drawable.edt_bg);
			tv_v2.setBackgroundResource(R.drawable.edt_bg);
			tv_v3.setBackgroundResource(R.drawable.edt_bg);
			if (list != null) {
				initlist();
				List<Comment> comments = new ArrayList<>();
				comments.addAll(list);
				for (Comment comment : comments) {
					if (!comment.getCommentLevel().equals("2")) {
						list.remove(comment);
					}
				}
				listAdapter.notifyDataSetInvalidated();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected String getFragmentName() {
		return "采购详情";
	}

	@Override
	protected void lazyLoad() {

	}

	/**
	 * Holds the reference it is given, not a copy; item ids are just positions.
	 */
	class ListAdapter extends BaseAdapter {

		List<Comment> list;

		public ListAdapter(List<Comment> list) {
			super();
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
			View view = convertView;
			ViewHolder holder = null;
			// A new row caches its child views in a ViewHolder stored as the tag, so a recycled
			// row skips the findViewById calls.
			if (view == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.activity_shopuserdata_listview_item,
						null);
				holder = new ViewHolder();
				holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
				holder.tv_content = (TextView) view
						.findViewById(R.id.tv_content);
				holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
				holder.imageView1 = (ImageView) view
						.findViewById(R.id.imageView1);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Null fields show as empty text, so a recycled row never keeps the previous item's
			// values.
			holder.tv_name.setText(list.get(position).getFromUser() != null ? list
					.get(position).getFromUser().toString() : "");
			holder.tv_time.setText(list.get(position).getCreateTime() != null ? list
					.get(position).getCreateTime().toString()
					: "");
			holder.tv_content.setText(list.get(position).getMessage() != null ? list
					.get(position).getMessage().toString()
					: "");
			// Passes R.drawable.default_image for both drawable arguments.
			ImageLoaders.loadImage(list.get(position).getFromUserPhoto(),
					holder.imageView1, R.drawable.default_image,
					R.drawable.default_image, null);
			return view;
		}

		public class ViewHolder {
			private TextView tv_name, tv_time, tv_content;
			private ImageView imageView1;
		}

	}

	/**
	 * Hides the loading view first; with a positive code and a data value other than "{}", data is
	 * parsed as a JSONObject; a parse error shows "数据解析失败" and any other exception shows "未知错误".
	 */
	@Override
	public void onResponse(JSONObject response) {
		try {
			hideLoadingView();
			try {
				Gson gson = new Gson();
				int code = response.getInt("code");
				if (code > 0) {
					if (response.getString("data") != null
							&& !response.getString("data").equals("{}")) {
						JSONObject object = new JSONObject(
								response.getString("data"));
					}

				}
			} catch (JsonSyntaxException | JSONException e) {
				showToastMsgShort("数据解析失败");
			}
		} catch (Exception e) {
			showToastMsgShort("未知错误");
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		hideLoadingView();

	}

	/**
	 * Null or empty input leaves list and adapter unchanged; otherwise the list contents are
	 * replaced, and the adapter is notified or, if none exists yet, created and attached.
	 */
	public void showData(List<Comment> comments ) {
		if(comments!=null&&comments.size()>0){
			if (list != null) {
				list.clear();
			} else {
				list = new ArrayList<>();
			}
			list.addAll(comments);
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			} else {
				listAdapter = new ListAdapter(list);
				listview.setAdapter(listAdapter);
				listAdapter.notifyDataSetInvalidated();
			}

		}


	}

}
