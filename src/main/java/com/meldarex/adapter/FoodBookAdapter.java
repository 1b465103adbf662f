/*
 * Binds CookBook records to rows of activity_cookbook_gridview_item, showing a menu name, three
 * counters, a heart icon and a photo loaded through ImageLoaders, with no background theming. Row
 * views are reused through a ViewHolder kept in the view tag, and each bind rewrites every field
 * so nothing from a previous row remains visible. Heart taps are forwarded to the AdapterInterface
 * with the row position.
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

public class FoodBookAdapter extends BaseAdapter {
	private Context context;
	private List<CookBook> list;
	
	/**
	 * Called on every heart tap, so it must be set before any tap arrives.
	 */
	AdapterInterface  adapterInterface=null;

	public  FoodBookAdapter(Context context, List<CookBook> list,AdapterInterface adapterInterface) {
		this.context = context;
		this.list = list;
		this.adapterInterface = adapterInterface;
		}

	@Override
	public int getCount() {
		// list must be non-null from construction on, and nothing in this adapter guards it.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		/*1.在构造函数中将Context和数据传递进来，另外自定义一个Holder内部类，用于对控件的实例进行缓存*/
		/*2.根据当前的位置参数position重用convertView,所有的步骤都与1一致，即首先判断convertView是否为空,如果为空，就创建一个view,并通过holder的实例缓存该view, 		* 如果不为空，就通过tag,找到它相对应的holder*/
		ViewHolder viewHolder;
		if (convertView == null) {
			// Passing a null root means the parent's layout params are not applied to the inflated
			// root.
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
	
			viewHolder.cook_name.setText(list.get(position).getMenuName()!=null&&!list.get(position).getMenuName().toString().equals("")?list.get(position).getMenuName().toString():"");
			
			viewHolder.tv_v1.setText(list.get(position).getView());
			viewHolder.tv_v2.setText(list.get(position).getLove());
			viewHolder.tv_v3.setText(list.get(position).getBuy());
			final int id=position;
			
			// Only a getLikemenu value of "0" gives dinner_heart; every other value, including
			// null and empty, gives hreat_lock.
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
		
           // id is a copy of position that the listener captures, and setting a new listener on
           // every bind keeps recycled views pointing at their current row.
           viewHolder.image_collectioin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				adapterInterface.onCk(id, v.getId());
				
			}
		});
          //圖片網路請求加載
			ImageLoaders.loadImage(list.get(position).getPhoto(), viewHolder.img, R.drawable.default_image, R.drawable.default_image,null);
		
		return convertView;
	}

	public class ViewHolder {
		private TextView cook_name;
		private TextView tv_v1;
		private TextView tv_v2;
		private TextView tv_v3;
		private ImageView img;
		public  ImageView image_collectioin;
	}

}
