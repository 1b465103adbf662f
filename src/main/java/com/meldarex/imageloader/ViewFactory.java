/*
 * Makes the page views of the picture carousel: an ImageView that fills its page (centre crop)
 * with a network picture loaded through ImageLoaders.
 */
package com.meldarex.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.meldarex.app.R;

public class ViewFactory {

	/**
	 * 获取加载了网络图片的ImageView
	 */
	public static ImageView getImageView(Context context, String url) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoaders.loadImage(url, imageView, R.drawable.default_image, R.drawable.default_image, null);
		return imageView;
	}
}
