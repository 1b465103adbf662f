/*
 * Feeds MessageUser records into activity_cookbook_gridview_item rows and writes only the title
 * into the name label. Taps on the heart icon are forwarded to the AdapterInterface with the row
 * position. Views are reused through a ViewHolder held in the view tag.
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
import com.meldarex.interfaces.AdapterInterface;
import com.meldarex.model.MessageUser;

import java.util.List;

public class SpecialCookBookAdapter extends BaseAdapter {
	private Context context;
	private List<MessageUser> list;
	
	/**
	 * Called from the heart listener, so it must be non-null whenever a tap occurs.
	 */
	AdapterInterface  adapterInterface=null;

	public  SpecialCookBookAdapter(Context context, List<MessageUser> list,AdapterInterface adapterInterface) {
		this.context = context;
		this.list = list;
		this.adapterInterface = adapterInterface;
		}

	@Override
	public int getCount() {
		// list must be non-null, and getView also reads it without any guard.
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
			// Inflated with a null root, so the item's layout_ attributes are not resolved against
			// the grid.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_cookbook_gridview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.cook_name = (TextView) convertView.findViewById(R.id.cook_name);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.imageView1);
			viewHolder.image_collectioin = (ImageView) convertView.findViewById(R.id.image_collectioin);
			viewHolder.cookbook_bg = (RelativeLayout) convertView.findViewById(R.id.cookbook_bg);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		/*3.设置控件所需要展示的数据*/
	
			viewHolder.cook_name.setText(list.get(position).getTitle());
		
           // position is final so the anonymous listener can capture it, and resetting the
           // listener on every bind keeps recycled views tied to their current row.
           viewHolder.image_collectioin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					adapterInterface.onCk(position, v.getId());
			}
		});
		
		return convertView;
	}

	public class ViewHolder {
		private TextView cook_name;
		private ImageView img;
		private ImageView image_collectioin;
		private RelativeLayout cookbook_bg;
	}

	
}
