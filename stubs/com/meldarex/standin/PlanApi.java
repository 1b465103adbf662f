/*
 * Part of the API stand-in: the buyer's purchase plans, preset plans, materials and the purchase
 * calendar, with the home page's banners and the ingredient recommendations.
 * Plans are in Store.plans, presets in Store.presets, the materials users add in Store.materials
 * (the seed's are everyone's); an account's liked materials and liked sellers are the id arrays
 * "likeMaterials" and "likeUsers" on its record.
 * An item of a plan holds the material's fields (material, materialName, photo, unit, unitName,
 * avgprice, suggestPrice), its first-level type (typeId, typeName), what is to be bought (count,
 * price, amount, and nunitId, nunitName, standard when a spec unit was picked), and its state: "0"
 * to buy, "1" bought (finishTime, and what was planned as pcount, pprice, pamount, pnunitName,
 * pstandard), "2" dropped when the plan was ended. A plan's typeName, itemamount (by type, in
 * step) and sumamount follow its items; it is "0" new until it has items, "1" while some are to
 * buy, and "5" once none are.
 */
package com.meldarex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

class PlanApi {

	private static final String PLAN = "cook/p_purchaseplan/p_purchaseplan_";
	private static final String ITEM = "cook/p_purchaseplanitem/p_purchaseplanitem_";
	private static final String MATERIAL = "cook/p_material/p_material_";
	private static final String PRESET = "cook/p_presetplan/p_presetplan_";

	static void register(ApiServer s) {
		s.route("cook/p_firstpage/p_firstpage_preadFirstPage", PlanApi::firstPage);
		// 采购单与商品
		s.route(PLAN + "preadByPage", PlanApi::plans);
		s.route(PLAN + "pcreate", PlanApi::createPlan);
		s.route(PLAN + "pdeleteById", PlanApi::deletePlan);
		s.route(PLAN + "pimportMenus", PlanApi::importMenus);
		s.route(PLAN + "preadPurchasePlanInfo", PlanApi::planInfo);
		s.route(PLAN + "preadPurchaseInfo", PlanApi::planCost);
		s.route(PLAN + "pfinishPlanItems", PlanApi::endPlan);
		s.route(PLAN + "pupdatePlanItem", c -> changeItem(c, false));
		s.route(PLAN + "pfinishPlanItem", c -> changeItem(c, true));
		s.route(PLAN + "pimportPresetPlan", c -> importPreset(c, true));
		s.route(PLAN + "pimportPresetPlanFromPresetPlan", c -> importPreset(c, false));
		s.route(PLAN + "preadThisMonthPurchasePlan", PlanApi::month);
		s.route(ITEM + "pcreate", PlanApi::addItem);
		s.route(ITEM + "pdeleteById", PlanApi::deleteItem);
		s.route(ITEM + "preadPurchasePlanItemDetail", PlanApi::itemDetail);
		// 食材
		s.route("cook/p_materialtype/p_materialtype_preadMaterialFirstTypeList", c -> Call.data(c.store.seed.get("materialTypes")));
		s.route(MATERIAL + "preadMaterialUnitList", c -> Call.data(c.store.seed.get("units")));
		s.route(MATERIAL + "preadLatestUseByPage", c -> materialPage(c, latest(c, false)));
		s.route(MATERIAL + "preadLatestBuyByPage", c -> materialPage(c, latest(c, true)));
		s.route(MATERIAL + "preadLikeByPage", PlanApi::liked);
		s.route(MATERIAL + "preadMaterialByTypeByPage", c -> materialPage(c, filter(c, "typeId", c.text("materialType"), true)));
		s.route(MATERIAL + "preadByPage", c -> materialPage(c, filter(c, "materialName", c.text("materialName"), false)));
		s.route(MATERIAL + "pcreate", PlanApi::newMaterial);
		s.route("cook/p_user/p_user_plikematerial", c -> like(c, true));
		s.route("cook/p_user/p_user_punlikematerial", c -> like(c, false));
		// 预设计划
		s.route(PRESET + "preadByPage", PlanApi::presets);
		s.route(PRESET + "pcreate", PlanApi::createPreset);
		s.route(PRESET + "pdeleteById", PlanApi::deletePreset);
		s.route(PRESET + "readPresetPlanInfoById", PlanApi::presetInfo);
		s.route("cook/p_presetplanitem/p_presetplanitem_pcreate", PlanApi::addPresetItem);
		s.route("cook/p_presetplanitem/p_presetplanitem_pdeleteById", PlanApi::deletePresetItem);
		// 食材推介
		s.route("cook/p_materialrecommend/p_materialrecommend_preadByPage", c -> page(c, c.store.seedList("recommendations")));
		s.route("cook/p_materialrecommend/p_materialrecommend_preadById", PlanApi::recommendation);
		// 店铺收藏
		s.route("cook/p_user/p_user_preadLikeUserList", PlanApi::likedSellers);
		// 帮我买：收货信息
		s.route("cook/p_user/p_user_preadReceiverInfo", PlanApi::receiver);
	}

	/* ---------------- replies and small helpers ---------------- */

	/** Success with data {total, datas}: the page of the list that rowStart and rowEnd ask for. */
	static JsonObject page(Call c, List<JsonObject> all) {
		JsonObject d = new JsonObject();
		d.addProperty("total", all.size());
		d.add("datas", Store.array(c.page(all)));
		return Call.data(d);
	}

	/** A refusal with its text under "msg" and "data": some screens read the one, some the other. */
	static JsonObject refuse(String msg) {
		JsonObject r = Call.fail(msg);
		r.addProperty("data", msg);
		return r;
	}

	static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	static String text(JsonObject o, String field) {
		JsonElement e = o.get(field);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static double number(JsonObject o, String field) {
		try {
			return Double.parseDouble(text(o, field));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static List<JsonObject> objects(JsonObject o, String name) {
		if (!o.has(name)) {
			o.add(name, new JsonArray());
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : o.getAsJsonArray(name)) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	static boolean mine(Call c, JsonObject record) {
		return record != null && text(record, "puser").equals(text(c.user(), "id"));
	}

	static String unitName(Store s, String unit) {
		for (JsonObject u : s.seedList("units")) {
			if (text(u, "unit").equals(unit)) {
				return text(u, "unitName");
			}
		}
		return unit;
	}

	/* ---------------- home page ---------------- */

	/** The banners; a relative url is a page on this server. */
	static JsonObject firstPage(Call c) {
		List<JsonObject> banners = new ArrayList<JsonObject>();
		for (JsonObject b : c.store.seedList("banners")) {
			JsonObject copy = b.deepCopy();
			String url = text(b, "url");
			if (!url.isEmpty() && !url.contains("://")) {
				copy.addProperty("url", c.server.baseUrl() + url);
			}
			banners.add(copy);
		}
		return page(c, banners);
	}

	/* ---------------- materials ---------------- */

	/** The material with this id: the seed's, or one a user added; null if none. */
	static JsonObject material(Store s, String id) {
		for (JsonObject m : s.seedList("materials")) {
			if (text(m, "id").equals(id)) {
				return m;
			}
		}
		return s.materials.get(id);
	}

	/** The seed's materials and those the user added. */
	static List<JsonObject> materials(Call c) {
		List<JsonObject> all = c.store.seedList("materials");
		for (JsonObject m : c.store.materials.values()) {
			if (mine(c, m)) {
				all.add(m);
			}
		}
		return all;
	}

	/** The first-level type {id, typeName} over a second-level type id; "其他" for none. */
	static String[] firstType(Store s, String typeId) {
		for (JsonObject t : s.seedList("materialTypes")) {
			for (JsonElement child : t.getAsJsonArray("children")) {
				if (text(child.getAsJsonObject(), "id").equals(typeId)) {
					return new String[] { text(t, "id"), text(t, "typeName") };
				}
			}
		}
		return new String[] { "0", "其他" };
	}

	static JsonArray likes(JsonObject user, String name) {
		if (!user.has(name)) {
			user.add(name, new JsonArray());
		}
		return user.getAsJsonArray(name);
	}

	/** A page of materials as the search screens show them: a count of 1 and whether the user likes each. */
	static JsonObject materialPage(Call c, List<JsonObject> found) {
		JsonArray liked = likes(c.user(), "likeMaterials");
		List<JsonObject> shown = new ArrayList<JsonObject>();
		for (JsonObject m : found) {
			JsonObject f = m.deepCopy();
			f.addProperty("count", "1");
			f.addProperty("likematerial", liked.contains(m.get("id")) ? "1" : "0");
			shown.add(f);
		}
		return page(c, shown);
	}

	/** The user's materials whose field equals (or, by name, contains) the value. */
	static List<JsonObject> filter(Call c, String field, String value, boolean equal) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject m : materials(c)) {
			if (equal ? text(m, field).equals(value) : text(m, field).contains(value)) {
				found.add(m);
			}
		}
		return found;
	}

	/** The materials of the user's latest items (bought ones only, or any in plans and presets), newest first. */
	static List<JsonObject> latest(Call c, boolean bought) {
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (JsonObject p : c.store.plans.values()) {
			if (mine(c, p)) {
				for (JsonObject it : objects(p, "items")) {
					if (!bought || text(it, "state").equals("1")) {
						items.add(it);
					}
				}
			}
		}
		if (!bought) {
			for (JsonObject p : c.store.presets.values()) {
				if (mine(c, p)) {
					items.addAll(objects(p, "items"));
				}
			}
		}
		// Item ids grow, so a later id is a later use; a bought item counts from when it was bought.
		items.sort((a, b) -> bought && !text(a, "finishTime").equals(text(b, "finishTime"))
				? text(b, "finishTime").compareTo(text(a, "finishTime"))
				: Long.compare(Long.parseLong(text(b, "id")), Long.parseLong(text(a, "id"))));
		Set<String> ids = new LinkedHashSet<String>();
		for (JsonObject it : items) {
			ids.add(text(it, "material"));
		}
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (String id : ids) {
			JsonObject m = material(c.store, id);
			if (m != null) {
				found.add(m);
			}
		}
		return found;
	}

	static JsonObject liked(Call c) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement id : likes(c.user(), "likeMaterials")) {
			JsonObject m = material(c.store, id.getAsString());
			if (m != null) {
				found.add(0, m);
			}
		}
		return materialPage(c, found);
	}

	static JsonObject like(Call c, boolean like) {
		JsonObject m = material(c.store, c.text("material"));
		if (m == null) {
			return refuse("商品不存在");
		}
		return toggle(c, "likeMaterials", m.get("id"), like);
	}

	/** Puts the id into the user's list of liked things, or takes it out. */
	static JsonObject toggle(Call c, String name, JsonElement id, boolean like) {
		JsonArray liked = likes(c.user(), name);
		liked.remove(id);
		if (like) {
			liked.add(id);
		}
		return Call.ok(like ? "收藏成功" : "取消收藏成功");
	}

	/** A material the user names (with a photo if sent), put into the plan or preset it came from. */
	static JsonObject newMaterial(Call c) throws Exception {
		if (!c.has("materialName")) {
			return refuse("请输入商品名称");
		}
		JsonObject m = new JsonObject();
		m.addProperty("id", c.store.nextId());
		m.addProperty("puser", text(c.user(), "id"));
		m.addProperty("materialName", c.text("materialName"));
		m.addProperty("typeId", "");
		String unit = c.text("unit");
		for (JsonObject u : c.store.seedList("units")) {
			if (text(u, "unitName").equals(unit)) {
				unit = text(u, "unit");
			}
		}
		m.addProperty("unit", unit);
		m.addProperty("unitName", c.text("unit"));
		m.addProperty("nunitName", "");
		m.addProperty("avgprice", "0");
		m.addProperty("suggestPrice", "0");
		m.addProperty("photo", c.file("photo") != null ? c.file("photo") : "");
		c.store.materials.put(text(m, "id"), m);
		String count = c.has("count") ? c.text("count") : "1";
		JsonObject plan = c.store.plans.get(c.text("purchasePlan"));
		if (mine(c, plan) && !text(plan, "status").equals("5")) {
			plan.getAsJsonArray("items").add(newItem(c, m, count, "0", "0"));
			refresh(plan);
		}
		JsonObject preset = c.store.presets.get(c.text("presetPlan"));
		if (mine(c, preset)) {
			preset.getAsJsonArray("items").add(presetItem(c, m, count, "0"));
		}
		return Call.data(m);
	}

	/* ---------------- purchase plans ---------------- */

	/** Plans' statuses, then those of plans that are orders (OrderApi). */
	static final String[][] STATUS = { { "0", "新建" }, { "1", "采购中" }, { "5", "已完成" }, { "2", "待抢单" },
			{ "3", "待确认" }, { "4", "待验收" }, { "6", "待评价" }, { "7", "已评价" } };

	static void status(JsonObject plan, String status) {
		plan.addProperty("status", status);
		for (String[] s : STATUS) {
			if (s[0].equals(status)) {
				plan.addProperty("statusName", s[1]);
			}
		}
	}

	/** The user's plan with this id, or null. */
	static JsonObject plan(Call c, String id) {
		JsonObject p = c.store.plans.get(id);
		return mine(c, p) ? p : null;
	}

	/** The item with this id in one of the user's plans, with its plan, or null. */
	static JsonObject[] item(Call c, String id) {
		for (JsonObject p : c.store.plans.values()) {
			if (mine(c, p)) {
				for (JsonObject it : objects(p, "items")) {
					if (text(it, "id").equals(id)) {
						return new JsonObject[] { p, it };
					}
				}
			}
		}
		return null;
	}

	/** A new item to buy of the material: count at price; amount as given, or count × price. */
	static JsonObject newItem(Call c, JsonObject m, String count, String price, String amount) {
		JsonObject it = new JsonObject();
		it.addProperty("id", c.store.nextId());
		it.addProperty("material", text(m, "id"));
		for (String f : new String[] { "materialName", "photo", "unit", "unitName", "avgprice", "suggestPrice" }) {
			it.addProperty(f, text(m, f));
		}
		String[] type = firstType(c.store, text(m, "typeId"));
		it.addProperty("typeId", type[0]);
		it.addProperty("typeName", type[1]);
		it.addProperty("count", count);
		it.addProperty("price", price);
		it.addProperty("amount", amount != null && !amount.isEmpty() ? amount : money(number(it, "count") * number(it, "price")));
		it.addProperty("state", "0");
		spec(c, it);
		return it;
	}

	/** The spec unit picked for the item (nunit with its standard), or none. */
	static void spec(Call c, JsonObject it) {
		it.addProperty("nunitId", c.text("nunit"));
		it.addProperty("nunitName", c.has("nunit") ? unitName(c.store, c.text("nunit")) : "");
		it.addProperty("standard", c.has("nunit") ? c.text("standard") : "");
	}

	/** The items' first-level types in order of appearance: {typeId, typeName, itemTotal, sumamount}. */
	static List<JsonObject> types(List<JsonObject> items) {
		Map<String, JsonObject> types = new LinkedHashMap<String, JsonObject>();
		for (JsonObject it : items) {
			JsonObject t = types.get(text(it, "typeId"));
			if (t == null) {
				t = new JsonObject();
				t.addProperty("typeId", text(it, "typeId"));
				t.addProperty("typeName", text(it, "typeName"));
				types.put(text(it, "typeId"), t);
			}
			t.addProperty("itemTotal", (int) number(t, "itemTotal") + 1);
			t.addProperty("sumamount", money(number(t, "sumamount") + number(it, "amount")));
		}
		return new ArrayList<JsonObject>(types.values());
	}

	static String join(List<JsonObject> types, String field) {
		List<String> values = new ArrayList<String>();
		for (JsonObject t : types) {
			values.add(text(t, field));
		}
		return String.join(",", values);
	}

	static double sum(List<JsonObject> items) {
		double sum = 0;
		for (JsonObject it : items) {
			sum += number(it, "amount");
		}
		return sum;
	}

	/** The plan's items in a state ("0" to buy, "1" bought), or all but the dropped ones (null). */
	static List<JsonObject> items(JsonObject plan, String state) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject it : objects(plan, "items")) {
			if (state == null ? !text(it, "state").equals("2") : text(it, "state").equals(state)) {
				list.add(it);
			}
		}
		return list;
	}

	/** Brings the plan's totals by type and its status in step with its items. */
	static void refresh(JsonObject plan) {
		List<JsonObject> types = types(items(plan, null));
		plan.addProperty("typeName", join(types, "typeName"));
		plan.addProperty("itemamount", join(types, "sumamount"));
		plan.addProperty("sumamount", money(sum(items(plan, null))));
		String status = text(plan, "status");
		if (status.equals("0") && !types.isEmpty()) {
			status(plan, "1");
		}
		if (text(plan, "status").equals("1") && items(plan, "0").isEmpty() && !items(plan, "1").isEmpty()) {
			status(plan, "5");
		}
	}

	static JsonObject newPlan(Call c) {
		JsonObject p = new JsonObject();
		p.addProperty("id", c.store.nextId());
		p.addProperty("puser", text(c.user(), "id"));
		p.addProperty("createTime", Store.now());
		status(p, "0");
		p.addProperty("isOrder", "0");
		p.addProperty("isMenu", "0");
		p.add("items", new JsonArray());
		p.add("menus", new JsonArray());
		refresh(p);
		c.store.plans.put(text(p, "id"), p);
		return p;
	}

	/** A plan as the lists show it: without its items and recipes. */
	static JsonObject shown(JsonObject plan) {
		JsonObject copy = plan.deepCopy();
		copy.remove("items");
		copy.remove("menus");
		return copy;
	}

	static JsonObject plans(Call c) {
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonObject p : c.store.plans.values()) {
			if (mine(c, p)) {
				mine.add(0, shown(p));
			}
		}
		return page(c, mine);
	}

	static JsonObject createPlan(Call c) {
		return Call.data(shown(newPlan(c)));
	}

	static JsonObject deletePlan(Call c) {
		JsonObject p = plan(c, c.text("id"));
		if (p == null) {
			return refuse("采购单不存在");
		}
		if (text(p, "isOrder").equals("1")) {
			return refuse("订单不能删除");
		}
		c.store.plans.remove(c.text("id"));
		return Call.ok("删除成功");
	}

	/** The plan to add to: the user's, and not finished; else the refusal (which has a "code"). */
	static JsonObject open(Call c, String id) {
		JsonObject p = plan(c, id);
		if (p == null) {
			return refuse("采购单不存在");
		}
		return text(p, "status").equals("5") ? refuse("该采购单已完成") : p;
	}

	/** Imports recipes: kept in the plan's menus and counted on each recipe ("buy"), their ingredients added as items. */
	static JsonObject importMenus(Call c) {
		JsonObject plan = open(c, c.text("purchasePlan"));
		if (plan.has("code")) {
			return plan;
		}
		List<JsonObject> recipes = new ArrayList<JsonObject>();
		for (String id : c.text("menu").split(",")) {
			JsonObject r = c.store.recipe(id.trim());
			if (r != null) {
				recipes.add(r);
			}
		}
		if (recipes.isEmpty()) {
			return refuse("请选择菜谱");
		}
		JsonArray menus = plan.getAsJsonArray("menus");
		for (JsonObject r : recipes) {
			if (!menus.contains(r.get("id"))) {
				menus.add(r.get("id"));
			}
			r.addProperty("buy", (int) number(r, "buy") + 1);
			for (JsonObject ingredient : objects(r, "items")) {
				JsonObject m = material(c.store, text(ingredient, "material"));
				if (m != null) {
					// The quantity's leading number is the count ("2个" is 2); without one, 1.
					String count = text(ingredient, "quantity").replaceAll("^(\\d*).*$", "$1");
					plan.getAsJsonArray("items").add(newItem(c, m, count.isEmpty() ? "1" : count, text(m, "avgprice"), null));
				}
			}
		}
		plan.addProperty("isMenu", "1");
		refresh(plan);
		return Call.ok("添加成功");
	}

	static JsonObject addItem(Call c) {
		JsonObject p = open(c, c.text("purchasePlan"));
		if (p.has("code")) {
			return p;
		}
		JsonObject m = material(c.store, c.text("material"));
		if (m == null) {
			return refuse("商品不存在");
		}
		JsonObject it = newItem(c, m, c.text("count"), c.text("price"), c.text("amount"));
		if (c.has("unit")) {
			it.addProperty("unit", c.text("unit"));
			it.addProperty("unitName", unitName(c.store, c.text("unit")));
		}
		p.getAsJsonArray("items").add(it);
		refresh(p);
		return Call.data(it);
	}

	/** Saves an item to buy with new figures, or (bought) records what was bought and keeps what was planned. */
	static JsonObject changeItem(Call c, boolean bought) {
		JsonObject[] found = item(c, c.text("id"));
		if (found == null) {
			return refuse("商品不存在");
		}
		JsonObject it = found[1];
		if (!text(it, "state").equals("0")) {
			return refuse("该商品已完成采购");
		}
		if (bought) {
			for (String f : new String[] { "count", "price", "amount", "nunitName", "standard" }) {
				it.addProperty("p" + f, text(it, f));
			}
			it.addProperty("state", "1");
			it.addProperty("finishTime", Store.now());
		}
		it.addProperty("count", c.text("count"));
		it.addProperty("price", c.text("price"));
		it.addProperty("amount", c.text("amount"));
		if (c.has("unit")) {
			it.addProperty("unit", c.text("unit"));
			it.addProperty("unitName", unitName(c.store, c.text("unit")));
		}
		spec(c, it);
		refresh(found[0]);
		return Call.ok(bought ? "已完成采购" : "保存成功");
	}

	static JsonObject deleteItem(Call c) {
		JsonObject[] found = item(c, c.text("id"));
		if (found == null) {
			return refuse("商品不存在");
		}
		if (!text(found[1], "state").equals("0")) {
			return refuse("已采购的商品不能删除");
		}
		found[0].getAsJsonArray("items").remove(found[1]);
		refresh(found[0]);
		return Call.ok("删除成功");
	}

	/** Ends the plan: the listed items still to buy are dropped and the plan is finished. */
	static JsonObject endPlan(Call c) {
		JsonObject p = plan(c, c.text("purchasePlan"));
		if (p == null) {
			return refuse("采购单不存在");
		}
		List<String> ids = new ArrayList<String>();
		Collections.addAll(ids, c.text("id").split(","));
		for (JsonObject it : items(p, "0")) {
			if (ids.contains(text(it, "id"))) {
				it.addProperty("state", "2");
			}
		}
		status(p, "5");
		refresh(p);
		return Call.ok("已经完成采购计划");
	}

	/** The plan's detail: the items to buy by type, and the bought ones by the day they were bought. */
	static JsonObject planInfo(Call c) {
		JsonObject p = plan(c, c.text("purchasePlan"));
		if (p == null) {
			return refuse("采购单不存在");
		}
		List<JsonObject> open = items(p, "0");
		List<JsonObject> types = types(open);
		JsonObject nTypes = new JsonObject();
		nTypes.addProperty("typeNames", join(types, "typeName"));
		nTypes.addProperty("totalAmounts", join(types, "sumamount"));
		JsonObject nfinish = new JsonObject();
		nfinish.add("nFinishTypes", nTypes);
		nfinish.addProperty("totalNFinishAmount", sum(open));
		nfinish.add("nFinishItems", Store.array(open));

		Map<String, List<JsonObject>> days = new LinkedHashMap<String, List<JsonObject>>();
		List<JsonObject> bought = items(p, "1");
		bought.sort((a, b) -> text(b, "finishTime").compareTo(text(a, "finishTime")));
		for (JsonObject it : bought) {
			days.computeIfAbsent(text(it, "finishTime").substring(0, 10), d -> new ArrayList<JsonObject>()).add(it);
		}
		JsonArray calendars = new JsonArray();
		for (Map.Entry<String, List<JsonObject>> day : days.entrySet()) {
			List<JsonObject> dayTypes = types(day.getValue());
			JsonObject cal = new JsonObject();
			cal.addProperty("createTime", day.getKey());
			cal.addProperty("calendarAmount", Double.parseDouble(money(sum(day.getValue()))));
			cal.addProperty("status", "1");
			cal.addProperty("typeNames", join(dayTypes, "typeName"));
			cal.addProperty("totalAmounts", join(dayTypes, "sumamount"));
			cal.add("items", Store.array(day.getValue()));
			calendars.add(cal);
		}
		JsonObject finish = new JsonObject();
		finish.addProperty("totalFinishAmount", sum(bought));
		finish.add("finishCalendars", calendars);

		JsonObject data = new JsonObject();
		data.add("finish", finish);
		data.add("nfinish", nfinish);
		return Call.data(data);
	}

	/** The plan's cost by type: its items (all but the dropped ones) and each type's sum. */
	static JsonObject planCost(Call c) {
		JsonObject p = plan(c, c.text("purchasePlan"));
		if (p == null) {
			return refuse("采购单不存在");
		}
		JsonObject data = new JsonObject();
		data.add("typeList", Store.array(types(items(p, null))));
		data.add("itemList", Store.array(items(p, null)));
		return Call.data(data);
	}

	/** One item: what was planned (p...) and, once bought, what was bought (f...). */
	static JsonObject itemDetail(Call c) {
		JsonObject[] found = item(c, c.text("id"));
		if (found == null) {
			return refuse("商品不存在");
		}
		JsonObject it = found[1];
		boolean bought = text(it, "state").equals("1");
		JsonObject d = new JsonObject();
		for (String f : new String[] { "photo", "materialName", "avgprice" }) {
			d.addProperty(f, text(it, f));
		}
		for (String f : new String[] { "price", "count", "amount", "nunitName", "standard" }) {
			d.addProperty("p" + f, text(it, bought ? "p" + f : f));
			if (bought) {
				d.addProperty("f" + f, text(it, f));
			}
		}
		d.addProperty("punitName", text(it, "unitName"));
		d.addProperty("funitName", text(it, "unitName"));
		return Call.data(d);
	}

	/** The purchase calendar: the month's plan days and totals, and the plans of the asked day. */
	static JsonObject month(Call c) {
		Calendar asked = Calendar.getInstance();
		try {
			asked.setTime(new SimpleDateFormat("yyyy-M-d").parse(c.text("queryDate")));
		} catch (ParseException e) {
			return refuse("日期格式不正确");
		}
		Set<Integer> days = new TreeSet<Integer>();
		double monthAmount = 0;
		double dayAmount = 0;
		JsonArray dayPlans = new JsonArray();
		for (JsonObject p : c.store.plans.values()) {
			if (!mine(c, p)) {
				continue;
			}
			Calendar made = Calendar.getInstance();
			try {
				made.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(text(p, "createTime")));
			} catch (ParseException e) {
				continue;
			}
			if (made.get(Calendar.YEAR) != asked.get(Calendar.YEAR) || made.get(Calendar.MONTH) != asked.get(Calendar.MONTH)) {
				continue;
			}
			double infact = sum(items(p, "1"));
			days.add(made.get(Calendar.DAY_OF_MONTH));
			monthAmount += infact;
			if (made.get(Calendar.DAY_OF_MONTH) == asked.get(Calendar.DAY_OF_MONTH)) {
				dayAmount += infact;
				JsonObject row = new JsonObject();
				row.addProperty("id", text(p, "id"));
				row.addProperty("nikename", text(c.user(), "nikeName"));
				row.addProperty("planamount", text(p, "sumamount"));
				row.addProperty("infactamount", money(infact));
				row.addProperty("isMenu", text(p, "isMenu"));
				row.addProperty("createTime", text(p, "createTime"));
				dayPlans.add(row);
			}
		}
		return calendar(days, monthAmount, dayAmount, "thisDatePurchasePlans", dayPlans);
	}

	/** A month as the calendar screen reads it: the marked days, the month's and the day's totals, the day's rows. */
	static JsonObject calendar(Set<Integer> days, double monthAmount, double dayAmount, String rowsName, JsonArray rows) {
		JsonObject dates = new JsonObject();
		if (!days.isEmpty()) {
			List<String> list = new ArrayList<String>();
			for (Integer d : days) {
				list.add(String.valueOf(d));
			}
			dates.addProperty("datas", String.join(",", list));
		}
		JsonObject total = new JsonObject();
		total.addProperty("thisMonthAmount", money(monthAmount));
		JsonObject today = new JsonObject();
		today.addProperty("todayAmount", money(dayAmount));
		JsonObject data = new JsonObject();
		data.add("thisMonthDates", dates);
		data.add("thisMonthAmount", total);
		data.add("todayAmount", today);
		data.add(rowsName, rows);
		return Call.data(data);
	}

	/* ---------------- preset plans ---------------- */

	static JsonObject preset(Call c, String id) {
		JsonObject p = c.store.presets.get(id);
		return mine(c, p) ? p : null;
	}

	static JsonObject presetItem(Call c, JsonObject m, String count, String price) {
		JsonObject it = newItem(c, m, count, price, null);
		it.remove("state");
		return it;
	}

	/** The presets, each with its item count by type (typeName and materialCount in step). */
	static JsonObject presets(Call c) {
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonObject p : c.store.presets.values()) {
			if (mine(c, p)) {
				JsonObject row = p.deepCopy();
				row.remove("items");
				List<JsonObject> types = types(objects(p, "items"));
				row.addProperty("typeName", join(types, "typeName"));
				row.addProperty("materialCount", join(types, "itemTotal"));
				mine.add(0, row);
			}
		}
		return page(c, mine);
	}

	static JsonObject createPreset(Call c) {
		JsonObject p = new JsonObject();
		p.addProperty("id", c.store.nextId());
		p.addProperty("puser", text(c.user(), "id"));
		p.addProperty("planName", c.text("planName"));
		p.addProperty("createTime", Store.now());
		p.add("items", new JsonArray());
		c.store.presets.put(text(p, "id"), p);
		return Call.ok("添加成功");
	}

	static JsonObject deletePreset(Call c) {
		if (preset(c, c.text("id")) == null) {
			return refuse("预设计划不存在");
		}
		c.store.presets.remove(c.text("id"));
		return Call.ok("删除成功");
	}

	static JsonObject presetInfo(Call c) {
		JsonObject p = preset(c, c.text("id"));
		if (p == null) {
			return refuse("预设计划不存在");
		}
		JsonObject data = new JsonObject();
		data.addProperty("total", objects(p, "items").size());
		data.add("typeList", Store.array(types(objects(p, "items"))));
		data.add("itemList", Store.array(objects(p, "items")));
		return Call.data(data);
	}

	static JsonObject addPresetItem(Call c) {
		JsonObject p = preset(c, c.text("presetPlan"));
		if (p == null) {
			return refuse("请选择预设计划");
		}
		JsonObject m = material(c.store, c.text("material"));
		if (m == null) {
			return refuse("商品不存在");
		}
		p.getAsJsonArray("items").add(presetItem(c, m, "1", c.has("price") ? c.text("price") : text(m, "avgprice")));
		return Call.ok("添加成功");
	}

	static JsonObject deletePresetItem(Call c) {
		for (JsonObject p : c.store.presets.values()) {
			if (mine(c, p)) {
				for (JsonObject it : objects(p, "items")) {
					if (text(it, "id").equals(c.text("id"))) {
						p.getAsJsonArray("items").remove(it);
						return Call.ok("删除成功");
					}
				}
			}
		}
		return refuse("商品不存在");
	}

	/** The preset's items into the given plan (intoPlan) or into a new one. */
	static JsonObject importPreset(Call c, boolean intoPlan) {
		JsonObject preset = preset(c, c.text("presetPlan"));
		if (preset == null) {
			return refuse("预设计划不存在");
		}
		if (objects(preset, "items").isEmpty()) {
			return refuse("请添加预设计划");
		}
		JsonObject plan = intoPlan ? open(c, c.text("purchasePlan")) : newPlan(c);
		if (plan.has("code")) {
			return plan;
		}
		for (JsonObject it : objects(preset, "items")) {
			JsonObject m = material(c.store, text(it, "material"));
			if (m != null) {
				plan.getAsJsonArray("items").add(newItem(c, m, text(it, "count"), text(it, "price"), null));
			}
		}
		refresh(plan);
		return Call.ok("导入成功");
	}

	/* ---------------- recommendations, liked sellers, receiver ---------------- */

	static JsonObject recommendation(Call c) {
		for (JsonObject r : c.store.seedList("recommendations")) {
			if (text(r, "id").equals(c.text("id"))) {
				return Call.data(r);
			}
		}
		return refuse("推介不存在");
	}

	/** An account as a receiver or a shop: its open fields, a score, and region names for the ids. */
	static JsonObject receiverOf(Store s, JsonObject user) {
		JsonObject r = Store.open(user);
		if (text(r, "commentScore").isEmpty()) {
			r.addProperty("commentScore", "0");
		}
		for (String region : new String[] { "province", "city", "district" }) {
			r.addProperty(region, regionName(s, text(user, region)));
		}
		return r;
	}

	static String regionName(Store s, String id) {
		for (JsonObject p : s.seedList("provinces")) {
			if (text(p, "id").equals(id)) {
				return text(p, "shortName");
			}
			for (JsonObject city : objects(p, "cities")) {
				if (text(city, "id").equals(id)) {
					return text(city, "shortName");
				}
				for (JsonObject d : objects(city, "districts")) {
					if (text(d, "id").equals(id)) {
						return text(d, "shortName");
					}
				}
			}
		}
		return id;
	}

	/** The accounts the user likes (a buyer's shops, a seller's customers), with no comments. */
	static JsonObject likedSellers(Call c) {
		JsonArray users = new JsonArray();
		for (JsonElement id : likes(c.user(), "likeUsers")) {
			JsonObject seller = c.store.users.get(id.getAsString());
			if (seller != null) {
				JsonObject r = receiverOf(c.store, seller);
				r.addProperty("likeUser", "1");
				users.add(r);
			}
		}
		JsonObject data = new JsonObject();
		data.add("likeUsers", users);
		data.add("comments", new JsonArray());
		return Call.data(data);
	}

	/**
	 * The delivery details on the account; isDistance is 1 where delivery is open: a seller works
	 * in the user's city.
	 */
	static JsonObject receiver(Call c) {
		JsonObject u = c.user();
		JsonObject r = receiverOf(c.store, u);
		if (text(r, "balance").isEmpty()) {
			r.addProperty("balance", "0");
		}
		int near = 0;
		for (JsonObject other : c.store.users.values()) {
			if (text(other, "userType").equals("1") && !text(u, "city").isEmpty() && text(other, "city").equals(text(u, "city"))) {
				near = 1;
			}
		}
		r.addProperty("isDistance", near);
		JsonObject data = new JsonObject();
		data.add("receiver", r);
		return Call.data(data);
	}
}
