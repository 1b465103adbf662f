/*
 * Shares the app through the system share chooser: the title goes as the subject, the text and
 * the link as plain text.
 */
package com.meldarex.shareSDK;

import android.content.Context;
import android.content.Intent;

import com.meldarex.application.MeldarexApplication;

public class ShowShare {

	/**
	 * 在Application中调用一次; the system chooser needs no setup.
	 */
	public static void init(MeldarexApplication app) {
	}

	/**
	 * 打开分享
	 *
	 * @param context 发起分享的界面
	 * @param title 标题
	 * @param text 内容
	 * @param imageUrl 图片地址；纯文本分享不带图片，不使用
	 * @param url 链接，附在内容之后
	 * @param platform 指定平台；系统分享由用户选择，不使用(传null)
	 * @param silent 是否直接分享不显示编辑页；系统分享总会显示选择框，不使用
	 */
	public static void showShare(Context context, String title, String text, String imageUrl,
			String url, String platform, boolean silent) {
		StringBuilder content = new StringBuilder();
		if (text != null) {
			content.append(text);
		}
		if (url != null && url.length() > 0) {
			if (content.length() > 0) {
				content.append("\n");
			}
			content.append(url);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, content.toString());
		context.startActivity(Intent.createChooser(intent, "分享到"));
	}
}
