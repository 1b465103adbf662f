/*
 * Decodes a picture file from local storage at a reduced size, so that it roughly fits the given
 * width and height, before it is shown or saved.
 */
package com.meldarex.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class LocalImageManager {

	/**
	 * 按比例压缩读取本地图片
	 *
	 * @param path 图片文件路径
	 * @param width 目标宽度(像素)
	 * @param height 目标高度(像素)
	 * @return 缩小后的图片，文件无法解码时为null
	 */
	public static Bitmap getimage(String path, float width, float height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the picture's size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		if (options.outWidth > 0 && options.outHeight > 0 && width > 0 && height > 0) {
			// The decoder only uses powers of two, so the next one up keeps the result in bounds.
			float ratio = Math.max(options.outWidth / width, options.outHeight / height);
			while (sample < ratio) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
