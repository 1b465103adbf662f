/*
 * Part of the API stand-in: accounts. Sign-in, registration with an SMS code, the forgotten
 * password, binding a phone, and the registration code, which stands for a licence server and is
 * always refused.
 */
package com.meldarex.standin;

import com.google.gson.JsonObject;

class UserApi {

	static void register(ApiServer s) {
		s.route("cook/p_user/p_user_plogin", UserApi::login);
		// The three code endpoints: for a new phone, for a registered one (forgotten password),
		// and to the phone of the signed-in account.
		s.route("cook/p_user/p_user_pchangePhoneCheckNum", c -> sendCode(c, false));
		s.route("cook/p_user/p_user_pCheckNumForChangePasswd", c -> sendCode(c, true));
		s.route("cook/p_checknum/p_checknum_pcreate", c -> sendCode(c, false));
		s.route("cook/p_user/p_user_pregister", UserApi::registerUser);
		s.route("cook/p_user/p_user_presetPasswd", UserApi::resetPasswd);
		s.route("cook/p_user/p_user_pchangePhoneOnly", UserApi::changePhone);
		s.route("cook/p_user/p_user_pregNum", c -> Call.fail("注册码无效"));
	}

	static JsonObject login(Call c) {
		if (c.has("wxopenid")) {
			return Call.fail("该微信号未绑定账户");
		}
		JsonObject u = c.store.userByPhone(c.text("phone"));
		if (u == null) {
			return Call.fail("该手机号未注册");
		}
		if (!u.get("passwd").getAsString().equals(c.text("passwd"))) {
			return Call.fail("密码错误");
		}
		return Call.data(Store.open(u));
	}

	static JsonObject sendCode(Call c, boolean registered) {
		String phone = c.text("phone");
		if (!phone.matches("1\\d{10}")) {
			return Call.fail("手机号码格式不正确");
		}
		if (registered && c.store.userByPhone(phone) == null) {
			return Call.fail("该手机号未注册");
		}
		c.store.sendCode(phone);
		return Call.ok("验证码已发送");
	}

	static JsonObject registerUser(Call c) {
		String phone = c.text("phone");
		if (c.store.userByPhone(phone) != null) {
			return Call.fail("该手机号已注册");
		}
		if (!c.store.checkCode(phone, c.text("checkNum"))) {
			return Call.fail("验证码错误");
		}
		if (c.text("passwd").isEmpty()) {
			return Call.fail("请输入密码");
		}
		return Call.data(Store.open(c.store.newUser(phone, c.text("passwd"))));
	}

	static JsonObject resetPasswd(Call c) {
		JsonObject u = c.store.userByPhone(c.text("phone"));
		if (u == null) {
			return Call.fail("该手机号未注册");
		}
		if (!c.store.checkCode(c.text("phone"), c.text("checkNum"))) {
			return Call.fail("验证码错误");
		}
		u.addProperty("passwd", c.text("passwd"));
		return Call.ok("密码已重置");
	}

	/** Binds a phone and password to the signed-in account (-21: the phone belongs to another one). */
	static JsonObject changePhone(Call c) {
		JsonObject u = c.user();
		String phone = c.text("phone");
		JsonObject owner = c.store.userByPhone(phone);
		if (owner != null && owner != u) {
			return Call.fail(-21, "手机号码已经被注册");
		}
		if (!c.store.checkCode(phone, c.text("checkNum"))) {
			return Call.fail("验证码错误");
		}
		u.addProperty("phone", phone);
		if (c.has("passwd")) {
			u.addProperty("passwd", c.text("passwd"));
		}
		return Call.ok("绑定成功");
	}
}
