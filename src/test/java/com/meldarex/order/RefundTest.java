/*
 * Tests: a refund request (StepActivity) for an order no seller was chosen for yet.
 */
package com.meldarex.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.RadioGroup;

import com.meldarex.activity.buy.OrderDetailActivity;
import com.meldarex.activity.buy.StepActivity;
import com.meldarex.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RefundTest extends OrderTest {

	@Test
	public void aRefundWithAReasonAndACommentReturnsTheMoneyAndTheOrderIsAPlanAgain() {
		buyer();
		// The order is paid at 23.0 and gets a bid of 22 that is never chosen, so the refund comes
		// before any seller is selected.
		String order = order();
		bid(order, seller("老张"), "22");
		OrderDetailActivity d = detail(order);
		click(d, R.id.tv_outmoney);
		StepActivity step = (StepActivity) follow(d);
		// The refund offers the full amount paid, not the bid.
		assertEquals("23.0", text(step, R.id.tv_amount));
		click(step, R.id.bt_submit);
		assertEquals("请选择退款原因", ShadowToast.getTextOfLatestToast());

		click(step, R.id.tv_licence);
		Dialog reasons = ShadowDialog.getLatestDialog();
		RadioGroup group = (RadioGroup) reasons.findViewById(R.id.select_time_radiogroup);
		assertEquals(3, group.getChildCount());
		// The second of the three reasons is picked; the plan later records its index, 1, as the
		// refund reason.
		group.getChildAt(1).performClick();
		assertEquals("信息错误,重新修改", text(step, R.id.tv_licence));
		click(step, R.id.bt_submit);
		assertEquals("请填写退款说明", ShadowToast.getTextOfLatestToast());

		type(step, R.id.edt_comment, "数量写错了");
		click(step, R.id.bt_submit);
		// The refund returns the whole 23.00 to the balance, closes both screens and turns the
		// order back into a plan (isOrder 0, status 1).
		waitForToast("退款成功，钱已退回至伙食费钱包");
		assertTrue(step.isFinishing());
		assertTrue(d.isFinishing());
		assertEquals("23.00", buyer.get("balance").getAsString());
		assertEquals("0", plan(order).get("isOrder").getAsString());
		assertEquals("1", plan(order).get("status").getAsString());
		assertEquals("1", plan(order).getAsJsonObject("refund").get("reason").getAsString());
	}
}
