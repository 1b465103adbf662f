/*
 * Entry point for network pictures: init (run by the application) sets up the image loader
 * library, and loadImage shows a URL in an ImageView, cached in memory and on disk, with a picture
 * for loading or an empty URL and another for a failed load.
 */
package com.meldarex.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoaders {

	/**
	 * 初始化图片加载器，在Application中调用一次
	 */
	public static void init(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 加载网络图片
	 *
	 * @param url 图片地址，null或空时显示defaultRes
	 * @param view 显示图片的控件
	 * @param defaultRes 加载中及地址为空时的图片
	 * @param failRes 加载失败时的图片
	 * @param listener 加载过程监听，可为null
	 */
	public static void loadImage(String url, ImageView view, int defaultRes, int failRes,
			ImageLoadingListener listener) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultRes)
				.showImageForEmptyUri(defaultRes)
				.showImageOnFail(failRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		ImageLoader.getInstance().displayImage(url, view, options, listener);
	}
}
