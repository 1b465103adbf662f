/*
 * Part of the API stand-in: recipes, their likes and buys, today's menu and the recipes of a plan.
 * Recipes are the seed's (tagName is a category of the recipe home, "special" a special category,
 * isToday "1" puts it on today's menu); a recipe record keeps what users do to it: "likers" (the
 * ids of the accounts that saved it), "view" (detail reads) and "buy" (imports into plans, counted
 * by PlanApi). Lists answer data {total, datas} with each recipe as a card, likemenu "1" when the
 * caller saved it.
 */
package com.meldarex.standin;

import static com.meldarex.standin.PlanApi.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;

class RecipeApi {

	static void register(ApiServer s) {
		s.route("cook/p_menufirstpageimg/p_menufirstpageimg_preadImg", RecipeApi::homePage);
		s.route("cook/p_menu/p_menu_preadByPage", c -> page(c, r -> c.text("tagName").isEmpty()
				|| c.text("tagName").equals(text(r, "tagName")) || c.text("tagName").equals(text(r, "special"))));
		s.route("cook/p_menu/p_menu_preadByMenuName", c -> page(c, r -> text(r, "menuName").contains(c.text("menuName"))));
		s.route("cook/p_menu/p_menu_preadMyLikeByPage", c -> page(c, r -> liked(r, c.user())));
		s.route("cook/p_menu/p_menu_preadLikeByPage", c -> sorted(c, r -> -likers(r).size()));
		s.route("cook/p_menu/p_menu_preadBuyByPage", c -> sorted(c, r -> -num(r, "buy")));
		s.route("cook/p_menu/p_menu_preadNewByPage", c -> sorted(c, r -> -num(r, "createTime")));
		s.route("cook/p_menu/p_menu_preadTodayMenu", c -> page(c, r -> "1".equals(text(r, "isToday"))));
		s.route("cook/p_menu/p_menu_preadSpecialMenuFirstPageByPage", RecipeApi::specialFirstPage);
		s.route("cook/p_menu/p_menu_preadMenuDetailById", RecipeApi::detail);
		s.route("cook/p_user/p_user_plikemenu", c -> like(c, true));
		s.route("cook/p_user/p_user_punlikemenu", c -> like(c, false));
		s.route("cook/p_menu/p_menu_preadMenuFromPurchase", RecipeApi::planRecipes);
	}

	/** Banners (type "0") and categories (type "1") of the recipe home. */
	static JsonObject homePage(Call c) {
		JsonObject data = new JsonObject();
		data.add("datas", c.store.seed.getAsJsonArray("recipeTags"));
		return Call.data(data);
	}

	/** The page rowStart/rowEnd asks for of the recipes that match, as {total, datas}. */
	static JsonObject page(Call c, Predicate<JsonObject> match) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject r : c.store.seedList("recipes")) {
			if (match.test(r)) {
				all.add(card(c, r));
			}
		}
		return PlanApi.page(c, all);
	}

	/** All recipes, most first by the key (a negated count). */
	static JsonObject sorted(Call c, ToLongFunction<JsonObject> key) {
		List<JsonObject> all = c.store.seedList("recipes");
		all.sort(Comparator.comparingLong(key));
		List<JsonObject> cards = new ArrayList<JsonObject>();
		for (JsonObject r : all) {
			cards.add(card(c, r));
		}
		return PlanApi.page(c, cards);
	}

	/** The special categories (the recipes' "special" names) and the first page of the first one. */
	static JsonObject specialFirstPage(Call c) {
		JsonArray types = new JsonArray();
		List<String> names = new ArrayList<String>();
		for (JsonObject r : c.store.seedList("recipes")) {
			String name = text(r, "special");
			if (!name.isEmpty() && !names.contains(name)) {
				names.add(name);
				JsonObject t = new JsonObject();
				t.addProperty("id", String.valueOf(names.size()));
				t.addProperty("specialName", name);
				types.add(t);
			}
		}
		JsonObject data = new JsonObject();
		data.add("specialType", types);
		List<JsonObject> menus = new ArrayList<JsonObject>();
		for (JsonObject r : c.store.seedList("recipes")) {
			if (!names.isEmpty() && names.get(0).equals(text(r, "special"))) {
				menus.add(card(c, r));
			}
		}
		data.addProperty("total", menus.size());
		data.add("menus", Store.array(menus.subList(0, Math.min(10, menus.size()))));
		return Call.data(data);
	}

	/** One recipe with its ingredients (and their materials' photos) and steps; counts a view. */
	static JsonObject detail(Call c) {
		JsonObject r = c.store.recipe(c.text("id"));
		if (r == null) {
			return Call.fail("菜谱不存在");
		}
		r.addProperty("view", num(r, "view") + 1);
		JsonArray items = new JsonArray();
		for (JsonElement e : r.getAsJsonArray("items")) {
			JsonObject item = e.getAsJsonObject().deepCopy();
			for (JsonObject m : c.store.seedList("materials")) {
				if (m.get("id").equals(item.get("material"))) {
					item.add("photo", m.get("photo"));
				}
			}
			items.add(item);
		}
		JsonObject data = new JsonObject();
		data.add("menu", card(c, r));
		data.add("menuitem", items);
		data.add("menustep", r.getAsJsonArray("steps"));
		return Call.data(data);
	}

	/** Saves (like) or unsaves the recipe params['menu'] for the account params['puser']. */
	static JsonObject like(Call c, boolean like) {
		JsonObject r = c.store.recipe(c.text("menu"));
		if (r == null) {
			return Call.fail("菜谱不存在");
		}
		JsonArray likers = likers(r);
		JsonElement id = c.user().get("id");
		if (like == likers.contains(id)) {
			return Call.fail(like ? "已收藏" : "未收藏");
		}
		if (like) {
			likers.add(id);
		} else {
			likers.remove(id);
		}
		r.add("likers", likers);
		return Call.ok(like ? "收藏成功" : "取消收藏成功");
	}

	/** The recipes the caller's plan params['purchasePlan'] was imported from (its "menus"). */
	static JsonObject planRecipes(Call c) {
		JsonObject plan = c.store.plans.get(c.text("purchasePlan"));
		if (plan == null || !plan.get("puser").equals(c.user().get("id"))) {
			return Call.fail("采购计划不存在");
		}
		JsonArray cards = new JsonArray();
		if (plan.has("menus")) {
			for (JsonElement id : plan.getAsJsonArray("menus")) {
				JsonObject r = c.store.recipe(id.getAsString());
				if (r != null) {
					cards.add(card(c, r));
				}
			}
		}
		return Call.data(cards);
	}

	/** The recipe as lists show it: without items, steps and likers, with its counts and likemenu. */
	static JsonObject card(Call c, JsonObject r) {
		JsonObject card = r.deepCopy();
		card.remove("items");
		card.remove("steps");
		card.remove("likers");
		card.addProperty("love", likers(r).size());
		card.addProperty("view", num(r, "view"));
		card.addProperty("buy", num(r, "buy"));
		JsonObject u = c.signedIn();
		card.addProperty("likemenu", u != null && liked(r, u) ? "1" : "0");
		if ("1".equals(text(r, "isToday"))) {
			card.addProperty("isTodayTime", Store.now().substring(0, 10));
		}
		return card;
	}

	static boolean liked(JsonObject r, JsonObject user) {
		return likers(r).contains(user.get("id"));
	}

	static JsonArray likers(JsonObject r) {
		return r.has("likers") ? r.getAsJsonArray("likers") : new JsonArray();
	}

	/** A count of the record (0 when missing); for createTime, its digits. */
	static long num(JsonObject r, String name) {
		String digits = text(r, name).replaceAll("\\D", "");
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}
}
