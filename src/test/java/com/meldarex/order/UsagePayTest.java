/*
 * Tests: paying to use the app (AliPayActivity) and renewing (RenewActivity).
 */
package com.meldarex.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.meldarex.activity.AliPayActivity;
import com.meldarex.activity.CodeRegisterActivity;
import com.meldarex.activity.LoginActivity;
import com.meldarex.activity.sell.RenewActivity;
import com.meldarex.app.MainActivity;
import com.meldarex.app.R;
import com.meldarex.widget.ShowDialog;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UsagePayTest extends OrderTest {

	private AliPayActivity payFamilyPlan() {
		// With ren 0, pressing pay before a row is chosen only raises a toast; the first row is
		// then chosen and paid.
		AliPayActivity pay = start(AliPayActivity.class, new Intent(app(), AliPayActivity.class).putExtra("ren", 0));
		click(pay, R.id.btn_pay);
		assertEquals("请选择购买种类", ShadowToast.getTextOfLatestToast());
		AdapterView<?> plans = (AdapterView<?>) pay.findViewById(R.id.pay_listivew);
		assertEquals("29元/永久", text(row(plans, 0), R.id.tv_money));
		tap(plans, 0);
		click(pay, R.id.btn_pay);
		return pay;
	}

	@Test
	public void aPaymentEndsUnpaidWithTheStandInAndAReportOfItIsRefused() {
		buyer();
		payFamilyPlan();
		waitForToast("支付失败");
		assertEquals("家庭永久", lastPayOrder().get("subject").getAsString());
		assertEquals("0", lastPayOrder().get("status").getAsString());
		// The pay order is still at status 0, so reporting success directly is rejected: call
		// throws an AssertionError carrying the server's message.
		AssertionError refused = assertThrows(AssertionError.class, () -> call("cook/p_user/p_user_ppaySuccess", "numType", "0"));
		assertTrue(refused.getMessage().contains("未找到已支付的订单"));
		// The account keeps its unpaid state, isAuth 1 with an empty authDate.
		assertEquals("1", buyer.get("isAuth").getAsString());
		assertEquals("", buyer.get("authDate").getAsString());
	}

	@Test
	@Config(shadows = PaidAlipay.class, instrumentedPackages = "com.alipay")
	public void aPaidPlanIsRecordedAndTheHomeLetsTheBuyerIn() {
		buyer();
		AliPayActivity pay = payFamilyPlan();
		Intent home = waitForStart(pay);
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// In these tests isAuth 0 marks a paid account. The lifetime plan sets a far-off authDate
		// on the account, and the session user is updated as well.
		assertEquals("0", buyer.get("isAuth").getAsString());
		assertEquals("2099-12-31", buyer.get("authDate").getAsString());
		assertEquals("0", app().getUser_2().getIsAuth());
		// Dialogs are cleared first, so the check below sees only what the home screen shows: no
		// expiry banner and no pay dialog.
		ShadowDialog.reset();
		MainActivity main = (MainActivity) follow(pay);
		assertEquals(View.GONE, main.findViewById(R.id.home_dateout).getVisibility());
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ShowDialog));
	}

	@Test
	@Config(shadows = PaidAlipay.class, instrumentedPackages = "com.alipay")
	public void aRenewalRunsFromTheEndAlreadyPaidFor() {
		JsonObject seller = seller("老张");
		signIn(seller);
		RenewActivity renew = renew(0);
		// The screen keeps the remaining time it showed when it opened, 0 days. The monthly plan
		// then sets authDate to one month from today, both on the account and in the session.
		assertEquals("0天", text(renew, R.id.tv_time));
		String month = LocalDate.now().plusMonths(1).toString();
		assertEquals(month, seller.get("authDate").getAsString());
		assertEquals("0", seller.get("isAuth").getAsString());
		assertEquals(month, app().getUser_2().getAuthDate());

		RenewActivity again = renew(1);
		assertEquals(month, text(again, R.id.tv_date));
		// The second screen opens with that end date and the days left until it. The quarter is
		// added to that end rather than to today, so the new end is that date plus three months.
		assertEquals(ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(month)) + "天", text(again, R.id.tv_time));
		assertEquals(LocalDate.parse(month).plusMonths(3).toString(), seller.get("authDate").getAsString());
	}

	@Test
	public void aLapsedAccountSignsInUnpaidAndMeetsTheHomesPayDialog() {
		buyer();
		// The account claims to be paid, but its authDate was yesterday, so sign-in leaves the
		// session unpaid (isAuth 1): the date outweighs the flag.
		buyer.addProperty("isAuth", "0");
		buyer.addProperty("authDate", LocalDate.now().minusDays(1).toString());
		LoginActivity login = signInWith(buyer.get("phone").getAsString(), buyer.get("passwd").getAsString());
		waitForStart(login);
		assertEquals("1", app().getUser_2().getIsAuth());
		// Sign-in leads to CodeRegisterActivity first; backing out of it reaches the home screen,
		// which shows the expiry banner and the paid-only dialog.
		Activity code = follow(login);
		assertEquals(CodeRegisterActivity.class, code.getClass());
		click(code, R.id.left_image);
		ShadowDialog.reset();
		MainActivity main = (MainActivity) follow(code);
		assertEquals(View.VISIBLE, main.findViewById(R.id.home_dateout).getVisibility());
		ShowDialog dialog = (ShowDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("本功能仅对付费用户开放", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
	}

	/** Renews with the plan at position (0 a month, 1 a quarter) and waits until it is recorded. */
	private RenewActivity renew(int position) {
		RenewActivity renew = start(RenewActivity.class);
		tap((AdapterView<?>) renew.findViewById(R.id.pay_listivew), position);
		click(renew, R.id.btn_pay);
		// Waits for the screen to finish, then checks that the last pay order has been given a
		// usedTime.
		waitFor(renew::isFinishing);
		assertFalse(lastPayOrder().get("usedTime").getAsString().isEmpty());
		return renew;
	}
}
