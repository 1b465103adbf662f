/*
 * Starts the camera or the gallery for a picture. takePhoto has the camera write a new JPEG under
 * Constant.FilePath.PICTURE_CACHE_DIR and returns that file's Uri, which the caller keeps, because
 * the camera's result carries no Uri. photoBook returns null: the gallery's result Intent carries
 * the picked picture's Uri (data.getData()).
 */
package com.meldarex.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LocalPicture {

	/**
	 * 拍照: the result comes back to activity.onActivityResult with requestCode.
	 */
	public static Uri takePhoto(Activity activity, int requestCode) {
		File dir = new File(Constant.FilePath.PICTURE_CACHE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
		Uri uri = Uri.fromFile(new File(dir, name));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		activity.startActivityForResult(intent, requestCode);
		return uri;
	}

	/**
	 * 相册: the result Intent's data is the picked picture's Uri.
	 */
	public static Uri photoBook(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, requestCode);
		return null;
	}
}
