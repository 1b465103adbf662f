/*
 * Part of the API stand-in: its data, in memory. The seed (seed.json beside this class) holds what
 * the app reads but nobody adds to (materials, recipes, regions, help, banners, ...; recipes keep
 * their views, likes and buys on the seed record); accounts and everything users make start empty. Records are JSON objects named as the app reads them.
 */
package com.meldarex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

	public final JsonObject seed;
	/** Accounts by id; each holds the fields the app reads plus passwd. */
	public final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
	/**
	 * Purchase plans by id (orders are plans with isOrder "1"). Each holds at least id, puser (the
	 * owner's id), createTime, status, statusName, isOrder, isMenu, typeName, a JsonArray "items"
	 * and a JsonArray "menus" with the ids of the recipes imported into it.
	 */
	public final Map<String, JsonObject> plans = new LinkedHashMap<String, JsonObject>();
	/** Suggestions sent from the feedback screen: puser, phoneOrEmail, suggestion, createTime. */
	public final List<JsonObject> suggestions = new ArrayList<JsonObject>();
	/** Files served at fixed paths (help pages, the update package), by path. */
	final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	/** Preset plans by id: id, puser, planName, createTime and a JsonArray "items" (see PlanApi). */
	public final Map<String, JsonObject> presets = new LinkedHashMap<String, JsonObject>();
	/** Materials users added themselves, by id, each with its owner's id as "puser". */
	public final Map<String, JsonObject> materials = new LinkedHashMap<String, JsonObject>();
	/** Pay orders by id, the out_trade_no handed to Alipay (see OrderApi). */
	public final Map<String, JsonObject> payOrders = new LinkedHashMap<String, JsonObject>();
	/** What moved the accounts' balances, oldest first: puser, title, amount (signed), createTime. */
	public final List<JsonObject> costs = new ArrayList<JsonObject>();
	/** Buyers' comments on sellers and sellers' on buyers, oldest first, with the Comment model's fields (see OrderApi). */
	public final List<JsonObject> comments = new ArrayList<JsonObject>();
	private final Map<String, String> smsCodes = new LinkedHashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private int lastId = 1000;

	Store() {
		try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
			seed = JsonParser.parseReader(r).getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException("seed.json", e);
		}
	}

	public synchronized String nextId() {
		return String.valueOf(++lastId);
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The seed's list under name, as objects. */
	public List<JsonObject> seedList(String name) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : seed.getAsJsonArray(name)) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	/** The seed recipe with this id (its record is changed in place: likes, buys), or null. */
	public JsonObject recipe(String id) {
		for (JsonObject r : seedList("recipes")) {
			if (r.get("id").getAsString().equals(id)) {
				return r;
			}
		}
		return null;
	}

	public JsonObject userByPhone(String phone) {
		for (JsonObject u : users.values()) {
			if (phone.equals(u.get("phone").getAsString())) {
				return u;
			}
		}
		return null;
	}

	/** A new account: a buyer, unpaid (isAuth "1", no authDate) and with its profile still to fill. */
	public JsonObject newUser(String phone, String passwd) {
		JsonObject u = new JsonObject();
		u.addProperty("id", nextId());
		u.addProperty("phone", phone);
		u.addProperty("passwd", passwd);
		u.addProperty("userType", "0");
		u.addProperty("nikeName", "");
		u.addProperty("photo", "");
		u.addProperty("isAuth", "1");
		u.addProperty("isFull", "1");
		u.addProperty("authDate", "");
		u.addProperty("initCount", 3);
		u.addProperty("commentScore", "0");
		users.put(u.get("id").getAsString(), u);
		return u;
	}

	/** The account, unpaid again (isAuth "1") once its paid-up date (authDate) has passed. */
	static JsonObject lapse(JsonObject user) {
		String end = user.has("authDate") ? user.get("authDate").getAsString() : "";
		if (!end.isEmpty() && end.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0) {
			user.addProperty("isAuth", "1");
		}
		return user;
	}

	/** The account as the app may see it: paid up or lapsed as of today, without its passwords. */
	public static JsonObject open(JsonObject user) {
		JsonObject copy = lapse(user).deepCopy();
		copy.remove("passwd");
		copy.remove("payPasswd");
		return copy;
	}

	/** The SMS gateway: makes a random code for the phone and "sends" it by printing it. */
	public String sendCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		System.out.println("[SMS] to " + phone + ": 验证码 " + code);
		return code;
	}

	/** The code last sent to the phone, as its owner would read it off the message. */
	public String sentCode(String phone) {
		return smsCodes.get(phone);
	}

	/** True when the code is the one sent to the phone; a matching code is used up. */
	public boolean checkCode(String phone, String code) {
		if (code == null || !code.equals(smsCodes.get(phone))) {
			return false;
		}
		smsCodes.remove(phone);
		return true;
	}

	/** A file served at a fixed path (not an upload): from files, else the seed's "pages", or null. */
	byte[] staticFile(String path) {
		byte[] file = files.get(path);
		if (file != null) {
			return file;
		}
		JsonObject pages = seed.getAsJsonObject("pages");
		return pages != null && pages.has(path) ? pages.get(path).getAsString().getBytes(StandardCharsets.UTF_8) : null;
	}

	static JsonArray array(List<JsonObject> items) {
		JsonArray a = new JsonArray();
		for (JsonObject o : items) {
			a.add(o);
		}
		return a;
	}
}
