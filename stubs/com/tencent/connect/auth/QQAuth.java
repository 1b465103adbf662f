/* Stand-in for the QQ SDK's QQAuth (outside sign-in service, not served): created and kept by the app, nothing more. */
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {

	private QQAuth() {
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}
}
