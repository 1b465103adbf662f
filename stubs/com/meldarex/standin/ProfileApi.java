/*
 * Part of the API stand-in: profiles, account changes, settings, help, feedback and the update check.
 * The profile screens read the account with its region names and save only the fields they send;
 * a profile with a nickname, city, address, estate and map point is full (isFull "0"). The pay
 * password, the withdrawal account and the old phone are checked against the SMS code sent to the
 * account's phone. The help pages and the update package are files served by the stand-in.
 */
package com.meldarex.standin;

import static com.meldarex.standin.PlanApi.objects;
import static com.meldarex.standin.PlanApi.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

class ProfileApi {

	/** The fields PSETUSERINFO takes, as the profile screens (and the seller's shop screen) send them. */
	private static final String[] PROFILE = { "nikeName", "acceptor", "acceptorPhone", "province", "city",
			"district", "address", "uptown", "latitude", "longitude", "businessFullName", "businessAliasName", "market",
			"salerDesc" };
	/** The fields a profile needs to be full: the ones the buyer profile screen asks for. */
	private static final String[] FULL = { "nikeName", "city", "address", "uptown", "latitude" };

	static void register(ApiServer s) {
		s.route("cook/p_user/p_user_preadMyInfo", c -> Call.data(info(c.store, c.user())));
		s.route("cook/p_user/p_user_psetUserInfo", ProfileApi::setUserInfo);
		s.route("cook/p_user/p_user_preadProvinceList", c -> Call.data(regions(c.store.seedList("provinces"))));
		s.route("cook/p_user/p_user_preadCityList", c -> Call.data(regions(children(c.store, 0, c.text("parentId")))));
		s.route("cook/p_user/p_user_preadDistrictList", c -> Call.data(regions(children(c.store, 1, c.text("parentId")))));
		s.route("cook/p_user/p_user_pcheckOldPhoneAndCheckNum", ProfileApi::checkOldPhone);
		s.route("cook/p_user/p_user_presetPayPasswd", c -> setWithCode(c, "payPasswd"));
		s.route("cook/p_user/p_user_presetPayAccount", c -> setWithCode(c, "alipayaccount", "realName"));
		s.route("cook/p_user/p_user_pinitData", ProfileApi::initData);
		s.route("cook/p_thirdplatform/p_thirdplatform_preadShareInfo", ProfileApi::share);
		s.route("cook/p_helpinfo/p_helpinfo_preadByPage", ProfileApi::help);
		s.route("cook/p_user/p_user_psuggestion", ProfileApi::suggestion);
		s.route("cook/p_version/p_version_preadVersion", ProfileApi::version);
		for (JsonObject h : s.store.seedList("help")) {
			String title = h.get("helpTitle").getAsString();
			s.store.files.put(helpPath(h), ("<html><head><meta charset=\"utf-8\"><title>" + title
					+ "</title></head><body><h3>" + title + "</h3><p>" + h.get("content").getAsString()
					+ "</p></body></html>").getBytes(StandardCharsets.UTF_8));
		}
		s.store.files.put(s.store.seed.getAsJsonObject("version").get("url").getAsString(),
				"去买菜 Android 安装包".getBytes(StandardCharsets.UTF_8));
	}

	/** The account as the profile screens read it: with the names of its province, city and district. */
	static JsonObject info(Store store, JsonObject user) {
		JsonObject u = Store.open(user);
		for (JsonObject p : store.seedList("provinces")) {
			if (p.get("id").getAsString().equals(text(user, "province"))) {
				u.addProperty("provinceName", p.get("shortName").getAsString());
			}
			for (JsonObject city : objects(p, "cities")) {
				if (city.get("id").getAsString().equals(text(user, "city"))) {
					u.addProperty("cityName", city.get("shortName").getAsString());
				}
				for (JsonObject d : objects(city, "districts")) {
					if (d.get("id").getAsString().equals(text(user, "district"))) {
						u.addProperty("districtName", d.get("shortName").getAsString());
					}
				}
			}
		}
		return u;
	}

	static JsonObject setUserInfo(Call c) {
		JsonObject u = c.user();
		for (String f : PROFILE) {
			if (c.has(f)) {
				u.addProperty(f, c.text(f));
			}
		}
		if (c.file("photo") != null) {
			u.addProperty("photo", c.file("photo"));
		}
		boolean full = true;
		for (String f : FULL) {
			full &= !text(u, f).isEmpty();
		}
		u.addProperty("isFull", full ? "0" : "1");
		return Call.ok("提交成功");
	}

	/** The cities of a province (level 0) or the districts of a city (level 1). */
	static List<JsonObject> children(Store store, int level, String parentId) {
		for (JsonObject p : store.seedList("provinces")) {
			if (level == 0 && p.get("id").getAsString().equals(parentId)) {
				return objects(p, "cities");
			}
			for (JsonObject city : objects(p, "cities")) {
				if (level == 1 && city.get("id").getAsString().equals(parentId)) {
					return objects(city, "districts");
				}
			}
		}
		return new ArrayList<JsonObject>();
	}

	/** Id and short name of each region. */
	static JsonArray regions(List<JsonObject> all) {
		JsonArray a = new JsonArray();
		for (JsonObject r : all) {
			JsonObject o = new JsonObject();
			o.add("id", r.get("id"));
			o.add("shortName", r.get("shortName"));
			a.add(o);
		}
		return a;
	}

	/** First stage of a phone change: the account's own phone and the code sent to it. */
	static JsonObject checkOldPhone(Call c) {
		JsonObject u = c.user();
		if (!c.text("phone").equals(text(u, "phone"))) {
			return Call.fail("手机号码不正确");
		}
		if (!c.store.checkCode(c.text("phone"), c.text("checkNum"))) {
			return Call.fail("验证码错误");
		}
		return Call.ok("验证成功");
	}

	/** Sets the fields on the account when the code sent to its phone is given. */
	static JsonObject setWithCode(Call c, String... fields) {
		JsonObject u = c.user();
		if (!c.text("phone").equals(text(u, "phone")) || !c.store.checkCode(c.text("phone"), c.text("checkNum"))) {
			return Call.fail("验证码错误");
		}
		for (String f : fields) {
			if (!c.has(f)) {
				return Call.fail("请填写完整");
			}
		}
		for (String f : fields) {
			u.addProperty(f, c.text(f));
		}
		return Call.ok("修改成功");
	}

	/** Clears the account's purchase plans and counts down its resets. */
	static JsonObject initData(Call c) {
		JsonObject u = c.user();
		int count = u.get("initCount").getAsInt();
		if (count <= 0) {
			return Call.fail("您已用完可初始化次数");
		}
		String id = u.get("id").getAsString();
		c.store.plans.values().removeIf(p -> id.equals(text(p, "puser")));
		u.addProperty("initCount", count - 1);
		JsonObject data = new JsonObject();
		data.addProperty("initCount", String.valueOf(count - 1));
		return Call.data(data);
	}

	static JsonObject share(Call c) {
		JsonObject share = c.store.seed.getAsJsonObject("share").deepCopy();
		share.addProperty("image", c.server.baseUrl() + text(share, "image"));
		share.addProperty("downloadUrl", c.server.baseUrl() + text(share, "downloadUrl"));
		return Call.data(share);
	}

	/** The topics, each with the address of its page; the list sits under data.data. */
	static JsonObject help(Call c) {
		JsonArray topics = new JsonArray();
		for (JsonObject h : c.store.seedList("help")) {
			JsonObject t = new JsonObject();
			t.add("id", h.get("id"));
			t.add("helpTitle", h.get("helpTitle"));
			t.addProperty("helpUrl", c.server.baseUrl() + helpPath(h));
			topics.add(t);
		}
		JsonObject data = new JsonObject();
		data.add("data", topics);
		return Call.data(data);
	}

	static String helpPath(JsonObject topic) {
		return "cook/help/" + topic.get("id").getAsString() + ".html";
	}

	static JsonObject suggestion(Call c) {
		JsonObject u = c.user();
		if (!c.has("phoneOrEmail") || !c.has("suggestion")) {
			return Call.fail("请填写完整");
		}
		JsonObject s = new JsonObject();
		s.add("puser", u.get("id"));
		s.addProperty("phoneOrEmail", c.text("phoneOrEmail"));
		s.addProperty("suggestion", c.text("suggestion"));
		s.addProperty("createTime", Store.now());
		c.store.suggestions.add(s);
		return Call.ok("提交成功");
	}

	/**
	 * The latest version from the seed with the address of its package, and the asking account's
	 * isAuth (lapsed or not, as of today) and user type as they are here.
	 */
	static JsonObject version(Call c) {
		JsonObject v = c.store.seed.getAsJsonObject("version").deepCopy();
		v.addProperty("url", c.server.baseUrl() + text(v, "url"));
		JsonObject u = c.store.users.get(c.text("puser"));
		if (u != null) {
			v.add("isAuth", Store.lapse(u).get("isAuth"));
			JsonObject type = new JsonObject();
			type.add("userType", u.get("userType"));
			v.add("userType", type);
		}
		return Call.data(v);
	}
}
