/*
 * A paid Alipay, for tests: a Robolectric shadow of the Alipay stand-in's PayTask. Its pay does
 * what Alipay does with an order it gets paid: the pay order is paid on the stand-in that the
 * tests start (in this process, as no route of the stand-in takes a payment), and the app is
 * answered paid (resultStatus 9000). A test turns it on with
 * @Config(shadows = PaidAlipay.class, instrumentedPackages = "com.alipay").
 */
package com.meldarex.order;

import static org.junit.Assert.assertTrue;

import com.alipay.sdk.app.PayTask;
import com.meldarex.AppTest;
import com.meldarex.standin.OrderApi;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PayTask.class)
public class PaidAlipay {

	@Implementation
	protected String pay(String orderInfo, boolean showLoading) {
		report(orderInfo);
		return "resultStatus={9000};memo={};result={" + orderInfo + "}";
	}

	/** The order (the string the app's server made for PayTask) is paid on the tests' stand-in. */
	static void report(String orderInfo) {
		Map<String, String> order = new HashMap<String, String>();
		Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(orderInfo);
		while (m.find()) {
			order.put(m.group(1), m.group(2));
		}
		assertTrue(orderInfo, OrderApi.paid(AppTest.store(), order.get("out_trade_no"), Double.parseDouble(order.get("total_fee"))));
	}
}
