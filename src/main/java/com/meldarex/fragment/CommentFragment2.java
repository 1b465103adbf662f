/*
 * Lists the comments held in the static PersonalScoreActivity.commentlist and filters them by
 * level when one of four tabs is tapped. The fragment's list is shared by reference with
 * ListAdapter. Every filter rebuilds that one list in place (clear, reload, drop non-matching
 * entries) and then notifies the adapter. tv_v1 shows every comment, while tv_v2, tv_v3 and tv_v4
 * keep levels "0", "1" and "2". The tapped tab gets the edt_bg2 background and the others get
 * edt_bg.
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

import com.meldarex.activity.PersonalScoreActivity;
import com.meldarex.app.R;
import com.meldarex.imageloader.ImageLoaders;
import com.meldarex.model.Comment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class CommentFragment2 extends BaseFragment implements View.OnClickListener{
	private View view;
	@ViewInject(R.id.tv_v2)
	private TextView tv_v2;
	@ViewInject(R.id.tv_v3)
	private TextView tv_v3;
	@ViewInject(R.id.tv_v4)
	private TextView tv_v4;
	@ViewInject(R.id.tv_v1)
	private TextView tv_v1;
	@ViewInject(R.id.listview_shopuserdata)
	private ListView listview;//展示数据的listview
	private ListAdapter listAdapter;
	
	 /**
	  * Working copy of commentlist that ListAdapter reads; it must be changed in place for the
	  * adapter to see the changes.
	  */
	 private List<Comment> list;
	 
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (view == null) {
			view =  inflater.inflate(R.layout.activity_shopuserdata_v2, null);
			ViewUtils.inject(this, view);
			initView();
		}
		return view;
	}
	private void initView() {
		list=new ArrayList<Comment>();
		// Filled before the adapter is built. tv_v1 is highlighted because the starting state
		// shows all comments.
		initlist();
		listAdapter = new ListAdapter(list);
		listview.setAdapter(listAdapter);
		listAdapter.notifyDataSetInvalidated();
		tv_v1.setBackgroundResource(R.drawable.edt_bg2);
	}
	
	/**
	 * Appends rather than replaces, so callers clear list first; a null or empty commentlist
	 * leaves it unchanged.
	 */
	public void initlist(){
		if (PersonalScoreActivity.commentlist!=null&&PersonalScoreActivity.commentlist.size()>0) {
			list.addAll(PersonalScoreActivity.commentlist);
		}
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
		if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
		super.onDestroy();
	}
	@Override
	@OnClick({R.id.tv_v2, R.id.tv_v3, R.id.tv_v4, R.id.tv_v1})
	public void onClick(View v) {
		if (v != null) {
			// Cleared up front so that initlist below reloads the full set instead of adding
			// duplicates on each tap.
			list.clear();
			switch (v.getId()) {
			case R.id.tv_v2:
				tv_v2.setBackgroundResource(R.drawable.edt_bg2);
				tv_v1.setBackgroundResource(R.drawable.edt_bg);
				tv_v3.setBackgroundResource(R.drawable.edt_bg);
				tv_v4.setBackgroundResource(R.drawable.edt_bg);
				if (list!=null) {
					initlist();
					// Iterates over a copy because removing from list while looping over it would
					// throw ConcurrentModificationException. For example, levels 0,1,0,2 leave the
					// two level-"0" comments.
					List<Comment> lista=new ArrayList<Comment>();
					lista.addAll(list);
					for(Comment c : lista){
						if (!c.getCommentLevel().equals("0")) {
							list.remove(c);
						}
					}
					listAdapter.notifyDataSetInvalidated();
				}
				break;
			case R.id.tv_v3:
				tv_v3.setBackgroundResource(R.drawable.edt_bg2);
				tv_v1.setBackgroundResource(R.drawable.edt_bg);
				tv_v2.setBackgroundResource(R.drawable.edt_bg);
				tv_v4.setBackgroundResource(R.drawable.edt_bg);
				if (list!=null) {
					initlist();
					List<Comment> listb=new ArrayList<Comment>();
					listb.addAll(list);
					for(Comment c : listb){
						if (!c.getCommentLevel().equals("1")) {
							list.remove(c);
						}
					}
					listAdapter.notifyDataSetInvalidated();
				}
				break;
			case R.id.tv_v1:
				tv_v1.setBackgroundResource(R.drawable.edt_bg2);
				tv_v2.setBackgroundResource(R.drawable.edt_bg);
				tv_v3.setBackgroundResource(R.drawable.edt_bg);
				tv_v4.setBackgroundResource(R.drawable.edt_bg);
				if (list!=null) {
					// No filter here, so the reloaded list shows all comments.
					initlist();
					listAdapter.notifyDataSetInvalidated();
				}
				break;
			case R.id.tv_v4:
				tv_v4.setBackgroundResource(R.drawable.edt_bg2);
				tv_v1.setBackgroundResource(R.drawable.edt_bg);
				tv_v2.setBackgroundResource(R.drawable.edt_bg);
				tv_v3.setBackgroundResource(R.drawable.edt_bg);
				if (list!=null) {
					initlist();
					List<Comment> listc=new ArrayList<Comment>();
					listc.addAll(list);
					for(Comment c : listc){
						if (!c.getCommentLevel().equals("2")) {
							list.remove(c);
						}
					}
					listAdapter.notifyDataSetInvalidated();
				}
			    break;
			default:
				break;
			}
		}
	}
	@Override
	protected String getFragmentName() {
		return "采购详情";
	}
	@Override
	protected void lazyLoad() {
	}
	
	// ListView的数据适配器
	class ListAdapter extends BaseAdapter {
		/**
		 * Holds the same List object as the fragment, so a clear or addAll done there shows up
		 * after a notify call.
		 */
		List<Comment> list;
		public ListAdapter(List<Comment> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int pos) {
			return list.get(pos);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are reused. A new row is inflated and its views cached in a ViewHolder only
			// when no convertView comes in; otherwise the tag supplies them.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_shopuserdata_listview_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
				viewHolder.tv_content=(TextView)convertView.findViewById(R.id.tv_content);
				viewHolder.tv_time=(TextView)convertView.findViewById(R.id.tv_time);
				viewHolder.imageView1=(ImageView)convertView.findViewById(R.id.imageView1);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// A null name, time or message is shown as empty text, so a reused row does not keep
			// old values.
			viewHolder.tv_name.setText(list.get(position).getFromUser()!=null?list.get(position).getFromUser().toString():"");
			viewHolder.tv_time.setText(list.get(position).getCreateTime()!=null?list.get(position).getCreateTime().toString():"");
			viewHolder.tv_content.setText(list.get(position).getMessage()!=null?list.get(position).getMessage().toString():"");
			
			// The default_image drawable is passed for both drawable arguments.
			ImageLoaders.loadImage(list.get(position).getFromUserPhoto(), viewHolder.imageView1, 
					R.drawable.default_image, R.drawable.default_image, null);
			return convertView;
		}
		public class ViewHolder {
			private TextView tv_name;
			private TextView tv_content;
			private TextView tv_time;
			private ImageView imageView1;
		}
	}
	/**
	 * Null or empty input is ignored and the current rows stay. If the adapter does not exist yet,
	 * it is created here and attached to listview.
	 */
	public void showData(List<Comment> lists) {
		if (lists != null && lists.size() > 0) {
			if (list != null) {
				list.clear();
			} else {
				list = new ArrayList<Comment>();
			}
			list.addAll(lists);
			if(listAdapter!=null){
				listAdapter.notifyDataSetChanged();
			}else{
				listAdapter = new ListAdapter(list);
				listview.setAdapter(listAdapter);
				listAdapter.notifyDataSetInvalidated();
			}
		}
	}
}
