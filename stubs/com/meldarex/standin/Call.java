/*
 * Part of the API stand-in: one request as an endpoint sees it, with the app's params['x'] fields,
 * the files['x'] uploads, the signed-in user, and the reply builders.
 */
package com.meldarex.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Call {

	static class Request {
		final Map<String, String> fields = new HashMap<String, String>();
		/** Form field name to the served path of the kept upload. */
		final Map<String, String> files = new HashMap<String, String>();
	}

	public final ApiServer server;
	public final Store store;
	private final Request request;

	Call(ApiServer server, Request request) {
		this.server = server;
		this.store = server.store;
		this.request = request;
	}

	/** The field params['name'], or null. */
	public String param(String name) {
		return request.fields.get("params['" + name + "']");
	}

	/** The field params['name'], or "" when missing. */
	public String text(String name) {
		String v = param(name);
		return v == null ? "" : v.trim();
	}

	public boolean has(String name) {
		String v = param(name);
		return v != null && !v.trim().isEmpty();
	}

	/** Served path of the upload files['name'], or null. */
	public String file(String name) {
		return request.files.get("files['" + name + "']");
	}

	/** The account named by params['userId'] (as user() reads it), or null. */
	JsonObject signedIn() {
		return store.users.get(has("userId") ? text("userId") : text("puser"));
	}

	/** The account named by params['userId'] (sent with every signed-in request) or params['puser']. */
	public JsonObject user() {
		JsonObject u = signedIn();
		if (u == null) {
			throw new ApiServer.NotLogin();
		}
		return u;
	}

	/** The page of a list that rowStart (offset) and rowEnd (count, the app always sends 10) ask for. */
	public <T> List<T> page(List<T> all) {
		int from = has("rowStart") ? Integer.parseInt(text("rowStart")) : 0;
		int count = has("rowEnd") ? Integer.parseInt(text("rowEnd")) : all.size();
		from = Math.min(all.size(), Math.max(0, from));
		return all.subList(from, Math.min(all.size(), from + count));
	}

	public static JsonObject ok(String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("code", 1);
		r.addProperty("msg", msg);
		return r;
	}

	/** Success with one object (or any JSON) under "data". */
	public static JsonObject data(JsonElement data) {
		JsonObject r = ok("成功");
		r.add("data", data);
		return r;
	}

	public static JsonObject fail(String msg) {
		return fail(-1, msg);
	}

	public static JsonObject fail(int code, String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("code", code);
		r.addProperty("msg", msg);
		return r;
	}
}
