/*
 * Base of the order tests: the buyer of the plan tests, whose plan to buy cabbage (2 × 3.5) and
 * pork (1 × 16) becomes a 23.00 order; sellers to bid on it; and calls to the stand-in for the
 * steps that earlier visits took, each as the app sends it (or the paid Alipay pays it).
 */
package com.meldarex.order;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.gson.JsonObject;
import com.meldarex.activity.buy.OrderDetailActivity;
import com.meldarex.app.R;
import com.meldarex.plan.PlanTest;

public abstract class OrderTest extends PlanTest {

	protected static final String PAY = "cook/p_payorder/p_payorder_";

	/** A seller in Hangzhou, as a fixture: an account made a seller through the store. */
	protected JsonObject seller(String name) {
		JsonObject s = account("123456");
		s.addProperty("userType", "1");
		s.addProperty("nikeName", name);
		s.addProperty("businessAliasName", name + "菜店");
		s.addProperty("market", "翠苑菜市场");
		s.addProperty("province", "33");
		s.addProperty("city", "3301");
		s.addProperty("district", "330106");
		s.addProperty("address", "文二路2号");
		return s;
	}

	/** The view of the screen's fragment of this type. */
	protected static View page(FragmentActivity a, Class<? extends Fragment> type) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	protected static String id(JsonObject account) {
		return account.get("id").getAsString();
	}

	/** A call as another account's app sends it. */
	protected JsonObject as(JsonObject who, String path, String... params) {
		JsonObject me = buyer;
		buyer = who;
		try {
			return call(path, params);
		} finally {
			buyer = me;
		}
	}

	/** Alipay gets paid the pay order in the stand-in's reply to p_payorder_pcreate. */
	protected static void paid(JsonObject payOrder) {
		PaidAlipay.report(payOrder.get("data").getAsString());
	}

	/** A top-up paid through Alipay. */
	protected void topUp(String amount) {
		paid(call(PAY + "pcreate", "subject", "cz", "total_fee", amount));
	}

	/** The buyer's plan of 23.00, ready to be paid for with the delivery details saved; its id. */
	protected String plan23() {
		call("cook/p_user/p_user_psetUserInfo", "acceptor", "小王", "acceptorPhone", "13900000000");
		String plan = newPlan();
		addItem(plan, "101", "2", "3.5");
		addItem(plan, "105", "1", "16");
		return plan;
	}

	/** The 23.00 plan paid through Alipay: an order open for bids; its id. */
	protected String order() {
		String plan = plan23();
		paid(call(PAY + "pcreate", "subject", "pd", "total_fee", "23.0", "receiveTime", "20250102060000", "msg", "放门口",
				"purchasePlan", plan));
		return plan;
	}

	/** The pay order the stand-in made last. */
	protected static JsonObject lastPayOrder() {
		JsonObject last = null;
		for (JsonObject p : store().payOrders.values()) {
			last = p;
		}
		return last;
	}

	protected void bid(String order, JsonObject seller, String amount) {
		as(seller, PLAN + "pbid", "purchasePlan", order, "amount", amount);
	}

	/** Sets a field of the buyer's with the SMS code, as the pay password and account screens do. */
	protected void withCode(String path, String... fields) {
		String phone = buyer.get("phone").getAsString();
		call("cook/p_checknum/p_checknum_pcreate", "phone", phone);
		String[] params = new String[fields.length + 4];
		System.arraycopy(new String[] { "phone", phone, "checkNum", store().sentCode(phone) }, 0, params, 0, 4);
		System.arraycopy(fields, 0, params, 4, fields.length);
		call(path, params);
	}

	protected void payPassword(String password) {
		withCode("cook/p_user/p_user_presetPayPasswd", "payPasswd", password);
	}

	/** An order the seller got at its bid, delivered and accepted: for the buyer to rate. */
	protected String delivered(JsonObject seller, String amount) {
		String order = order();
		bid(order, seller, amount);
		call(PLAN + "pselectBidder", "purchasePlan", order, "bidder", id(seller));
		payPassword("123456");
		call(PLAN + "paccept", "purchasePlan", order, "payPasswd", "123456");
		return order;
	}

	/** The order's detail as the plan list opens it, once it shows the order. */
	protected OrderDetailActivity detail(String order) {
		JsonObject p = plan(order);
		OrderDetailActivity d = start(OrderDetailActivity.class, new Intent(app(), OrderDetailActivity.class)
				.putExtra("purchasePlan", order).putExtra("title", p.get("statusName").getAsString())
				.putExtra("status", p.get("status").getAsString()));
		waitFor(() -> text(d, R.id.tv_count).equals(p.get("planamount").getAsString()));
		return d;
	}
}
