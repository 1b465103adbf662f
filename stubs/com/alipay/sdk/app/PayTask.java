/*
 * Stand-in for the Alipay SDK's PayTask (outside payment service, not served): pay always answers
 * that the user cancelled (resultStatus 6001), so nothing is ever paid. Tests change the answer
 * with a Robolectric shadow of pay.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/** The result string in "key={value};" form: always unpaid, cancelled. */
	public String pay(String orderInfo, boolean showLoading) {
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
