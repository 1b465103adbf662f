/*
 * Lists Setoutplan records in activity_setoutplan_listview_item rows, showing the plan name and a
 * summary line built from comma-separated type names and material counts. Each row's delete icon
 * sends the plan's own id, not its position, to the AdapterInterface. Views are reused through a
 * ViewHolder stored in the tag.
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
import com.meldarex.interfaces.AdapterInterface;
import com.meldarex.model.Setoutplan;

import java.util.List;

public class SetoutplanAdapter  extends BaseAdapter {
	private Context context;
	private List<Setoutplan> list;
	/**
	 * Receives delete taps, so it must be non-null before any tap arrives.
	 */
	private AdapterInterface anterface;
	
	public  SetoutplanAdapter(Context context, List<Setoutplan> list,AdapterInterface anterface) {
		this.context = context;
		this.list = list;
		this.anterface = anterface;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		/*1.在构造函数中将Context和数据传递进来，另外自定义一个Holder内部类，用于对控件的实例进行缓存*/
		/*2.根据当前的位置参数position重用convertView,所有的步骤都与1一致，即首先判断convertView是否为空,如果为空，就创建一个view,并通过holder的实例缓存该view, 		* 如果不为空，就通过tag,找到它相对应的holder*/
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_setoutplan_listview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_xm  = (TextView) convertView.findViewById(R.id.tv_xm);
			viewHolder.tv_v1 = (TextView) convertView.findViewById(R.id.tv_v1);
			viewHolder.image_delete = (ImageView)convertView.findViewById(R.id.image_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		/*3.设置控件所需要展示的数据*/
		if(list!=null&&list.size()>0)
		{
			// A null or empty plan name shows as empty text.
			viewHolder.title.setText((list.get(position).getPlanName()!=null&&!list.get(position).getPlanName().toString().equals(""))?list.get(position).getPlanName().toString():"");
			String[]  strCount=null;
			// strCount stays null when getMaterialCount is null or empty, which skips the summary
			// loop below.
			if(list.get(position).getMaterialCount()!=null&&!list.get(position).getMaterialCount().toString().equals(""))
			{
				strCount=list.get(position).getMaterialCount().toString().split(",");
			}
			final int positions=position;
            //删除接口的实现
			viewHolder.image_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The list is read at the moment of the tap, and getId is turned into an
					// Integer, so the callback receives the plan id rather than the row position.
					anterface.onCk(Integer.valueOf(list.get(positions).getId()), v.getId());
					
				}
			});
			String[]  strname=null;
			if(list.get(position).getTypeName()!=null&&!list.get(position).getTypeName().toString().equals(""))
			{
				strname=list.get(position).getTypeName().toString().split(",");
			}
			String tvname="";
			// Both split arrays are required; if either one is missing, the summary line is blank.
			if(strCount!=null&&strname!=null)
			{
				// Each pass appends to tvname, so after the loop it holds every pair: for type
				// names "A,B" and counts "2,5" it ends as "A2项" and "B5项", each followed by six spaces.
				for(int i=0;i<strCount.length&&i<strname.length;i++)
				{
					tvname+=strname[i]+strCount[i]+"项"+"      ";
				}
			}
			// Set on every bind, so a row with no counts clears any text a recycled view still
			// carries.
			viewHolder.tv_v1.setText(tvname);
		}
		
		return convertView;
	}

	public class ViewHolder {
		private TextView title;
		private TextView tv_xm;
		private TextView tv_v1;
	   public ImageView image_delete;
	}

}
