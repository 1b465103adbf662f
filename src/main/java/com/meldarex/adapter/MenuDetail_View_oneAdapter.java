/*
 * Shows Food entries in menu_gridview_one_item rows with the material name, price, a count and a
 * photo loaded through ImageLoaders. The layout's delete icon is hidden on every bind, so items
 * are display-only here. Row views are reused through a ViewHolder kept as the view tag.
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
import com.meldarex.interfaces.IOnItemRightClickListener;
import com.meldarex.model.Food;

import java.util.List;

public class MenuDetail_View_oneAdapter extends BaseAdapter {
	
	private Context mContext = null;
	private List<Food> list;
    private IOnItemRightClickListener mListener = null;
	
	public MenuDetail_View_oneAdapter(Context context,List<Food> list,IOnItemRightClickListener mListener) {
		this.mContext = context;
		this.list = list;
		this.mListener = mListener;
	}

	public int getCount() {
		// list must be non-null, because the count is read from it directly.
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.menu_gridview_one_item, parent, false);
			item = new ViewHolder();
			item.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			item.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			item.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
			item.imageView1 = (ImageView)convertView.findViewById(R.id.imageView1);
			item.image_delete = (ImageView)convertView.findViewById(R.id.image_delete);
			convertView.setTag(item);

		} else {
			item = (ViewHolder) convertView.getTag();
		}
		if(list!=null&&list.size()>0)
		{
			// Hidden on every bind, so a recycled row can never show the delete icon.
			item.image_delete.setVisibility(View.GONE);
			// A null name or price shows as empty text.
			item.tv_name.setText(list.get(position).getMaterialName()!=null?list.get(position).getMaterialName().toString():"");
			item.tv_price.setText(list.get(position).getPrice()!=null?list.get(position).getPrice().toString():"");
			// The count is prefixed with "*": a count of 3 shows "*3", and a null count shows
			// "*0".
			item.tv_number.setText(list.get(position).getCount()!=null?"*"+list.get(position).getCount().toString():"*0");
			//图片网络请求加载
			ImageLoaders.loadImage(list.get(position).getPhoto(), item.imageView1, R.drawable.default_image, R.drawable.default_image,null);
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView tv_name;
		public TextView tv_price;
		public TextView tv_number;
		public ImageView imageView1;
		public ImageView image_delete;
	}
}
