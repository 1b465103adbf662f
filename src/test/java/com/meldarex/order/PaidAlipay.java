/*
 * A paid Alipay, for tests: a Robolectric shadow of the Alipay stand-in's PayTask. Its pay does
 * what Alipay does with an order it gets paid: Alipay's server reports the payment at the order's
 * notify_url, and the app is answered paid (resultStatus 9000). A test turns it on with
 * @Config(shadows = PaidAlipay.class, instrumentedPackages = "com.alipay").
 */
package com.meldarex.order;

import static org.junit.Assert.assertTrue;

import com.alipay.sdk.app.PayTask;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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

	/** Alipay's server reports the order (the string the app's server made for PayTask) paid. */
	static void report(String orderInfo) {
		Map<String, String> order = new HashMap<String, String>();
		Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(orderInfo);
		while (m.find()) {
			order.put(m.group(1), m.group(2));
		}
		String form = "params%5B%27out_trade_no%27%5D=" + order.get("out_trade_no")
				+ "&params%5B%27trade_status%27%5D=TRADE_SUCCESS&params%5B%27total_fee%27%5D=" + order.get("total_fee");
		try {
			HttpURLConnection http = (HttpURLConnection) new URL(order.get("notify_url")).openConnection();
			http.setDoOutput(true);
			try (OutputStream out = http.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = http.getInputStream()) {
				String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				assertTrue(reply, reply.contains("\"code\":1"));
			}
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}
}
