/* Stand-in for the Baidu map SDK's SDKInitializer (outside map service, not served): nothing to initialize. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private SDKInitializer() {
	}

	public static void initialize(Context context) {
	}
}
