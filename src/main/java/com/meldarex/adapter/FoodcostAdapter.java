/*
 * Lists the entries of the food-expense account in item_foodcost rows: what each was for, its
 * time and its amount. The owner changes the shared list and then calls notifyDataSetChanged.
 */
package com.meldarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldarex.app.R;
import com.meldarex.model.Cost;

import java.util.List;

public class FoodcostAdapter extends BaseAdapter {
	private Context context;
	private List<Cost> list;

	public FoodcostAdapter(Context context, List<Cost> list) {
		this.context = context;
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
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_foodcost, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Cost cost = list.get(position);
		// Every text is set on each bind, so a recycled row keeps nothing of the last one.
		viewHolder.tv_title.setText(cost.getTitle() != null ? cost.getTitle() : "");
		viewHolder.tv_time.setText(cost.getCreateTime() != null ? cost.getCreateTime() : "");
		viewHolder.tv_amount.setText(cost.getAmount() != null ? cost.getAmount() + "元" : "");
		return convertView;
	}

	public class ViewHolder {
		private TextView tv_title;
		private TextView tv_time;
		private TextView tv_amount;
	}
}
