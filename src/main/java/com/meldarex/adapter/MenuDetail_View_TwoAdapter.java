/*
 * Shows Bidder entries in menu_gridview_two_item rows: a display name, a bid amount, a photo
 * loaded through ImageLoaders, and a background image whose visibility marks a winning bid. The
 * list can be swapped through setList, which also asks the attached view to redraw. Rows are
 * recycled through a ViewHolder stored in the view tag.
 */
package com.meldarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldarex.app.R;
import com.meldarex.imageloader.ImageLoaders;
import com.meldarex.model.Bidder;

import java.util.List;

public class MenuDetail_View_TwoAdapter extends BaseAdapter {
	
	private Context mContext = null;
	private List<Bidder> list;
	private int mRightWidth = 0;
	
	private IOnItemRightClickListener mListener = null;

	public MenuDetail_View_TwoAdapter(Context ctx, int rightWidth, IOnItemRightClickListener l,List<Bidder> list) {
		mContext = ctx;
		mRightWidth = rightWidth;
		mListener = l;
		this.list = list;
	}
	
	/**
	 * This constructor leaves mRightWidth at 0 and mListener null.
	 */
	public MenuDetail_View_TwoAdapter(Context context,List<Bidder> list) {
		this.mContext = context;
		this.list = list;
	}

	/* 设置数据，更新数据 */
	public void setList(List<Bidder> list) {
		this.list = list;
		// Without this call the attached view would keep drawing from the old count and items.
		notifyDataSetChanged();
	}

	public int getCount() {

		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder item;
		if (convertView == null) {
			// Inflating against parent with attachToRoot false keeps the item's layout params
			// without adding it to parent, leaving the adapter view to add it.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.menu_gridview_two_item, parent, false);
			item = new ViewHolder();
			item.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			item.tv_bidamount = (TextView) convertView.findViewById(R.id.tv_bidamount);
			item.msg_img = (ImageView)convertView.findViewById(R.id.imageView1);
			item.imageView_bg = (ImageView)convertView.findViewById(R.id.imageView_bg);
			convertView.setTag(item);

		} else {
			item = (ViewHolder) convertView.getTag();
		}

		if(list!=null&&list.size()>0)
		{
			// getIsBid must be non-null; only the exact string "1" shows imageView_bg, and
			// anything else hides it with GONE.
			if(list.get(position).getIsBid().equals("1"))
			{
				item.imageView_bg.setVisibility(View.VISIBLE);
			}else
			{
				item.imageView_bg.setVisibility(View.GONE);
			}
			// A null bid amount shows as empty text.
			item.tv_bidamount.setText(list.get(position).getBidAmount()!=null?list.get(position).getBidAmount().toString():"");//报价
			// The name falls back from the business alias to the nickname, and when both are null
			// or empty tv_name is cleared.
			if(list.get(position).getBusinessAliasName()!=null&&!list.get(position).getBusinessAliasName().equals(""))
			{
				item.tv_name.setText(list.get(position).getBusinessAliasName().toString());
			}else if(list.get(position).getNikeName()!=null&&!list.get(position).getNikeName().equals(""))
			{
				item.tv_name.setText(list.get(position).getNikeName().toString());//昵称
			}else
			{
				item.tv_name.setText("");
			}
			//图片网络请求加载
			ImageLoaders.loadImage(list.get(position).getPhoto(), item.msg_img, R.drawable.ic_launcher, R.drawable.ic_launcher,null);
		}

		 

		return convertView;
	}

	private class ViewHolder {
		public TextView tv_name;
		public TextView tv_bidamount;
		public ImageView msg_img;
		public ImageView imageView_bg;//是中标的背景
	}
	
	/**
	 * Callback that receives the tapped view and its row position.
	 */
	public interface IOnItemRightClickListener {
		void onRightClick(View v, int position);
	}

}
