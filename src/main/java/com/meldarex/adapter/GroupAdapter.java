/*
 * Lists plain text choices, one item_group row each; used by the sort menu popups, whose owners
 * handle the item clicks themselves.
 */
package com.meldarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldarex.app.R;

import java.util.List;

/**
 * Keeps the caller's list itself, so changes the owner makes to it show after
 * notifyDataSetChanged.
 */
public class GroupAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;

	public GroupAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must not be null; its size is the row count.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A row is inflated only when none is offered for reuse; the holder kept as its tag spares
		// the findViewById lookup on each rebind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_group, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tv_group = (TextView) convertView.findViewById(R.id.tv_group);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The text is set on every bind, so a recycled row never keeps an old choice.
		viewHolder.tv_group.setText(list.get(position));
		return convertView;
	}

	public class ViewHolder {
		private TextView tv_group;
	}
}
