/*
 * Shows short toasts for an activity.
 */
package com.meldarex.util;

import android.app.Activity;
import android.widget.Toast;

public class ToastManager {

	public static void showShortToast(Activity activity, String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}
}
