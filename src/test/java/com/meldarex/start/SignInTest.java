/*
 * Checks LoginActivity: where a successful sign-in leads, how the login request is sent, the
 * messages for bad input, and the QQ and WeChat buttons. Each test makes any user it needs with
 * account(...) and signs in through signInWith. It then reads the latest toast, the next started
 * activity, or app().getUser_2().
 */
package com.meldarex.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.android.volley.Request;
import com.google.gson.JsonObject;
import com.meldarex.AppTest;
import com.meldarex.activity.CodeRegisterActivity;
import com.meldarex.activity.LoginActivity;
import com.meldarex.activity.buy.UserDataActivity;
import com.meldarex.app.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Sign-in (LoginActivity) against the stand-in. */
public class SignInTest extends AppTest {

	@Test
	public void signInGoesOnToTheProfileWhileItIsNotFilled() {
		JsonObject account = account("secret1");
		LoginActivity login = signInWith(account.get("phone").getAsString(), "secret1");
		// A fresh account must lead to UserDataActivity, and app() must keep the account's id and
		// the plain password typed.
		assertEquals(UserDataActivity.class.getName(), waitForStart(login).getComponent().getClassName());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(account.get("id").getAsString(), app().getUser_2().getId());
		assertEquals("secret1", app().getUser_2().getPasswd());
	}

	@Test
	public void thePasswordIsPostedAndNotPutInTheAddress() throws Exception {
		JsonObject account = account("secret1");
		LoginActivity login = signInWith(account.get("phone").getAsString(), "secret1");
		waitForStart(login);
		// request_login is private, so it is read by reflection once the next screen has started;
		// getDeclaredField throws if the field is renamed. The request must be a POST whose URL
		// does not contain the password.
		Field f = LoginActivity.class.getDeclaredField("request_login");
		f.setAccessible(true);
		Request<?> sent = (Request<?>) f.get(login);
		assertEquals(Request.Method.POST, sent.getMethod());
		assertFalse(sent.getUrl().contains("secret1"));
	}

	@Test
	public void anUnpaidAccountWithAProfileGoesToTheRegistrationCode() {
		JsonObject account = account("secret1");
		// With isFull set to "0" on the stored account, the same sign-in must lead to
		// CodeRegisterActivity instead.
		account.addProperty("isFull", "0");
		LoginActivity login = signInWith(account.get("phone").getAsString(), "secret1");
		assertEquals(CodeRegisterActivity.class.getName(), waitForStart(login).getComponent().getClassName());
	}

	@Test
	public void theCodeAndTheServerRefuseBadInput() {
		// These four toasts are read at once, unlike the wrong password, which needs waitForToast.
		// The cases are an empty phone, 7 digits (1381234), 11 digits starting with 2, and an
		// empty password.
		signInWith("", "x");
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		signInWith("1381234", "x");
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		signInWith("23812345678", "x");
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		String phone = account("secret1").get("phone").getAsString();
		signInWith(phone, "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		signInWith(phone, "wrong1");
		waitForToast("密码错误");
		// This passes only when the user in app() has a null or empty id after the refused
		// password.
		assertNull(app().getUser_2().getId() == null || app().getUser_2().getId().isEmpty() ? null : "signed in");
	}

	@Test
	public void qqAndWeChatReachTheirStandIns() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.image_wxlogin);
		// WeChat must report the message at once, and the QQ button must leave the static
		// LoginActivity.mQQAuth set.
		assertEquals("请先安装微信应用", ShadowToast.getTextOfLatestToast());
		click(login, R.id.image_qqlogin);
		assertNotNull(LoginActivity.mQQAuth);
	}
}
