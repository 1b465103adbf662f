/*
 * Tests of the account changes made with an SMS code against the API stand-in.
 */
package com.meldarex.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.meldarex.AppTest;
import com.meldarex.activity.SettingActivity;
import com.meldarex.activity.UpdatePayNameActivity;
import com.meldarex.activity.UpdatePayPswActivity;
import com.meldarex.activity.UpdatePhoneActivity;
import com.meldarex.activity.UpdatePswActivity;
import com.meldarex.app.MainActivity;
import com.meldarex.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Password, phone, pay password and withdrawal account, each changed with its SMS code. */
public class AccountChangeTest extends AppTest {

	/** Taps the code button and types the code the phone receives. */
	private static void code(Activity screen, String phone) {
		// Waits until the store records a code sent to this phone, then types exactly that code.
		// The screen must have its code button at tv_code.
		click(screen, R.id.tv_code);
		waitFor(() -> store().sentCode(phone) != null);
		type(screen, R.id.edt_code, store().sentCode(phone));
	}

	@Test
	public void theNewPasswordSignsInAfterTheChange() {
		JsonObject account = account("oldpass");
		String phone = account.get("phone").getAsString();
		signIn(account);
		UpdatePswActivity screen = start(UpdatePswActivity.class);
		click(screen, R.id.bt_submit);
		// Submitting before any code is entered is refused with a toast.
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		code(screen, phone);
		type(screen, R.id.edt_newpsw, "newpass");
		type(screen, R.id.edt_newpsws, "newpas");
		click(screen, R.id.bt_submit);
		// A confirmation that differs from the new password is refused before the change is sent.
		assertEquals("2次密码不相同", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.edt_newpsws, "newpass");
		click(screen, R.id.bt_submit);
		// A successful change returns to MainActivity and leaves the app signed out, so the new
		// password has to be used to sign in.
		assertEquals(MainActivity.class.getName(), waitForStart(screen).getComponent().getClassName());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertFalse(app().isLogined());

		signInWith(phone, "oldpass");
		// The old password is now refused and the new one succeeds.
		waitForToast("密码错误");
		signInWith(phone, "newpass");
		waitForToast("登录成功");
	}

	@Test
	public void thePhoneChangesInTwoStagesAndSettingsShowTheNewOne() {
		JsonObject account = account("secret1");
		String old = account.get("phone").getAsString();
		signIn(account);
		SettingActivity settings = start(SettingActivity.class);
		click(settings, R.id.rl_v7);
		UpdatePhoneActivity screen = (UpdatePhoneActivity) follow(settings);
		// The phone is masked as its first 3 digits, "****", then the digits from index 7. For
		// example, 13812345678 becomes 138****5678.
		assertEquals(old.substring(0, 3) + "****" + old.substring(7), text(screen, R.id.edt_phone));

		code(screen, old);
		// Prefixing "x" makes the code wrong, so the first stage is refused.
		type(screen, R.id.edt_code, "x" + store().sentCode(old));
		click(screen, R.id.bt_submit);
		waitForToast("验证码错误");
		type(screen, R.id.edt_code, store().sentCode(old));
		click(screen, R.id.bt_submit);
		// The title change marks the second stage, where the new number is bound.
		waitFor(() -> text(screen, R.id.tv_title).equals("绑定新手机"));

		String phone = newPhone();
		type(screen, R.id.edt_phone, phone);
		code(screen, phone);
		click(screen, R.id.bt_submit);
		waitForToast("修改成功");
		assertTrue(screen.isFinishing());
		// The new number must appear in three places: the account record, the app's user, and the
		// settings screen's masked label.
		assertEquals(phone, account.get("phone").getAsString());
		assertEquals(phone, app().getUser_2().getPhone());
		assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(settings, R.id.tv_phone));
	}

	@Test
	public void thePayPasswordIsSetOnTheAccount() {
		JsonObject account = account("secret1");
		signIn(account);
		UpdatePayPswActivity screen = start(UpdatePayPswActivity.class);
		code(screen, account.get("phone").getAsString());
		click(screen, R.id.bt_submit);
		// Submitting with the pay password empty is refused even though a code was given.
		assertEquals("支付密码不能为空", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.edt_newpsw, "135790");
		click(screen, R.id.bt_submit);
		waitForToast("修改成功");
		assertTrue(screen.isFinishing());
		assertEquals("135790", account.get("payPasswd").getAsString());
	}

	@Test
	public void theWithdrawalAccountIsSetOnTheAccount() {
		JsonObject account = account("secret1");
		signIn(account);
		UpdatePayNameActivity screen = start(UpdatePayNameActivity.class);
		code(screen, account.get("phone").getAsString());
		type(screen, R.id.edt_payaccount, "wang@example.com");
		click(screen, R.id.bt_submit);
		// The account alone is not enough; submitting without a real name is refused.
		assertEquals("真实姓名不能为空", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.edt_realname, "王小明");
		click(screen, R.id.bt_submit);
		waitForToast("修改成功");
		assertTrue(screen.isFinishing());
		// Both fields are stored on the account record (alipayaccount and realName).
		assertEquals("wang@example.com", account.get("alipayaccount").getAsString());
		assertEquals("王小明", account.get("realName").getAsString());
	}
}
