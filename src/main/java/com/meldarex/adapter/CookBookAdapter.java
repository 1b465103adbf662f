/*
 * Binds CookBook records to rows inflated from activity_cookbook_gridview_item. Each row shows a
 * menu name, three counters, a heart icon and a photo fetched through ImageLoaders, and the menu
 * string given at construction picks the row background. The ViewHolder is stored as the row's tag
 * on first inflation and read back when a view is recycled, so every bind has to reset any state
 * an earlier row could have left. Taps on the heart go to the supplied AdapterInterface along with
 * the row position.
 */
package com.meldarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldarex.app.R;
import com.meldarex.imageloader.ImageLoaders;
import com.meldarex.interfaces.AdapterInterface;
import com.meldarex.model.CookBook;

import java.util.List;

public class CookBookAdapter extends BaseAdapter {
	private Context context;
	private List<CookBook> list;
	
	/**
	 * Receives heart taps from getView and is called without a null check, so it must be non-null
	 * by the time a heart is tapped.
	 */
	AdapterInterface  adapterInterface=null;
	
	/**
	 * Selects the row theme: "0" to "3" and "collection" each map to their own background, any
	 * other non-empty value keeps sreach_item_bg, and null or empty leaves the background
	 * untouched.
	 */
	private String  menu;

	public  CookBookAdapter(Context context, List<CookBook> list,AdapterInterface adapterInterface,String menu) {
		this.context = context;
		this.list = list;
		this.adapterInterface = adapterInterface;
		this.menu=menu;
		}

	@Override
	public int getCount() {
		// The list must be non-null from construction on, because the count is read straight from
		// it.
		return list.size();
		}

	@Override
	public Object getItem(int position) {
		return list.get(position);
		}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an item's id changes when the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		/*1.在构造函数中将Context和数据传递进来，另外自定义一个Holder内部类，用于对控件的实例进行缓存*/
		/*2.根据当前的位置参数position重用convertView,所有的步骤都与1一致，即首先判断convertView是否为空,如果为空，就创建一个view,并通过holder的实例缓存该view, 		* 如果不为空，就通过tag,找到它相对应的holder*/
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflating with a null root means the item layout's own layout_ attributes are not
			// applied against the parent.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_cookbook_gridview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.cook_name = (TextView) convertView.findViewById(R.id.cook_name);
			viewHolder.tv_v1 = (TextView) convertView.findViewById(R.id.tv_v1);
			viewHolder.tv_v2 = (TextView) convertView.findViewById(R.id.tv_v2);
			viewHolder.tv_v3 = (TextView) convertView.findViewById(R.id.tv_v3);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.imageView1);
			viewHolder.image_collectioin = (ImageView) convertView.findViewById(R.id.image_collectioin);
			viewHolder.cookbook_bg = (RelativeLayout) convertView.findViewById(R.id.cookbook_bg);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		/*3.设置控件所需要展示的数据*/
		if(list!=null&&list.size()>0)
		{
			viewHolder.cook_name.setText(list.get(position).getMenuName());
			// Without a menu value the background is never set, so a recycled row keeps whatever
			// background it was given before.
			if(menu!=null&&!menu.equals(""))
			{
				int bg_brid=R.drawable.sreach_item_bg;
				int src=R.drawable.lunch_heart;
				if(menu.equals("0")){bg_brid=R.drawable.cookbook_item_bg_v1;src=R.drawable.breakfast_hreat;}
				else if(menu.equals("1")) {bg_brid=R.drawable.cookbook_item_bg_v2;src=R.drawable.lunch_heart;}
				else if(menu.equals("2")) {bg_brid=R.drawable.cookbook_item_bg_v3;src=R.drawable.dinner_heart;}
				else if(menu.equals("3")) {bg_brid=R.drawable.cookbook_item_bg_v4;src=R.drawable.supper_heart;}
				else if(menu.equals("collection")) {bg_brid=R.drawable.sreach_item_bg;src=R.drawable.hreat_lock;}
				viewHolder.image_collectioin.setImageResource(src);
				viewHolder.cookbook_bg.setBackgroundResource(bg_brid);
			}
			viewHolder.tv_v1.setText(list.get(position).getView());
			viewHolder.tv_v2.setText(list.get(position).getLove());
			viewHolder.tv_v3.setText(list.get(position).getBuy());
			final int positions=position;
			
			// The heart follows getLikemenu: only the string "0" shows dinner_heart, and any other
			// value, null or empty shows hreat_lock.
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
		
            // The listener is replaced on every bind, so a recycled view reports its current
            // position rather than the one it was first built for.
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
		private RelativeLayout cookbook_bg;
	}

	
}
