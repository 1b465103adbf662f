/*
 * Part of the API stand-in: sellers: the seller application, the order hall, bids and the seller's pages.
 *
 * A buyer becomes a seller through the application (p_user_ptoBeSaler): with no reviewer here, a
 * complete one (the four document photos, the shop's full and short names, the market and a map
 * point) is accepted at once: approveResult "审批通过" and userType "1".
 * A seller sees each order in its own status: "2" open and not bid on by this seller, "3" bid on
 * (the buyer to choose), "4" this seller chosen, "6" accepted and the buyer to rate, "7" rated;
 * orders another seller got are no longer shown. The seller's rating of the buyer (OrderApi's
 * pcomments) is kept apart from the buyer's: the order's own status follows the buyer.
 * A seller's deposit ("deposit", paid through Alipay as "bzj") sets its level, one of LEVELS by
 * the tiers of DEPOSITS.
 */
package com.meldarex.standin;

import static com.meldarex.standin.PlanApi.money;
import static com.meldarex.standin.PlanApi.number;
import static com.meldarex.standin.PlanApi.refuse;
import static com.meldarex.standin.PlanApi.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

class SellerApi {

	private static final String PLAN = "cook/p_purchaseplan/p_purchaseplan_";
	/** The deposit each level starts at (the tiers of the deposit screen), and the levels' names. */
	static final double[] DEPOSITS = { 0, 500, 2000, 5000, 10000 };
	static final String[] LEVELS = { "铁牌用户", "铜牌用户", "银牌用户", "金牌用户", "钻石用户" };
	/** What the application sends as text. */
	private static final String[] SHOP = { "businessFullName", "businessAliasName", "address", "market", "salerDesc",
			"acceptor", "acceptorPhone", "latitude", "longitude", "province", "city", "district" };
	/** What a complete application holds, each with the form's message for it missing. */
	private static final String[][] PAPERS = { { "licencePhoto", "请上传营业执照" }, { "idcardPhoto", "请上传身份证正面" },
			{ "idcardPhoto2", "请上传身份证反面" }, { "foodLicencePhoto", "请上传食品流通许可证" }, { "businessFullName", "请输入商家全称" },
			{ "businessAliasName", "请输入商家别名" }, { "market", "请输入市场名称" }, { "latitude", "请选择市场在地图上的位置" } };

	static void register(ApiServer s) {
		// 成为卖家
		s.route("cook/p_user/p_user_preadMySalerInfo", c -> Call.data(ProfileApi.info(c.store, c.user())));
		s.route("cook/p_user/p_user_ptoBeSaler", SellerApi::toBeSeller);
		// 抢单
		s.route(PLAN + "preadOrderList", SellerApi::orders);
		s.route(PLAN + "preadOrderInfo", SellerApi::orderInfo);
		s.route(PLAN + "poutbid", SellerApi::withdraw);
		s.route(PLAN + "preadThisMonthSalesSlip", SellerApi::month);
		// 荣誉榜, 保证金, 我的评价
		s.route(PLAN + "preadHonorList", SellerApi::honours);
		s.route("cook/p_user/p_user_preadUserLevel", SellerApi::level);
		s.route("cook/p_user/p_user_preadMyComments", SellerApi::myComments);
	}

	/* ---------------- the application ---------------- */

	/** Saves what the application sends; a complete one makes the account a seller at once. */
	static JsonObject toBeSeller(Call c) {
		JsonObject u = c.user();
		for (String f : SHOP) {
			if (c.has(f)) {
				u.addProperty(f, c.text(f));
			}
		}
		for (String f : new String[] { "photo", "licencePhoto", "idcardPhoto", "idcardPhoto2", "foodLicencePhoto" }) {
			if (c.file(f) != null) {
				u.addProperty(f, c.file(f));
			}
		}
		for (String[] p : PAPERS) {
			if (text(u, p[0]).isEmpty()) {
				return refuse(p[1]);
			}
		}
		u.addProperty("approveResult", "审批通过");
		u.addProperty("userType", "1");
		deposit(u, 0);
		return Call.ok("提交成功");
	}

	/* ---------------- deposit and level ---------------- */

	static int level(JsonObject seller) {
		int level = 0;
		for (int i = 0; i < DEPOSITS.length; i++) {
			if (number(seller, "deposit") >= DEPOSITS[i] - 0.005) {
				level = i;
			}
		}
		return level;
	}

	/** Adds to the seller's deposit and brings its level's name in step. */
	static void deposit(JsonObject seller, double fee) {
		seller.addProperty("deposit", money(number(seller, "deposit") + fee));
		seller.addProperty("userLevel", LEVELS[level(seller)]);
	}

	/** Why the user can't pay fee into its deposit (a tier's amount), or null. */
	static String cannotDeposit(JsonObject user, double fee) {
		if (!OrderApi.seller(user)) {
			return "您还不是卖家";
		}
		for (double d : DEPOSITS) {
			if (d > 0 && Math.abs(d - fee) < 0.005) {
				return null;
			}
		}
		return "支付金额不正确";
	}

	static JsonObject level(Call c) {
		JsonObject u = c.user();
		JsonObject d = new JsonObject();
		d.addProperty("userLevel", String.valueOf(level(u)));
		d.addProperty("deposit", money(number(u, "deposit")));
		return Call.data(d);
	}

	/* ---------------- orders as a seller sees them ---------------- */

	/** The order's status for this seller, or null when another seller got it. */
	static String statusFor(JsonObject order, String seller) {
		if (OrderApi.open(order)) {
			return OrderApi.bidOf(order, seller) != null ? "3" : "2";
		}
		if (!text(order, "bidder").equals(seller)) {
			return null;
		}
		return text(order, "status").equals("4") ? "4" : order.has("sellerComment") ? "7" : "6";
	}

	/**
	 * The order hall (orderStatus "0": the open orders of others) or the seller's own orders ("1":
	 * bid on or got), newest first, by the buyer's score (orderType "0"), by amount ("1") or of the
	 * buyers the seller likes only ("2"); the rows sit under data.data.
	 */
	static JsonObject orders(Call c) {
		JsonObject seller = c.user();
		if (!OrderApi.seller(seller)) {
			return refuse("您还不是卖家");
		}
		String id = text(seller, "id");
		boolean hall = !c.text("orderStatus").equals("1");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject order : c.store.plans.values()) {
			String status = text(order, "isOrder").equals("1") ? statusFor(order, id) : null;
			JsonObject buyer = c.store.users.get(text(order, "puser"));
			if (status == null || buyer == seller || (hall ? !OrderApi.open(order) : status.equals("2"))
					|| c.text("orderType").equals("2") && !PlanApi.likes(seller, "likeUsers").contains(buyer.get("id"))) {
				continue;
			}
			List<JsonObject> types = PlanApi.types(PlanApi.items(order, "0"));
			JsonObject row = new JsonObject();
			row.add("id", order.get("id"));
			row.addProperty("nikeName", text(buyer, "nikeName"));
			row.addProperty("photo", text(buyer, "photo"));
			PlanApi.status(row, status);
			row.addProperty("typeName", PlanApi.join(types, "typeName"));
			row.addProperty("itemamount", PlanApi.join(types, "sumamount"));
			row.addProperty("sumamount", text(order, "planamount"));
			row.addProperty("bidderCount", String.valueOf(PlanApi.objects(order, "bids").size()));
			row.addProperty("commentScore", number(buyer, "commentScore"));
			rows.add(0, row);
		}
		if (c.text("orderType").equals("0")) {
			rows.sort(Comparator.comparingDouble((JsonObject r) -> -number(r, "commentScore")));
		} else if (c.text("orderType").equals("1")) {
			rows.sort(Comparator.comparingDouble((JsonObject r) -> -number(r, "sumamount")));
		}
		JsonObject d = new JsonObject();
		d.add("data", Store.array(c.page(rows)));
		d.addProperty("total", rows.size());
		return Call.data(d);
	}

	/** Kilometres between two accounts' map points, "0" when one has none. */
	static String distance(JsonObject a, JsonObject b) {
		if (text(a, "latitude").isEmpty() || text(b, "latitude").isEmpty()) {
			return "0";
		}
		double la1 = Math.toRadians(number(a, "latitude"));
		double la2 = Math.toRadians(number(b, "latitude"));
		double dLng = Math.toRadians(number(b, "longitude") - number(a, "longitude"));
		double cos = Math.sin(la1) * Math.sin(la2) + Math.cos(la1) * Math.cos(la2) * Math.cos(dLng);
		return money(6371 * Math.acos(Math.max(-1, Math.min(1, cos))));
	}

	/**
	 * The order as the seller's detail shows it: OrderApi's detail (receiver, items, bidders) with
	 * the buyer's scores, the comments on the buyer, the distance, this seller's bid, whether it
	 * may bid and whether it may withdraw its bid.
	 */
	static JsonObject orderInfo(Call c) {
		JsonObject detail = OrderApi.detail(c);
		if (detail.get("code").getAsInt() < 1) {
			return detail;
		}
		JsonObject seller = c.user();
		JsonObject order = OrderApi.order(c.store, c.text("purchasePlan"));
		JsonObject buyer = c.store.users.get(text(order, "puser"));
		JsonObject data = detail.getAsJsonObject("data");
		JsonObject r = data.getAsJsonObject("receiver");
		OrderApi.scores(r, buyer, "commentScore1", "commentScore2", "commentScore3");
		r.addProperty("distance", distance(seller, buyer));
		r.addProperty("likeUser", PlanApi.likes(seller, "likeUsers").contains(buyer.get("id")) ? "1" : "0");
		JsonObject bid = OrderApi.bidOf(order, text(seller, "id"));
		if (bid != null) {
			r.addProperty("amount", text(bid, "amount"));
		}
		JsonObject canBid = new JsonObject();
		String no = OrderApi.cannotBid(seller, order);
		canBid.addProperty("canBid", no == null);
		canBid.addProperty("msg", no == null ? "" : no);
		JsonObject info = new JsonObject();
		info.add("receiver", r);
		info.add("materials", data.getAsJsonObject("nfinish").get("items"));
		info.add("types", Store.array(PlanApi.types(PlanApi.items(order, "0"))));
		info.add("bidders", data.get("bidders"));
		info.add("comments", OrderApi.commentsOn(c.store, text(buyer, "id")));
		info.add("isCanBid", canBid);
		info.addProperty("isOutBid", bid != null && OrderApi.open(order));
		return Call.data(info);
	}

	/** The seller takes its bid back while the buyer has not chosen: with no bids left the order is open again. */
	static JsonObject withdraw(Call c) {
		JsonObject seller = c.user();
		JsonObject order = OrderApi.order(c.store, c.text("purchasePlan"));
		JsonObject bid = order == null ? null : OrderApi.bidOf(order, text(seller, "id"));
		if (bid == null || !OrderApi.open(order)) {
			return refuse("您没有报名该订单或买家已选定卖家");
		}
		order.getAsJsonArray("bids").remove(bid);
		if (order.getAsJsonArray("bids").size() == 0) {
			PlanApi.status(order, "2");
		}
		return Call.ok("退出报名成功");
	}

	/** The seller rates the buyer of an order it delivered, once; the order's status stays the buyer's. */
	static JsonObject rateBuyer(Call c, JsonObject order) {
		if (!text(order, "status").equals("6") && !text(order, "status").equals("7") || order.has("sellerComment")) {
			return refuse("订单不存在或不在待评价状态");
		}
		if (!text(order, "puser").equals(c.text("toUser"))) {
			return refuse("只能评价您送菜的买家");
		}
		if (!c.has("message")) {
			return refuse("请说几句话");
		}
		order.addProperty("sellerComment", Store.now());
		OrderApi.note(c, c.user(), order);
		return Call.ok("评价成功");
	}

	/* ---------------- the seller's pages ---------------- */

	/** The sellers by orders done, each with its level, its latest bid's time and what it has done. */
	static JsonObject honours(Call c) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject u : c.store.users.values()) {
			if (!OrderApi.seller(u)) {
				continue;
			}
			JsonObject b = OrderApi.bidder(c.store, u, u, null);
			String latest = "";
			for (JsonObject order : c.store.plans.values()) {
				JsonObject bid = text(order, "isOrder").equals("1") ? OrderApi.bidOf(order, text(u, "id")) : null;
				if (bid != null && text(bid, "createTime").compareTo(latest) > 0) {
					latest = text(bid, "createTime");
				}
			}
			JsonObject row = new JsonObject();
			row.addProperty("businessAliasName", text(u, "businessAliasName"));
			row.addProperty("userLevel", LEVELS[level(u)]);
			row.addProperty("photo", text(u, "photo"));
			row.addProperty("bidTime", latest);
			row.addProperty("msg", "成交" + text(b, "orderCount") + "单 评分" + text(b, "commentScore"));
			row.add("orders", b.get("orderCount"));
			rows.add(row);
		}
		rows.sort(Comparator.comparingInt((JsonObject r) -> -r.get("orders").getAsInt()));
		return Call.data(Store.array(rows));
	}

	/** The user's scores and the comments on it, newest first: myInfo and comments. */
	static JsonObject myComments(Call c) {
		JsonObject u = c.user();
		JsonObject info = OrderApi.bidder(c.store, u, u, null);
		JsonElement comments = info.remove("comments");
		JsonObject d = new JsonObject();
		d.add("myInfo", info);
		d.add("comments", comments);
		return Call.data(d);
	}

	/**
	 * The sales calendar: the days of the month the seller took orders (by its bid's day), the
	 * month's and the asked day's takings, and that day's orders as thisDateSalesSlips.
	 */
	static JsonObject month(Call c) {
		JsonObject seller = c.user();
		Calendar asked = Calendar.getInstance();
		try {
			asked.setTime(new SimpleDateFormat("yyyy-M-d").parse(c.text("queryDate")));
		} catch (ParseException e) {
			return refuse("日期格式不正确");
		}
		Set<Integer> days = new TreeSet<Integer>();
		double monthAmount = 0;
		double dayAmount = 0;
		JsonArray slips = new JsonArray();
		for (JsonObject order : c.store.plans.values()) {
			String status = text(order, "isOrder").equals("1") ? statusFor(order, text(seller, "id")) : null;
			if (status == null || status.equals("2") || status.equals("3")) {
				continue;
			}
			Calendar taken = Calendar.getInstance();
			try {
				taken.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(text(OrderApi.bidOf(order, text(seller, "id")), "createTime")));
			} catch (ParseException e) {
				continue;
			}
			if (taken.get(Calendar.YEAR) != asked.get(Calendar.YEAR) || taken.get(Calendar.MONTH) != asked.get(Calendar.MONTH)) {
				continue;
			}
			days.add(taken.get(Calendar.DAY_OF_MONTH));
			monthAmount += number(order, "bidAmount");
			if (taken.get(Calendar.DAY_OF_MONTH) == asked.get(Calendar.DAY_OF_MONTH)) {
				dayAmount += number(order, "bidAmount");
				JsonObject buyer = c.store.users.get(text(order, "puser"));
				JsonObject row = new JsonObject();
				row.add("id", order.get("id"));
				row.addProperty("purchaser", text(buyer, "nikeName"));
				row.addProperty("planamount", text(order, "planamount"));
				row.addProperty("infactamount", text(order, "bidAmount"));
				row.addProperty("isMenu", text(order, "isMenu"));
				row.addProperty("createTime", text(order, "createTime"));
				slips.add(row);
			}
		}
		return PlanApi.calendar(days, monthAmount, dayAmount, "thisDateSalesSlips", slips);
	}
}
