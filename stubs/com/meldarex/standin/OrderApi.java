/*
 * Part of the API stand-in: orders, bids, payments, balances and comments on the buyer's side.
 *
 * An order is a purchase plan (Store.plans) with isOrder "1": the buyer has paid for its items to
 * be bought and delivered. It also holds planamount (what was paid), receiveTime, message,
 * receiver (the delivery details on the account when it was paid), bids (bidder, amount,
 * createTime) and, once a seller is chosen, bidder and bidAmount. Its status: "2" open for bids,
 * "3" bids in and the buyer to choose, "4" seller chosen (and paid), awaiting acceptance, "6"
 * accepted and the seller to rate, "7" rated. Until a seller is chosen the buyer may take the
 * money back (a refund), which makes it a plain plan again.
 *
 * Money: an account's wallet is its "balance", and every change of it is a cost (Store.costs).
 * An Alipay payment is a pay order (Store.payOrders) that stays unpaid: no route reports it
 * paid, and the Alipay stand-in never pays. Only the tests' shadow of a paid Alipay calls paid
 * in the same process. A paid pay order takes effect at once: a top-up ("cz") raises the
 * balance, an order payment ("pd") opens the order, an added payment ("pdz") chooses the seller
 * it was for, a deposit ("bzj") raises the seller's deposit and so its level (SellerApi). A paid
 * usage plan (家庭永久, 按月付, ...) counts only when the app reports it with p_user_ppaySuccess.
 */
package com.meldarex.standin;

import static com.meldarex.standin.PlanApi.money;
import static com.meldarex.standin.PlanApi.number;
import static com.meldarex.standin.PlanApi.refuse;
import static com.meldarex.standin.PlanApi.status;
import static com.meldarex.standin.PlanApi.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class OrderApi {

	private static final String PLAN = "cook/p_purchaseplan/p_purchaseplan_";
	private static final String PAY = "cook/p_payorder/p_payorder_";

	/** The usage plans the app sells: subject, price, numType, months of use (0: for good). */
	static final String[][] USAGE = { { "家庭永久", "29", "0", "0" }, { "企业永久", "199", "1", "0" },
			{ "按月付", "500", "1", "1" }, { "按季度付", "1300", "2", "3" }, { "按年付", "5000", "3", "12" },
			{ "按3年付", "13000", "4", "36" } };
	/** The delivery details an order keeps from the buyer's account. */
	private static final String[] RECEIVER = { "acceptor", "acceptorPhone", "province", "city", "district",
			"address", "uptown" };
	private static final String[] REGIONS = { "province", "city", "district" };

	static void register(ApiServer s) {
		// 订单
		s.route(PLAN + "preadOrderDetail", OrderApi::detail);
		s.route(PLAN + "pbid", OrderApi::bid);
		s.route(PLAN + "pselectBidder", OrderApi::select);
		s.route(PLAN + "paccept", OrderApi::accept);
		s.route(PLAN + "pcomments", OrderApi::comment);
		// 支付与伙食费
		s.route(PAY + "pcreate", OrderApi::createPayOrder);
		s.route(PAY + "pPdUseBalance", OrderApi::payWithBalance);
		s.route(PAY + "preadExpenses", OrderApi::expenses);
		s.route(PAY + "pCash", OrderApi::cash);
		s.route(PAY + "prefund", OrderApi::refund);
		s.route("cook/p_user/p_user_ppaySuccess", OrderApi::usagePaid);
		// 收藏卖家
		s.route("cook/p_user/p_user_plikeUser", c -> like(c, true));
		s.route("cook/p_user/p_user_punlikeUser", c -> like(c, false));
	}

	/* ---------------- helpers ---------------- */

	/** Copies the user's scores into the record, "0" for one not yet given. */
	static void scores(JsonObject to, JsonObject user, String... fields) {
		for (String f : fields) {
			to.addProperty(f, text(user, f).isEmpty() ? "0" : text(user, f));
		}
	}

	/** The comments on the user, newest first. */
	static JsonArray commentsOn(Store s, String userId) {
		JsonArray comments = new JsonArray();
		for (int i = s.comments.size() - 1; i >= 0; i--) {
			if (text(s.comments.get(i), "toUser").equals(userId)) {
				comments.add(s.comments.get(i));
			}
		}
		return comments;
	}

	static boolean seller(JsonObject user) {
		return text(user, "userType").equals("1");
	}

	/** Open for bids: no seller chosen yet. */
	static boolean open(JsonObject order) {
		return text(order, "status").equals("2") || text(order, "status").equals("3");
	}

	static JsonObject order(Store s, String id) {
		JsonObject p = s.plans.get(id);
		return p != null && text(p, "isOrder").equals("1") ? p : null;
	}

	/** The user's order with this id if it is in one of the statuses, else null. */
	static JsonObject mine(Call c, String id, String... statuses) {
		JsonObject order = order(c.store, id);
		if (order != null && PlanApi.mine(c, order)) {
			for (String s : statuses) {
				if (text(order, "status").equals(s)) {
					return order;
				}
			}
		}
		return null;
	}

	/** The seller's bid on the order, or null. */
	static JsonObject bidOf(JsonObject order, String seller) {
		for (JsonObject bid : PlanApi.objects(order, "bids")) {
			if (text(bid, "bidder").equals(seller)) {
				return bid;
			}
		}
		return null;
	}

	/** The field as a number; -1 when it is not one. */
	static double amount(Call c, String name) {
		try {
			return Double.parseDouble(c.text(name));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Moves money into (or, negative, out of) the account's balance and notes it in its costs. */
	static void move(Store s, JsonObject user, String title, double amount) {
		user.addProperty("balance", money(number(user, "balance") + amount));
		JsonObject cost = new JsonObject();
		cost.addProperty("puser", text(user, "id"));
		cost.addProperty("title", title);
		cost.addProperty("amount", (amount > 0 ? "+" : "") + money(amount));
		cost.addProperty("createTime", Store.now());
		s.costs.add(cost);
	}

	static String[] usage(String subject) {
		for (String[] u : USAGE) {
			if (u[0].equals(subject)) {
				return u;
			}
		}
		return null;
	}

	/* ---------------- orders ---------------- */

	/**
	 * A seller as the bidder screens show one: the shop, its scores and comments (newest first),
	 * whether the viewer likes it, and (with an order) its bid there and whether it was chosen.
	 */
	static JsonObject bidder(Store s, JsonObject seller, JsonObject viewer, JsonObject order) {
		String id = text(seller, "id");
		JsonObject b = new JsonObject();
		b.addProperty("bidderId", id);
		b.addProperty("likeUserId", id);
		for (String f : new String[] { "nikeName", "phone", "photo", "address", "uptown", "businessAliasName", "market",
				"salerDesc", "userLevel" }) {
			if (seller.has(f)) {
				b.addProperty(f, text(seller, f));
			}
		}
		for (String f : REGIONS) {
			b.addProperty(f, PlanApi.regionName(s, text(seller, f)));
		}
		scores(b, seller, "commentScore", "commentScore1", "commentScore2", "commentScore3");
		b.addProperty("likeUser", PlanApi.likes(viewer, "likeUsers").contains(seller.get("id")) ? "1" : "0");
		int orders = 0;
		for (JsonObject p : s.plans.values()) {
			if (text(p, "bidder").equals(id) && (text(p, "status").equals("6") || text(p, "status").equals("7"))) {
				orders++;
			}
		}
		b.addProperty("orderCount", String.valueOf(orders));
		b.add("comments", commentsOn(s, id));
		if (order != null) {
			JsonObject bid = bidOf(order, id);
			if (bid != null) {
				b.addProperty("bidAmount", text(bid, "amount"));
			}
			b.addProperty("isBid", text(order, "bidder").equals(id) ? "1" : "0");
		}
		return b;
	}

	/**
	 * The order as its detail shows it: the receiver with the amounts, time and note, the items by
	 * type, the bidders, and whether the buyer may still take the money back. The buyer sees it,
	 * and so does a seller while it is open or once it is theirs.
	 */
	static JsonObject detail(Call c) {
		JsonObject user = c.user();
		JsonObject order = order(c.store, c.text("purchasePlan"));
		boolean owner = order != null && PlanApi.mine(c, order);
		if (order == null || !owner && !(seller(user) && (open(order) || text(order, "bidder").equals(text(user, "id"))))) {
			return refuse("订单不存在");
		}
		JsonObject buyer = c.store.users.get(text(order, "puser"));
		JsonObject r = order.getAsJsonObject("receiver").deepCopy();
		for (String f : REGIONS) {
			r.addProperty(f, PlanApi.regionName(c.store, text(r, f)));
		}
		for (String f : new String[] { "id", "nikeName", "phone", "photo" }) {
			r.addProperty(f, text(buyer, f));
		}
		scores(r, buyer, "commentScore");
		for (String f : new String[] { "planamount", "receiveTime", "message" }) {
			r.addProperty(f, text(order, f));
		}
		r.addProperty("infactamount", order.has("bidAmount") ? text(order, "bidAmount") : "正在交易中");

		List<JsonObject> items = PlanApi.items(order, "0");
		List<JsonObject> types = PlanApi.types(items);
		JsonObject t = new JsonObject();
		t.addProperty("typeNames", PlanApi.join(types, "typeName"));
		t.addProperty("totalAmounts", PlanApi.join(types, "sumamount"));
		JsonObject nfinish = new JsonObject();
		nfinish.add("items", Store.array(items));
		nfinish.add("types", t);

		JsonArray bidders = new JsonArray();
		for (JsonObject bid : PlanApi.objects(order, "bids")) {
			JsonObject seller = c.store.users.get(text(bid, "bidder"));
			if (seller != null) {
				bidders.add(bidder(c.store, seller, user, order));
			}
		}
		JsonObject data = new JsonObject();
		data.add("receiver", r);
		data.add("nfinish", nfinish);
		data.add("bidders", bidders);
		data.addProperty("isRefund", owner && open(order));
		return Call.data(data);
	}

	/** Why the seller may not bid on the order, or null when it may. */
	static String cannotBid(JsonObject seller, JsonObject order) {
		if (!seller(seller)) {
			return "您还不是卖家";
		}
		if (order == null) {
			return "订单不存在";
		}
		if (!open(order)) {
			return "该订单已停止抢单";
		}
		if (text(order, "puser").equals(text(seller, "id"))) {
			return "不能抢自己的订单";
		}
		return bidOf(order, text(seller, "id")) != null ? "您已经报名" : null;
	}

	/** A seller's bid: the order then waits for the buyer to choose. */
	static JsonObject bid(Call c) {
		JsonObject seller = c.user();
		JsonObject order = order(c.store, c.text("purchasePlan"));
		String no = cannotBid(seller, order);
		if (no != null) {
			return refuse(no);
		}
		if (amount(c, "amount") <= 0) {
			return refuse("请输入报价");
		}
		JsonObject bid = new JsonObject();
		bid.addProperty("bidder", text(seller, "id"));
		bid.addProperty("amount", money(amount(c, "amount")));
		bid.addProperty("createTime", Store.now());
		order.getAsJsonArray("bids").add(bid);
		status(order, "3");
		return Call.ok("报名成功");
	}

	/** The seller the buyer picks: bidder, or receiver as PurchaserActivity sends it. */
	static String picked(Call c) {
		return c.has("bidder") ? c.text("bidder") : c.text("receiver");
	}

	static void choose(JsonObject order, JsonObject bid) {
		order.addProperty("bidder", text(bid, "bidder"));
		order.addProperty("bidAmount", text(bid, "amount"));
		status(order, "4");
	}

	/** The buyer chooses a bid within what was paid; what is saved goes back to the balance. */
	static JsonObject select(Call c) {
		JsonObject order = mine(c, c.text("purchasePlan"), "3");
		if (order == null) {
			return refuse("订单不存在或已选定卖家");
		}
		JsonObject bid = bidOf(order, picked(c));
		if (bid == null) {
			return refuse("该卖家未报名");
		}
		double saved = number(order, "planamount") - number(bid, "amount");
		if (saved < -0.005) {
			return refuse("报价高于计划总额,请补足差额");
		}
		if (saved > 0.005) {
			move(c.store, c.user(), "订单差价退回", saved);
		}
		choose(order, bid);
		return Call.ok("选定成功");
	}

	/** The buyer accepts the goods with the pay password: the seller is paid its bid. */
	static JsonObject accept(Call c) {
		JsonObject buyer = c.user();
		JsonObject order = mine(c, c.text("purchasePlan"), "4");
		if (order == null) {
			return refuse("订单不存在或不在待验收状态");
		}
		if (text(buyer, "payPasswd").isEmpty()) {
			return refuse("请先设置支付密码");
		}
		if (!text(buyer, "payPasswd").equals(c.text("payPasswd"))) {
			return refuse("支付密码错误");
		}
		move(c.store, c.store.users.get(text(order, "bidder")), "订单收入", number(order, "bidAmount"));
		status(order, "6");
		return Call.ok("验收成功");
	}

	static int stars(Call c, String name) {
		return (int) Math.max(0, Math.min(5, amount(c, name)));
	}

	/**
	 * The buyer rates the seller who delivered: a comment, the seller's new scores, and the order
	 * is done. The seller who delivered rates the buyer here too (SellerApi).
	 */
	static JsonObject comment(Call c) {
		JsonObject buyer = c.user();
		JsonObject taken = order(c.store, c.text("purchasePlan"));
		if (taken != null && text(taken, "bidder").equals(text(buyer, "id"))) {
			return SellerApi.rateBuyer(c, taken);
		}
		JsonObject order = mine(c, c.text("purchasePlan"), "6");
		if (order == null) {
			return refuse("订单不存在或不在待评价状态");
		}
		if (!text(order, "bidder").equals(c.text("toUser"))) {
			return refuse("只能评价为您送菜的卖家");
		}
		if (!c.has("message")) {
			return refuse("请说几句话");
		}
		note(c, buyer, order);
		status(order, "7");
		return Call.ok("评价成功");
	}

	/** Keeps a comment of the order's buyer or seller on the other (toUser), and the other's new scores. */
	static void note(Call c, JsonObject from, JsonObject order) {
		int[] stars = { stars(c, "commentScore1"), stars(c, "commentScore2"), stars(c, "commentScore3") };
		double average = (stars[0] + stars[1] + stars[2]) / 3.0;
		JsonObject cm = new JsonObject();
		cm.addProperty("purchasePlan", text(order, "id"));
		cm.addProperty("toUser", c.text("toUser"));
		cm.addProperty("bidderId", c.text("toUser"));
		cm.addProperty("fromUser", text(from, "nikeName").isEmpty() ? text(from, "phone") : text(from, "nikeName"));
		cm.addProperty("fromUserPhoto", text(from, "photo"));
		cm.addProperty("message", c.text("message"));
		for (int i = 0; i < 3; i++) {
			cm.addProperty("commentScore" + (i + 1), String.valueOf(stars[i]));
		}
		// 好评 "0", 中评 "1", 差评 "2"
		cm.addProperty("commentLevel", average >= 4 ? "0" : average >= 2 ? "1" : "2");
		cm.addProperty("createTime", Store.now());
		c.store.comments.add(cm);

		JsonObject to = c.store.users.get(c.text("toUser"));
		double[] sums = new double[3];
		int n = 0;
		for (JsonObject each : c.store.comments) {
			if (text(each, "toUser").equals(c.text("toUser"))) {
				n++;
				for (int i = 0; i < 3; i++) {
					sums[i] += number(each, "commentScore" + (i + 1));
				}
			}
		}
		for (int i = 0; i < 3; i++) {
			to.addProperty("commentScore" + (i + 1), String.format(Locale.ROOT, "%.1f", sums[i] / n));
		}
		to.addProperty("commentScore", String.format(Locale.ROOT, "%.1f", (sums[0] + sums[1] + sums[2]) / 3 / n));
	}

	/** Adds or removes another account (a buyer's seller, a seller's buyer) in the user's likeUsers. */
	static JsonObject like(Call c, boolean like) {
		JsonObject other = c.store.users.get(c.text("likeUser"));
		if (other == null || other == c.user()) {
			return refuse("用户不存在");
		}
		return PlanApi.toggle(c, "likeUsers", other.get("id"), like);
	}

	/* ---------------- payments ---------------- */

	/** Why the buyer can't pay fee to have the plan's items bought for them, or null. */
	static String cannotPay(JsonObject buyer, JsonObject plan, double fee) {
		if (plan == null || !text(plan, "puser").equals(text(buyer, "id"))) {
			return "采购单不存在";
		}
		if (text(plan, "isOrder").equals("1")) {
			return "该采购单已生成订单";
		}
		List<JsonObject> items = PlanApi.items(plan, "0");
		if (items.isEmpty()) {
			return "该采购单没有要采购的商品";
		}
		return fee < PlanApi.sum(items) - 0.005 ? "支付金额不正确" : null;
	}

	/** Why the buyer can't pay fee more to choose the seller's higher bid, or null. */
	static String cannotAdd(JsonObject buyer, JsonObject order, String seller, double fee) {
		if (order == null || !text(order, "puser").equals(text(buyer, "id")) || !text(order, "status").equals("3")) {
			return "订单不存在或已选定卖家";
		}
		JsonObject bid = bidOf(order, seller);
		if (bid == null) {
			return "该卖家未报名";
		}
		return Math.abs(number(bid, "amount") - number(order, "planamount") - fee) > 0.005 ? "支付金额不正确" : null;
	}

	/** The plan becomes an order open for bids, paid fee, with the buyer's delivery details. */
	static void openOrder(JsonObject plan, JsonObject buyer, double fee, String receiveTime, String msg) {
		JsonObject receiver = new JsonObject();
		for (String f : RECEIVER) {
			receiver.addProperty(f, text(buyer, f));
		}
		// 收菜时间 comes as yyyyMMddHHmmss
		try {
			receiveTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new SimpleDateFormat("yyyyMMddHHmmss").parse(receiveTime));
		} catch (ParseException e) {
		}
		plan.addProperty("isOrder", "1");
		status(plan, "2");
		plan.addProperty("planamount", money(fee));
		plan.addProperty("receiveTime", receiveTime);
		plan.addProperty("message", msg);
		plan.add("receiver", receiver);
		plan.add("bids", new JsonArray());
	}

	/**
	 * A pay order for Alipay: a top-up (cz), an order's payment (pd, with the plan, receive time
	 * and note), the difference to a higher bid (pdz, with the plan and the bidder), a usage
	 * plan at its price, or a seller's deposit (bzj, a tier's amount). The reply's data is the
	 * order string the app hands to PayTask.
	 */
	static JsonObject createPayOrder(Call c) {
		JsonObject user = c.user();
		String subject = c.text("subject");
		double fee = amount(c, "total_fee");
		JsonObject plan = c.store.plans.get(c.text("purchasePlan"));
		String no;
		if (fee <= 0) {
			no = "支付金额不正确";
		} else if (subject.equals("cz")) {
			no = null;
		} else if (subject.equals("pd")) {
			no = cannotPay(user, plan, fee);
		} else if (subject.equals("pdz")) {
			no = cannotAdd(user, plan, picked(c), fee);
		} else if (subject.equals("bzj")) {
			no = SellerApi.cannotDeposit(user, fee);
		} else if (usage(subject) != null) {
			no = Math.abs(fee - Double.parseDouble(usage(subject)[1])) > 0.005 ? "支付金额不正确" : null;
		} else {
			no = "未知的支付项目";
		}
		if (no != null) {
			return refuse(no);
		}
		JsonObject pay = new JsonObject();
		pay.addProperty("id", c.store.nextId());
		pay.addProperty("puser", text(user, "id"));
		pay.addProperty("subject", subject);
		pay.addProperty("body", c.text("body"));
		pay.addProperty("total_fee", money(fee));
		for (String f : new String[] { "purchasePlan", "receiveTime", "msg" }) {
			pay.addProperty(f, c.text(f));
		}
		pay.addProperty("bidder", picked(c));
		pay.addProperty("status", "0");
		pay.addProperty("createTime", Store.now());
		c.store.payOrders.put(text(pay, "id"), pay);
		String info = "partner=\"standin\"&out_trade_no=\"" + text(pay, "id") + "\"&subject=\"" + subject + "\"&body=\""
				+ c.text("body") + "\"&total_fee=\"" + money(fee) + "\"&service=\"mobile.securitypay.pay\"";
		return Call.data(new JsonPrimitive(info));
	}

	/**
	 * A pay order paid in full (only the tests' paid Alipay calls this, in the same process): it
	 * takes effect (a usage plan waits for the app's report). Money for an order that can no
	 * longer take it goes to the balance. False when no pay order has this id and amount.
	 */
	public static boolean paid(Store store, String tradeNo, double totalFee) {
		JsonObject pay = store.payOrders.get(tradeNo);
		if (pay == null || Math.abs(totalFee - number(pay, "total_fee")) > 0.005) {
			return false;
		}
		if (text(pay, "status").equals("1")) {
			return true;
		}
		pay.addProperty("status", "1");
		pay.addProperty("payTime", Store.now());
		JsonObject user = store.users.get(text(pay, "puser"));
		JsonObject plan = store.plans.get(text(pay, "purchasePlan"));
		double fee = number(pay, "total_fee");
		String subject = text(pay, "subject");
		if (subject.equals("cz")) {
			move(store, user, "充值", fee);
		} else if (subject.equals("pd")) {
			if (cannotPay(user, plan, fee) == null) {
				openOrder(plan, user, fee, text(pay, "receiveTime"), text(pay, "msg"));
			} else {
				move(store, user, "支付退回", fee);
			}
		} else if (subject.equals("pdz")) {
			if (cannotAdd(user, plan, text(pay, "bidder"), fee) == null) {
				choose(plan, bidOf(plan, text(pay, "bidder")));
			} else {
				move(store, user, "支付退回", fee);
			}
		} else if (subject.equals("bzj")) {
			SellerApi.deposit(user, fee);
		}
		return true;
	}

	/** An order's payment from the balance. */
	static JsonObject payWithBalance(Call c) {
		JsonObject buyer = c.user();
		double fee = amount(c, "total_fee");
		JsonObject plan = c.store.plans.get(c.text("purchasePlan"));
		String no = fee <= 0 ? "支付金额不正确" : cannotPay(buyer, plan, fee);
		if (no != null) {
			return refuse(no);
		}
		if (number(buyer, "balance") < fee - 0.005) {
			return refuse("余额不足");
		}
		move(c.store, buyer, "支付订单", -fee);
		openOrder(plan, buyer, fee, c.text("receiveTime"), c.text("msg"));
		return Call.ok("支付成功");
	}

	/** The balance (all of it can be drawn), the withdrawal account and a page of the costs, newest first. */
	static JsonObject expenses(Call c) {
		JsonObject user = c.user();
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonObject cost : c.store.costs) {
			if (text(cost, "puser").equals(text(user, "id"))) {
				mine.add(0, cost);
			}
		}
		JsonObject d = new JsonObject();
		d.addProperty("totalAmount", money(number(user, "balance")));
		d.addProperty("canCashAmount", money(number(user, "balance")));
		d.addProperty("realName", text(user, "realName"));
		d.addProperty("alipayaccount", text(user, "alipayaccount"));
		d.add("list", Store.array(c.page(mine)));
		return Call.data(d);
	}

	/** A withdrawal to the account's Alipay account. */
	static JsonObject cash(Call c) {
		JsonObject user = c.user();
		double amount = amount(c, "amount");
		if (amount <= 0) {
			return refuse("请输入提现金额");
		}
		if (text(user, "alipayaccount").isEmpty() || text(user, "realName").isEmpty()) {
			return refuse("请设置提现账号");
		}
		if (amount > number(user, "balance") + 0.005) {
			return refuse("不能高于提现金额");
		}
		move(c.store, user, "提现", -amount);
		return Call.ok("提现成功");
	}

	/** The buyer takes the money back before choosing a seller: to the balance, and the order is a plan again. */
	static JsonObject refund(Call c) {
		JsonObject order = mine(c, c.text("purchasePlan"), "2", "3");
		if (order == null) {
			return refuse("该订单不能退款");
		}
		if (!c.text("reason").matches("[012]")) {
			return refuse("请选择退款原因");
		}
		if (!c.has("detail")) {
			return refuse("请填写退款说明");
		}
		move(c.store, c.user(), "订单退款", number(order, "planamount"));
		JsonObject refund = new JsonObject();
		refund.addProperty("reason", c.text("reason"));
		refund.addProperty("detail", c.text("detail"));
		refund.addProperty("amount", text(order, "planamount"));
		refund.addProperty("createTime", Store.now());
		for (String f : new String[] { "planamount", "receiveTime", "message", "receiver", "bids" }) {
			order.remove(f);
		}
		order.add("refund", refund);
		order.addProperty("isOrder", "0");
		status(order, "1");
		PlanApi.refresh(order);
		return Call.ok("退款成功");
	}

	/* ---------------- usage plans ---------------- */

	/**
	 * The app's report that Alipay answered paid for a usage plan: the user's latest paid pay
	 * order of that numType not yet counted makes the account paid (isAuth "0") until authDate.
	 */
	static JsonObject usagePaid(Call c) {
		JsonObject user = c.user();
		JsonObject found = null;
		for (JsonObject pay : c.store.payOrders.values()) {
			String[] u = usage(text(pay, "subject"));
			if (u != null && u[2].equals(c.text("numType")) && text(pay, "puser").equals(text(user, "id"))
					&& text(pay, "status").equals("1") && !pay.has("usedTime")) {
				found = pay;
			}
		}
		if (found == null) {
			return refuse("未找到已支付的订单");
		}
		found.addProperty("usedTime", Store.now());
		user.addProperty("isAuth", "0");
		user.addProperty("authDate", authDate(text(user, "authDate"), Integer.parseInt(usage(text(found, "subject"))[3])));
		JsonObject d = new JsonObject();
		d.add("isAuth", user.get("isAuth"));
		d.add("authDate", user.get("authDate"));
		return Call.data(d);
	}

	/** The end of use after months more (0: for good), from today or from a later end already paid for. */
	static String authDate(String current, int months) {
		if (months == 0) {
			return "2099-12-31";
		}
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Calendar end = Calendar.getInstance();
		try {
			if (day.parse(current).after(end.getTime())) {
				end.setTime(day.parse(current));
			}
		} catch (ParseException e) {
		}
		end.add(Calendar.MONTH, months);
		return day.format(end.getTime());
	}
}
