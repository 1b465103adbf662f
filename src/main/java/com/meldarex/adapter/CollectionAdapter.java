/*
 * Shows the liked shops in item_collection cells: photo, name and rating. The owner opens a shop
 * from its own item click listener.
 */
package com.meldarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.meldarex.app.R;
import com.meldarex.imageloader.ImageLoaders;
import com.meldarex.model.Receiver;

import java.util.List;

public class CollectionAdapter extends BaseAdapter {
	private Context context;
	private List<Receiver> list;

	public CollectionAdapter(Context context, List<Receiver> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The owner may hand over a null list when the reply has none.
		return list != null ? list.size() : 0;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_collection, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.ratingbar = (RatingBar) convertView.findViewById(R.id.item_adapter_small_ratingbar);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Receiver receiver = list.get(position);
		viewHolder.tv_name.setText(receiver.getNikeName() != null ? receiver.getNikeName() : "");
		// A missing or unreadable score shows no stars.
		float score = 0;
		try {
			score = Float.valueOf(receiver.getCommentScore());
		} catch (Exception e) {
		}
		viewHolder.ratingbar.setRating(score);
		ImageLoaders.loadImage(receiver.getPhoto(), viewHolder.imageView1, R.drawable.default_image,
				R.drawable.default_image, null);
		return convertView;
	}

	public class ViewHolder {
		private ImageView imageView1;
		private TextView tv_name;
		private RatingBar ratingbar;
	}
}
