/*
 * Tests: the wallet, its expenses and balance (FoodcostActivity), top-up (PayCreateActivity) and
 * withdrawal (PaymentActivity).
 */
package com.meldarex.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.meldarex.activity.BalanceHelpActivity;
import com.meldarex.activity.UpdatePayNameActivity;
import com.meldarex.activity.buy.FoodcostActivity;
import com.meldarex.activity.buy.PayCreateActivity;
import com.meldarex.activity.buy.PaymentActivity;
import com.meldarex.app.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class WalletTest extends OrderTest {

	private PayCreateActivity topUp300() {
		PayCreateActivity top = start(PayCreateActivity.class);
		AdapterView<?> amounts = (AdapterView<?>) top.findViewById(R.id.gv_v1);
		// Six amounts are offered, and the third, at index 2, is the 300 top-up.
		assertEquals(6, amounts.getAdapter().getCount());
		assertEquals("充 ￥300", text(row(amounts, 2), R.id.tv_title));
		tap(amounts, 2);
		click(top, R.id.bt_confirm);
		return top;
	}

	@Test
	public void aTopUpEndsUnpaidWithTheStandIn() {
		buyer();
		PayCreateActivity top = topUp300();
		waitForToast("支付失败");
		assertFalse(top.isFinishing());
		// An unpaid top-up leaves the account with no balance property at all, while the pay order
		// still records 300.00.
		assertFalse(buyer.has("balance"));
		assertEquals("300.00", lastPayOrder().get("total_fee").getAsString());
	}

	@Test
	@Config(shadows = PaidAlipay.class, instrumentedPackages = "com.alipay")
	public void aPaidTopUpRaisesTheBalance() {
		buyer();
		PayCreateActivity top = topUp300();
		waitForToast("支付成功");
		assertTrue(top.isFinishing());
		// A paid top-up finishes the screen with result code 1001 for its caller.
		assertEquals(1001, shadowOf(top).getResultCode());
		assertEquals("300.00", buyer.get("balance").getAsString());
	}

	@Test
	public void theExpensesShowTheBalanceAndPageTheCostsAndLeadOn() {
		buyer();
		// Twelve top-ups of 1 to 12 add up to 12 × 13 / 2 = 78.00, and the list shows the newest,
		// +12.00, first.
		for (int i = 1; i <= 12; i++) {
			topUp(String.valueOf(i));
		}
		FoodcostActivity costs = start(FoodcostActivity.class);
		ListView list = (ListView) costs.findViewById(R.id.two_item_listview);
		// The first page holds 10 rows; scrolling to the last row and pulling up loads the
		// remaining 2, ending with the oldest, +1.00.
		waitFor(() -> list.getAdapter().getCount() == 10);
		assertEquals("78.00", text(costs, R.id.tv_v2));
		assertEquals("充值", text(row(list, 0), R.id.tv_title));
		assertEquals("+12.00元", text(row(list, 0), R.id.tv_amount));
		list.setSelection(9);
		idleFor(Duration.ofMillis(100));
		// pull with false is the pull-up that loads the next page.
		pull(costs.findViewById(R.id.refresh_view), false);
		waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals("+1.00元", text(row(list, 11), R.id.tv_amount));
		list.setSelection(11);
		idleFor(Duration.ofSeconds(1));
		pull(costs.findViewById(R.id.refresh_view), false);
		// A further pull at the end finds nothing more and only raises a toast.
		waitForToast("已经没有更多数据了");

		click(costs, R.id.bt_v1);
		// With no withdrawal account set, withdrawing is refused and the account screen is started
		// for a result instead.
		assertEquals("请设置提现账号", ShadowToast.getTextOfLatestToast());
		assertEquals(UpdatePayNameActivity.class.getName(), shadowOf(costs).getNextStartedActivityForResult().intent.getComponent().getClassName());
		click(costs, R.id.bt_v2);
		assertEquals(PayCreateActivity.class.getName(), startedClass(costs));
		click(costs, R.id.tv_v1);
		BalanceHelpActivity help = (BalanceHelpActivity) follow(costs);
		assertEquals("余额说明", text(help, R.id.tv_title));
		assertTrue(text(help, R.id.tv_content).contains("可提现金额可提现到您设置的支付宝账户"));
	}

	@Test
	public void aWithdrawalWithinTheBalanceLowersIt() {
		buyer();
		topUp("100");
		// Setting the Alipay account and real name, confirmed by the SMS code, is what lets the
		// withdraw button open PaymentActivity.
		withCode("cook/p_user/p_user_presetPayAccount", "alipayaccount", "wang@example.com", "realName", "王小");
		FoodcostActivity costs = start(FoodcostActivity.class);
		waitFor(() -> text(costs, R.id.tv_v2).equals("100.00"));
		click(costs, R.id.bt_v1);
		Intent intent = shadowOf(costs).getNextStartedActivityForResult().intent;
		// The captured intent is launched by hand, so the withdrawal screen gets exactly the
		// extras the wallet passed.
		PaymentActivity cash = start(PaymentActivity.class, intent);
		assertEquals("可提现金额100.00元,总余额100.00元", text(cash, R.id.tv_cancashamount));
		click(cash, R.id.bt_confirm);
		assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
		// The checks run in order: empty, above the 100.00 available, not a number; then 40
		// succeeds, leaving 100 − 40 = 60.00.
		type(cash, R.id.edt_amount_price, "150");
		click(cash, R.id.bt_confirm);
		assertEquals("不能高于提现金额", ShadowToast.getTextOfLatestToast());
		type(cash, R.id.edt_amount_price, ".");
		click(cash, R.id.bt_confirm);
		assertEquals("请输入正确的提现金额", ShadowToast.getTextOfLatestToast());
		type(cash, R.id.edt_amount_price, "40");
		click(cash, R.id.bt_confirm);
		waitForToast("提现成功");
		assertEquals("60.00", buyer.get("balance").getAsString());

		// Handing the result back makes the wallet reload, so it shows 60.00 and the −40.00
		// withdrawal heads the list.
		returnResult(costs, cash);
		ListView list = (ListView) costs.findViewById(R.id.two_item_listview);
		waitFor(() -> text(costs, R.id.tv_v2).equals("60.00"));
		assertEquals("提现", text(row(list, 0), R.id.tv_title));
		assertEquals("-40.00元", text(row(list, 0), R.id.tv_amount));
	}
}
