/*
 * Stand-in for the QQ SDK's Tencent (outside sign-in service, not served): there is no QQ here, so
 * login answers cancel (listener.onCancel() on the main thread).
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

public class Tencent {

	private final QQToken qqToken = new QQToken();

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/** Answers cancel, posted to the main thread. */
	public void login(Activity activity, String scope, final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onCancel();
			}
		});
	}

	/** Accepted and dropped: nothing is signed in. */
	public void setAccessToken(String accessToken, String expiresIn) {
	}

	/** Accepted and dropped: nothing is signed in. */
	public void setOpenId(String openId) {
	}

	public QQToken getQQToken() {
		return qqToken;
	}

	/** No QQ activity ever answers, so there is no result to hand on. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}
}
