/*
 * Drives the account screens through AppTest's helpers: each test starts an activity, types into
 * fields by view id and clicks, then checks toasts, the next started intent, the user held by
 * app() and the records store() keeps. askCode and fill hold the order every code screen needs:
 * type the phone, tap tv_code, wait until store() has a code for that phone, then type the code
 * and the password twice and press btn_login. Tests needing an existing user make one with
 * account(...), and the bind test expects that same JsonObject to show the changes afterwards.
 */
package com.meldarex.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.meldarex.AppTest;
import com.meldarex.activity.AliPayActivity;
import com.meldarex.activity.CodeRegisterActivity;
import com.meldarex.activity.ForgetPswActivity;
import com.meldarex.activity.PhoneRegisterActivity;
import com.meldarex.activity.RegisterActivity;
import com.meldarex.activity.buy.UserDataActivity;
import com.meldarex.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Registration, the forgotten password, binding a phone and the registration code. */
public class AccountTest extends AppTest {

	/** Asks for an SMS code on the screen and returns it as the phone's owner reads it. */
	private String askCode(Activity screen, String phone) {
		type(screen, R.id.edt_phone, phone);
		click(screen, R.id.tv_code);
		// askCode returns only once store() holds a code for this phone, since the tap's effect is
		// waited for rather than assumed at once; the return then reads the code again.
		waitFor(() -> store().sentCode(phone) != null);
		return store().sentCode(phone);
	}

	/**
	 * The same password goes into both fields so they always match, and btn_login is the submit
	 * button on each of these screens.
	 */
	private void fill(Activity screen, String code, String password) {
		type(screen, R.id.edt_code, code);
		type(screen, R.id.edt_password, password);
		type(screen, R.id.edt_confirm_password, password);
		click(screen, R.id.btn_login);
	}

	@Test
	public void registerWithTheSmsCodeThenSignsInAndFillsTheProfile() {
		String phone = newPhone();
		RegisterActivity register = start(RegisterActivity.class);
		String code = askCode(register, phone);

		// This picks a code sure to differ from the sent one: a sent 000000 gets 111111, anything
		// else gets 000000 (sent 482913 gives 000000).
		fill(register, code.equals("000000") ? "111111" : "000000", "secret1");
		waitForToast("验证码错误");
		// The refused attempt must leave no user stored for the phone before the retry with the
		// real code.
		assertEquals(null, store().userByPhone(phone));

		fill(register, code, "secret1");
		// The right code must open UserDataActivity with activitytitle "register", and app() must
		// then hold the new phone and the id that store() gave the user.
		Intent next = waitForStart(register);
		assertEquals(UserDataActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("register", next.getStringExtra("activitytitle"));
		assertEquals(phone, app().getUser_2().getPhone());
		assertEquals(store().userByPhone(phone).get("id").getAsString(), app().getUser_2().getId());
	}

	@Test
	public void aForgottenPasswordIsResetWithTheSmsCode() {
		JsonObject account = account("oldpass");
		String phone = account.get("phone").getAsString();
		ForgetPswActivity forget = start(ForgetPswActivity.class);
		fill(forget, askCode(forget, phone), "newpass");
		waitForToast("找回密码成功");
		// A successful reset must close the screen.
		assertTrue(forget.isFinishing());

		// Signing in with the old password must now fail, and the new one must succeed.
		signInWith(phone, "oldpass");
		waitForToast("密码错误");
		signInWith(phone, "newpass");
		waitForToast("登录成功");
	}

	@Test
	public void aPhoneIsBoundToTheSignedInAccountFromTheProfile() {
		JsonObject account = account("secret1");
		signIn(account);
		UserDataActivity profile = start(UserDataActivity.class);
		click(profile, R.id.tv_userphone);
		// The profile starts the bind screen for a result, and that intent is passed to
		// PhoneRegisterActivity so the screen gets the profile's extras.
		Intent bind = shadowOf(profile).getNextStartedActivityForResult().intent;
		PhoneRegisterActivity screen = start(PhoneRegisterActivity.class, bind);

		String phone = newPhone();
		fill(screen, askCode(screen, phone), "bound12");
		waitFor(screen::isFinishing);
		// The bind screen must finish with result code 2001 and return the phone under
		// "userphone". The account object must then show that phone and the password typed in
		// fill.
		assertEquals(2001, shadowOf(screen).getResultCode());
		assertEquals(phone, shadowOf(screen).getResultIntent().getStringExtra("userphone"));
		assertEquals(phone, account.get("phone").getAsString());
		assertEquals("bound12", account.get("passwd").getAsString());
	}

	@Test
	public void theRegistrationCodeIsRefusedAndPayLeadsToPayment() {
		signIn(account("secret1"));
		CodeRegisterActivity screen = start(CodeRegisterActivity.class);
		// An empty code must be refused at once, so the toast is read without waiting; a typed
		// code is refused only after waitForToast, and the screen stays open.
		click(screen, R.id.btn_login);
		assertEquals("请输入注册码", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.edt_reg_password, "ABCD-1234");
		click(screen, R.id.btn_login);
		waitForToast("注册码无效");
		assertFalse(screen.isFinishing());

		click(screen, R.id.btn_pay);
		Intent pay = shadowOf(screen).getNextStartedActivity();
		assertEquals(AliPayActivity.class.getName(), pay.getComponent().getClassName());
		// The default of -1 is what shows when "ren" is absent, so this also checks that the extra
		// was put.
		assertEquals(0, pay.getIntExtra("ren", -1));
	}
}
