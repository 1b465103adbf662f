/*
 * Tests: paying for a plan to be bought for the buyer (PayConfirmActivity): by Alipay or from the balance.
 */
package com.meldarex.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.meldarex.activity.buy.PayConfirmActivity;
import com.meldarex.app.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Only the extras drive this screen: the amount is 23.00 whatever the plan holds, and balance is
 * the figure the screen's own balance check uses, which need not match the account's real balance.
 */
public class PayConfirmTest extends OrderTest {

	/** The screen as buy-for-me opens it for the 23.00 plan, with the balance it read. */
	private PayConfirmActivity payConfirm(String plan, String balance) {
		return start(PayConfirmActivity.class, new Intent(app(), PayConfirmActivity.class).putExtra("amount", "23.00")
				.putExtra("datetime", "20250102060000").putExtra("balance", balance).putExtra("msg", "放门口")
				.putExtra("purchasePlan", plan));
	}

	@Test
	public void anAlipayPaymentWithExtraUnitsEndsUnpaidWithTheStandIn() {
		buyer();
		String plan = plan23();
		PayConfirmActivity pay = payConfirm(plan, "0");
		assertEquals("￥23.00", text(pay, R.id.tv_count));
		// Each add tap raises the extra by one unit and each delete tap lowers it by one, so 0 + 1
		// + 1 − 1 leaves ￥1 and a total of 23 + 1 = 24.0; the pay order is made for 24.00.
		click(pay, R.id.image_add_amount_price);
		click(pay, R.id.image_add_amount_price);
		click(pay, R.id.image_delete_amount_price);
		assertEquals("￥1", text(pay, R.id.edt_amount_price));
		assertEquals("￥24.0", text(pay, R.id.tv_counts));
		click(pay, R.id.bt_confirm);
		// Without the PaidAlipay shadow the payment is not completed, so the screen stays open,
		// the plan is still not an order and its pay order keeps status 0.
		waitForToast("支付失败");
		assertFalse(pay.isFinishing());
		assertEquals("0", plan(plan).get("isOrder").getAsString());
		JsonObject order = lastPayOrder();
		assertEquals("pd", order.get("subject").getAsString());
		assertEquals("24.00", order.get("total_fee").getAsString());
		assertEquals("0", order.get("status").getAsString());
	}

	@Test
	@Config(shadows = PaidAlipay.class, instrumentedPackages = "com.alipay")
	public void aPaidAlipayPaymentOpensTheOrderForBids() {
		buyer();
		String plan = plan23();
		PayConfirmActivity pay = payConfirm(plan, "0");
		click(pay, R.id.image_add_amount_price);
		click(pay, R.id.bt_confirm);
		waitForToast("支付成功");
		assertTrue(pay.isFinishing());
		JsonObject order = plan(plan);
		// With the shadow paying, the plan becomes an order awaiting bids (status 2) at 24.00, and
		// the compact receive time passed in comes back formatted as year-month-day hour:minute.
		assertEquals("1", order.get("isOrder").getAsString());
		assertEquals("2", order.get("status").getAsString());
		assertEquals("待抢单", order.get("statusName").getAsString());
		assertEquals("24.00", order.get("planamount").getAsString());
		assertEquals("2025-01-02 06:00", order.get("receiveTime").getAsString());
		assertEquals("放门口", order.get("message").getAsString());
		assertEquals("小王", order.getAsJsonObject("receiver").get("acceptor").getAsString());
		assertEquals("1", lastPayOrder().get("status").getAsString());
	}

	@Test
	public void theBalancePaysOnlyWhatItCovers() {
		buyer();
		topUp("30");
		String plan = plan23();

		// The screen's own check, against the balance it was given.
		PayConfirmActivity pay = payConfirm(plan, "20.00");
		// Told that only 20.00 is available, the screen refuses 23.00 by itself; the toast is read
		// at once rather than awaited.
		click(pay, R.id.balance);
		click(pay, R.id.bt_confirm);
		assertEquals("钱包余额不足,请选择使用支付宝", ShadowToast.getTextOfLatestToast());
		// The stand-in's, against the balance there.
		pay = payConfirm(plan, "100.00");
		click(pay, R.id.balance);
		// Ten add taps make 23 + 10 = 33. That is within the 100.00 the screen was told but above
		// the 30.00 topped up, so the refusal comes from the server side and neither the plan nor
		// the balance changes.
		for (int i = 0; i < 10; i++) {
			click(pay, R.id.image_add_amount_price);
		}
		click(pay, R.id.bt_confirm);
		waitForToast("余额不足");
		assertEquals("0", plan(plan).get("isOrder").getAsString());
		assertEquals("30.00", buyer.get("balance").getAsString());

		PayConfirmActivity enough = payConfirm(plan, "30.00");
		// With no extras, 23.00 fits the 30.00 balance, leaving 30 − 23 = 7.00.
		click(enough, R.id.balance);
		click(enough, R.id.bt_confirm);
		waitForToast("支付成功");
		assertTrue(enough.isFinishing());
		assertEquals("7.00", buyer.get("balance").getAsString());
		assertEquals("2", plan(plan).get("status").getAsString());
		assertEquals("23.00", plan(plan).get("planamount").getAsString());
	}
}
