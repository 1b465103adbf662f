/*
 * Lists comments under four filter tabs: all comments, and comment levels "0", "1" and "2".
 * initView seeds a master list from PurchaserActivity's static commentlist and shows all of it.
 * Each tab click rebuilds the displayed list from the master copy and keeps only the matching
 * level. likeUserData posts the user type, and onResponse appends the returned comments to the
 * master list and shows them all. The adapter shares the displayed list object, so every change is
 * a clear and refill followed by notifyDataSetChanged.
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

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.sell.PurchaserActivity;
import com.meldarex.app.R;
import com.meldarex.imageloader.ImageLoaders;
import com.meldarex.model.Comment;
import com.meldarex.util.Constant;
import com.meldarex.volley.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SFragment2 extends BaseFragment implements View.OnClickListener,Response.ErrorListener,Response.Listener<JSONObject>{
	private View view;
	@ViewInject(R.id.listview_shopuserdata)
	private ListView listview;
	/**
	 * listupdate is the master copy that the filters read from; listComment is the filtered list
	 * the adapter renders. Assigning a new object to listComment would leave the adapter showing
	 * the old one.
	 */
	private List<Comment> listComment,listupdate;
	private ListAdapter listAdapter;
	@ViewInject(R.id.tv_v1)
	private TextView tv_v1;
	@ViewInject(R.id.tv_v2)
	private TextView tv_v2;
	@ViewInject(R.id.tv_v3)
	private TextView tv_v3;
	@ViewInject(R.id.tv_v4)
	private TextView tv_v4;
	private HttpRequest request;
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		 if (view == null) {
	            view = inflater.inflate(R.layout.activity_shopuserdata_v2,
	                    null);
	            ViewUtils.inject(this, view);
	            initView();
	            
	        }  
		return view;
	}

	private void initView() {
		listComment=new ArrayList<Comment>();
		listupdate=new ArrayList<Comment>();
		
		// The static list's items are copied into listupdate, so later filtering never changes
		// PurchaserActivity's list.
		if(PurchaserActivity.commentlist!=null&&PurchaserActivity.commentlist.size()>0){
			listupdate.addAll(PurchaserActivity.commentlist);
			listComment.clear();
			listComment.addAll(listupdate);
		}
		listAdapter=new ListAdapter(listComment);
		listview.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
		// Marks the "all" tab as selected, to match the unfiltered starting list.
		tv_v1.setBackgroundResource(R.drawable.edt_bg2);
	}
	private void likeUserData(){
		Map<String, String> params 	= new HashMap<String, String>();
		// The key is sent exactly as written, brackets and quotes included.
		params.put("params['userType']", app.getUser_2().getUserType());
		showLoadingView(null, null,true);
		request=new HttpRequest(Method.POST, Constant.InterfaceURL.U_PLIKEUSERLIST, null, this, this, params, getActivity());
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
		ViewGroup mRG = (ViewGroup) view.getParent();
        if (mRG != null) mRG.removeView(view);
		super.onDestroy();
	}

	@Override
	@OnClick({R.id.tv_v2,R.id.tv_v1,R.id.tv_v3,R.id.tv_v4})
	public void onClick(View v) {
		if(v!=null){
			switch(v.getId()){
			case R.id.tv_v2:
				tv_v2.setBackgroundResource(R.drawable.edt_bg2);
				tv_v1.setBackgroundResource(R.drawable.edt_bg);
				tv_v3.setBackgroundResource(R.drawable.edt_bg);
				tv_v4.setBackgroundResource(R.drawable.edt_bg);
				if(listComment!=null){
					listComment.clear();
					listComment.addAll(listupdate);
					// Iterates over a copy because removing from listComment while iterating it
					// would throw ConcurrentModificationException. For levels 0, 1, 0, the two
					// level-0 comments remain.
					List<Comment> lista=new ArrayList<Comment>();
					lista.addAll(listComment);
					for(Comment c:lista){
						if(!c.getCommentLevel().equals("0")){
							listComment.remove(c);
						}
					}
					listAdapter.notifyDataSetChanged();
				}
				break;
			case R.id.tv_v1:
				//全部
				tv_v1.setBackgroundResource(R.drawable.edt_bg2);
				tv_v2.setBackgroundResource(R.drawable.edt_bg);
				tv_v3.setBackgroundResource(R.drawable.edt_bg);
				tv_v4.setBackgroundResource(R.drawable.edt_bg);
				// The "all" tab restores the whole master list with no filtering.
				listComment.clear();
				listComment.addAll(listupdate);
				listAdapter.notifyDataSetChanged();
				break;
			case R.id.tv_v3:
				tv_v3.setBackgroundResource(R.drawable.edt_bg2);
				tv_v1.setBackgroundResource(R.drawable.edt_bg);
				tv_v2.setBackgroundResource(R.drawable.edt_bg);
				tv_v4.setBackgroundResource(R.drawable.edt_bg);
				if(listComment!=null){
					listComment.clear();
					listComment.addAll(listupdate);
					List<Comment> listb=new ArrayList<Comment>();
					listb.addAll(listComment);
					for(Comment c:listb){
						if(!c.getCommentLevel().equals("1")){
							listComment.remove(c);
						}
					}
					listAdapter.notifyDataSetChanged();
				}
				break;
			case R.id.tv_v4:
				tv_v4.setBackgroundResource(R.drawable.edt_bg2);
				tv_v1.setBackgroundResource(R.drawable.edt_bg);
				tv_v2.setBackgroundResource(R.drawable.edt_bg);
				tv_v3.setBackgroundResource(R.drawable.edt_bg);
				if(listComment!=null){
					listComment.clear();
					listComment.addAll(listupdate);
					List<Comment> listc=new ArrayList<Comment>();
					listc.addAll(listComment);
					for(Comment c:listc){
						if(!c.getCommentLevel().equals("2")){
							listComment.remove(c);
						}
					}
					listAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}
	@Override
	protected String getFragmentName() {
		return "评论详情";
	}
	@Override
	protected void lazyLoad() {
		
	}
	@Override
	public void onResponse(JSONObject response) {
		try {
			hideLoadingView();
			try {
				Gson gson=new Gson();
				int code = response.getInt("code");
				// Success needs a positive code and a data field other than the empty object "{}".
				// Anything else leaves the list untouched and shows no message.
				if(code>0&&response.getString("data")!=null&&!response.getString("data").equals("{}")){
					JSONObject responses=new JSONObject(response.getString("data"));
					List<Comment> listcomments=gson.fromJson(responses.getString("comments"), new TypeToken<ArrayList<Comment>>() {}.getType());
					if(listcomments!=null&&listcomments.size()>0){
						// Returned comments are appended to the master list rather than replacing
						// it, so a repeated call adds them again. The shown list is reset to all
						// of them.
						listupdate.addAll(listcomments);
						listComment.clear();
						listComment.addAll(listupdate);
						listAdapter.notifyDataSetChanged();
					}
				}
			} catch (JsonSyntaxException e) {
				showToastMsgShort("数据解析失败");
			} catch (JSONException e) {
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
	 * Keeps the list passed in by reference, so it always reflects listComment's current contents.
	 */
	class ListAdapter extends BaseAdapter{
		List<Comment> listc;
		public ListAdapter(List<Comment> list){
			listc=list;
		}
		@Override
		public int getCount() {
			return listc.size();
		}

		@Override
		public Object getItem(int position) {
			return listc.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are positions, so they change when a filter drops earlier rows.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A row is inflated only when no recycled view is offered; the holder stored as the
			// tag saves the view lookups on reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.activity_shopuserdata_listview_item,null);
				viewHolder = new ViewHolder();
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				viewHolder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// A null name, time or message shows as empty text, so a recycled row never keeps the
			// previous comment's text.
			viewHolder.tv_name.setText(listc.get(position).getFromUser() != null ? listc.get(position).getFromUser().toString() : "");
			viewHolder.tv_time.setText(listc.get(position).getCreateTime() != null ? listc.get(position).getCreateTime().toString() : "");
			viewHolder.tv_content.setText(listc.get(position).getMessage() != null ? listc.get(position).getMessage().toString() : "");
			// default_image is shown both while the photo loads and if loading fails.
			ImageLoaders.loadImage(listc.get(position).getFromUserPhoto(), viewHolder.imageView1, R.drawable.default_image,
					R.drawable.default_image, null);
			return convertView;
		}
		public class ViewHolder {
			private TextView tv_name, tv_time, tv_content;
			private ImageView imageView1;
			
		}
	}

}
