/*
 * The goods search category menu: FoodMenu groups in item_menu_group rows and their FoodMenuChild
 * sub-categories in item_menu_child rows, by name. One group, or one child, is marked as chosen
 * through setSelectedItem and shown in the app's green; the owner calls notifyDataSetChanged after
 * it. Groups without children (the fixed entries) never expand.
 */
package com.meldarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.meldarex.app.R;
import com.meldarex.model.FoodMenu;
import com.meldarex.model.FoodMenuChild;

import java.util.List;

public class ExpandableListViewAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<FoodMenu> list;
	/**
	 * The chosen group, and the chosen child in it, or -1 when a group itself is chosen.
	 */
	private int selectedGroup = -1;
	private int selectedChild = -1;

	public ExpandableListViewAdapter(Context context, List<FoodMenu> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Marks a group itself as chosen.
	 */
	public void setSelectedItem(int groupPosition) {
		selectedGroup = groupPosition;
		selectedChild = -1;
	}

	/**
	 * Marks one child of a group as chosen.
	 */
	public void setSelectedItem(int groupPosition, int childPosition) {
		selectedGroup = groupPosition;
		selectedChild = childPosition;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<FoodMenuChild> children = list.get(groupPosition).getChildren();
		return children != null ? children.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getChildren().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_menu_group, parent, false);
			holder = new GroupHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_group_name);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		String name = list.get(groupPosition).getTypeName();
		holder.tv_name.setText(name != null ? name : "");
		boolean chosen = groupPosition == selectedGroup && selectedChild == -1;
		holder.tv_name.setTextColor(context.getResources().getColor(
				chosen ? R.color.public_colors : R.color.public_colors_tv_v4));
		convertView.setBackgroundResource(chosen ? R.color.public_colors_bg_v1 : R.color.white);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ChildHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_menu_child, parent, false);
			holder = new ChildHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_child_name);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		FoodMenuChild child = list.get(groupPosition).getChildren().get(childPosition);
		holder.tv_name.setText(child.getTypeName() != null ? child.getTypeName() : "");
		boolean chosen = groupPosition == selectedGroup && childPosition == selectedChild;
		holder.tv_name.setTextColor(context.getResources().getColor(
				chosen ? R.color.public_colors : R.color.public_colors_tv_v3));
		return convertView;
	}

	/**
	 * Children must be selectable, or the list never reports child clicks.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public class GroupHolder {
		private TextView tv_name;
	}

	public class ChildHolder {
		private TextView tv_name;
	}
}
