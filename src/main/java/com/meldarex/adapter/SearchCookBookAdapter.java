/*
 * Binds CookBook search results to activity_cookbook_gridview_item rows, showing the menu name,
 * three counters, a heart icon and a photo from ImageLoaders. No background is changed in this
 * adapter. Views are reused through a ViewHolder kept in the tag, and every bind rewrites each
 * field. Heart taps call the AdapterInterface with the row position and the id of the clicked
 * view.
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
import com.meldarex.interfaces.AdapterInterface;
import com.meldarex.model.CookBook;

import java.util.List;

public class SearchCookBookAdapter extends BaseAdapter {
	private Context context;
	private List<CookBook> list;
	
	/**
	 * Must be non-null when a heart is tapped, because the listener calls it directly.
	 */
	AdapterInterface  adapterInterface=null;
	
	private String  menu;

	public  SearchCookBookAdapter(Context context, List<CookBook> list,AdapterInterface adapterInterface,String menu) {
		this.context = context;
		this.list = list;
		this.adapterInterface = adapterInterface;
		this.menu=menu;
		}

	@Override
	public int getCount() {
		// Throws if list is null; the null check inside getView does not cover this call.
		return list.size();
		}

	@Override
	public Object getItem(int position) {
		return list.get(position);
		}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		/*1.在构造函数中将Context和数据传递进来，另外自定义一个Holder内部类，用于对控件的实例进行缓存*/
		/*2.根据当前的位置参数position重用convertView,所有的步骤都与1一致，即首先判断convertView是否为空,如果为空，就创建一个view,并通过holder的实例缓存该view, 		* 如果不为空，就通过tag,找到它相对应的holder*/
		ViewHolder viewHolder;
		if (convertView == null) {
			// A null root means the item layout's layout_ attributes are not applied against the
			// parent.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_cookbook_gridview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.cook_name = (TextView) convertView.findViewById(R.id.cook_name);
			viewHolder.tv_v1 = (TextView) convertView.findViewById(R.id.tv_v1);
			viewHolder.tv_v2 = (TextView) convertView.findViewById(R.id.tv_v2);
			viewHolder.tv_v3 = (TextView) convertView.findViewById(R.id.tv_v3);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.imageView1);
			viewHolder.image_collectioin = (ImageView) convertView.findViewById(R.id.image_collectioin);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		/*3.设置控件所需要展示的数据*/
		if(list!=null&&list.size()>0)
		{
			viewHolder.tv_v1.setText(list.get(position).getView());
			viewHolder.tv_v2.setText(list.get(position).getLove());
			viewHolder.tv_v3.setText(list.get(position).getBuy());
			viewHolder.cook_name.setText(list.get(position).getMenuName());
			final int positions=position;
			
			// Only "0" from getLikemenu shows dinner_heart; null, empty and every other value show
			// hreat_lock, which also replaces any icon left on a recycled row.
			if(list.get(position).getLikemenu()!=null&&!list.get(position).getLikemenu().toString().equals(""))
			{
				if(list.get(position).getLikemenu().toString().equals("0"))
				{
					viewHolder.image_collectioin.setImageResource(R.drawable.dinner_heart);
				}else{
					viewHolder.image_collectioin.setImageResource(R.drawable.hreat_lock);
				}
				
			}else
			{
				viewHolder.image_collectioin.setImageResource(R.drawable.hreat_lock);
			}
		
            // A fresh listener is attached on every bind, and positions captures this row's
            // position so a recycled view does not report an earlier row.
            viewHolder.image_collectioin.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					adapterInterface.onCk(positions, v.getId());	
				}
			});
          //圖片網路請求加載
			ImageLoaders.loadImage(list.get(position).getPhoto(), viewHolder.img, R.drawable.default_image, R.drawable.default_image,null);
		}
		return convertView;
	}

	public class ViewHolder {
		private TextView cook_name;
		private TextView tv_v1;
		private TextView tv_v2;
		private TextView tv_v3;
		private ImageView img;
		private ImageView image_collectioin;
	}

}
