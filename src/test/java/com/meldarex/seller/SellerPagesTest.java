/*
 * Tests: the seller's own pages: the hall of fame, my centre with my score and comments, the sales
 * calendar and the deposit tiers.
 */
package com.meldarex.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.meldarex.activity.PersonalScoreActivity;
import com.meldarex.activity.PurchaseActivity;
import com.meldarex.activity.SettingActivity;
import com.meldarex.activity.buy.CollectionActivity;
import com.meldarex.activity.buy.FoodcostActivity;
import com.meldarex.activity.sell.HallOfFameActivity;
import com.meldarex.activity.sell.MyMarginActivity;
import com.meldarex.app.MerchantMainActivity;
import com.meldarex.app.R;
import com.meldarex.fragment.CommentFragment1;
import com.meldarex.fragment.CommentFragment2;
import com.meldarex.order.PaidAlipay;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Covers the seller's own pages, each opened directly or from the merchant home's my tab.
 */
public class SellerPagesTest extends SellerTest {

	/** The buyer rates the seller of a delivered order with these stars. */
	private void rated(String message, String... stars) {
		// Each call delivers a new order from this seller at 20 and has the buyer rate it. stars
		// must hold at least three values.
		call(PLAN + "pcomments", "purchasePlan", delivered(seller, "20"), "toUser", id(seller), "message", message,
				"commentScore1", stars[0], "commentScore2", stars[1], "commentScore3", stars[2]);
	}

	@Test
	public void theHallOfFameListsSellersWithTheirLevelBadge() {
		buyer();
		// Replacing the field makes 老孟 the seller that delivered(...) works with. A deposit of 500
		// goes with the bronze badge asserted below.
		seller = seller("老孟");
		seller.addProperty("deposit", "500");
		String order = delivered(seller, "20");
		HallOfFameActivity hall = start(HallOfFameActivity.class);
		ListView list = (ListView) hall.findViewById(R.id.hall_listivew);
		waitFor(() -> list.getAdapter() != null);
		View row = null;
		// Rows are searched by shop name because the hall can list other sellers. If no row
		// matches, row stays null and the first assertion fails.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text(row(list, i), R.id.tv_name).equals("老孟菜店")) {
				row = row(list, i);
			}
		}
		assertEquals("铜牌用户", text(row, R.id.tv_hall));
		assertEquals(R.drawable.hall_three,
				shadowOf(((TextView) row.findViewById(R.id.tv_hall)).getCompoundDrawables()[0]).getCreatedFromResId());
		// There is one delivered order and no rating yet, so the row reads 1 deal and score 0.
		assertEquals("成交1单 评分0", text(row, R.id.tv_msg));
		// The time shown is the createTime of the seller's bid on the delivered order.
		assertEquals(plan(order).getAsJsonArray("bids").get(0).getAsJsonObject().get("createTime").getAsString(),
				text(row, R.id.tv_time));
	}

	@Test
	public void myCentreLeadsOnAndMyScoreListsTheCommentsByLevel() {
		buyer();
		seller();
		// The first stars are 5 and 1, which average 3. That matches the rating bar and the 3.0
		// shown for 菜品质量 below.
		rated("菜很新鲜", "5", "5", "5");
		rated("送晚了", "1", "2", "1");
		MerchantMainActivity main = start(MerchantMainActivity.class);
		click(main, R.id.tab_my);
		waitFor(() -> text(main, R.id.tv_username).equals("老张菜店"));
		assertEquals(3f, ((RatingBar) main.findViewById(R.id.item_adapter_small_ratingbar)).getRating(), 0);
		// Each pair is a tile and what startedClass should report after clicking it. For ly_v5
		// that is the tel: text with the support phone.
		Object[][] rows = { { R.id.ly_v1, PurchaseActivity.class.getName() }, { R.id.ly_v3, FoodcostActivity.class.getName() },
				{ R.id.ly_v4, MyMarginActivity.class.getName() }, { R.id.ly_v5, "tel:" + main.getString(R.string.phone_kf) },
				{ R.id.main_setting, SettingActivity.class.getName() } };
		for (Object[] row : rows) {
			click(main, (Integer) row[0]);
			assertEquals(row[1], startedClass(main));
		}
		click(main, R.id.ly_v2);
		Intent liked = shadowOf(main).getNextStartedActivity();
		assertEquals(CollectionActivity.class.getName(), liked.getComponent().getClassName());
		assertEquals("客户收藏", liked.getStringExtra("title"));

		click(main, R.id.imageView1);
		PersonalScoreActivity score = (PersonalScoreActivity) follow(main);
		waitFor(() -> text(score, R.id.tv_nickname).equals("老张菜店"));
		assertEquals(seller.get("phone").getAsString(), text(score, R.id.tv_acceptorphone));
		View summary = page(score, CommentFragment1.class);
		// The two rated deliveries count as an experience of 2 orders.
		assertEquals("经验值 2单", text(summary, R.id.tv_v2));
		assertEquals("菜品质量", text(summary, R.id.tv_v3));
		assertEquals("3.0分", text(summary, R.id.tv_v4));
		View comments = page(score, CommentFragment2.class);
		AdapterView<?> list = (AdapterView<?>) comments.findViewById(R.id.listview_shopuserdata);
		assertEquals(2, list.getAdapter().getCount());
		// The newest comment comes first.
		assertEquals("送晚了", text(row(list, 0), R.id.tv_content));
		// tv_v2 keeps only the 5-star comment and tv_v4 only the low one. tv_v1 shows both again.
		comments.findViewById(R.id.tv_v2).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("菜很新鲜", text(row(list, 0), R.id.tv_content));
		comments.findViewById(R.id.tv_v4).performClick();
		assertEquals("送晚了", text(row(list, 0), R.id.tv_content));
		comments.findViewById(R.id.tv_v1).performClick();
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void theSalesCalendarShowsTodaysOrdersAtTheirPrice() {
		buyer();
		seller();
		// One order is delivered at 20 and another only has a bid of 21. The calendar lists a
		// header row and one slip, so only the delivered order counts toward the day.
		delivered(seller, "20");
		bid(order(), seller, "21");
		PurchaseActivity calendar = start(PurchaseActivity.class);
		ListView list = (ListView) calendar.findViewById(R.id.view_content);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		View header = row(list, 0);
		assertEquals("20.00", text(header, R.id.tv_amount));
		assertEquals("本日采购20.00元", text(header, R.id.day_amount));
		View slip = row(list, 1);
		assertEquals("小王", text(slip, R.id.tv_name));
		// The slip shows the plan's 23.00 next to the deal price of 20.00.
		assertEquals("计划价格  23.00元", text(slip, R.id.tv_v1));
		assertEquals("成交价格  20.00元", text(slip, R.id.tv_price));
	}

	/** The deposit screen once it shows the seller's deposit. */
	private MyMarginActivity margin(String deposit) {
		// The wait checks that the deposit text matches the amount given, so callers also use it
		// to confirm the deposit after paying.
		MyMarginActivity m = start(MyMarginActivity.class);
		waitFor(() -> text(m, R.id.tv_deposit).equals("保证金等级说明(单位:" + deposit + "元)"));
		return m;
	}

	private static int check(MyMarginActivity m, int row) {
		ListView list = (ListView) m.findViewById(R.id.city_listivew);
		// Returns the resource id of the tick image's background on the given row, which tells
		// whether that tier is ticked.
		return shadowOf(row(list, row).findViewById(R.id.image_ck).getBackground())
				.getCreatedFromResId();
	}

	@Test
	public void theDepositTiersShowTheLevelAndATierPaidThroughAlipayEndsUnpaid() {
		seller();
		MyMarginActivity m = margin("0.00");
		// With no deposit paid, tier 0 is the one ticked.
		assertEquals(R.drawable.check_true, check(m, 0));
		click(m, R.id.bt_submit);
		waitForToast("请选择追加保证额");
		tap((AdapterView<?>) m.findViewById(R.id.city_listivew), 1);
		assertEquals(R.drawable.check_true, check(m, 1));
		click(m, R.id.bt_submit);
		// Without the PaidAlipay shadow the payment fails. The pay order for tier 1 stays at
		// status "0", with subject bzj and 500.00, and the screen stays open.
		waitForToast("支付失败");
		assertFalse(m.isFinishing());
		assertEquals("bzj", lastPayOrder().get("subject").getAsString());
		assertEquals("500.00", lastPayOrder().get("total_fee").getAsString());
		assertEquals("0", lastPayOrder().get("status").getAsString());
		// Tapped again, the tier is unticked and no longer paid for.
		tap((AdapterView<?>) m.findViewById(R.id.city_listivew), 1);
		// The toast log is cleared so the wait below has to see a new toast, not the one shown
		// earlier.
		ShadowToast.reset();
		click(m, R.id.bt_submit);
		waitForToast("请选择追加保证额");
	}

	@Test
	@Config(shadows = PaidAlipay.class, instrumentedPackages = "com.alipay")
	public void aPaidDepositRaisesTheLevel() {
		seller();
		MyMarginActivity m = margin("0.00");
		// Paying for tier 2 raises the deposit to 2000.00, ticks row 2 and makes the seller a
		// silver-level user.
		tap((AdapterView<?>) m.findViewById(R.id.city_listivew), 2);
		click(m, R.id.bt_submit);
		waitForToast("支付成功");
		assertTrue(m.isFinishing());
		MyMarginActivity again = margin("2000.00");
		assertEquals(R.drawable.check_true, check(again, 2));
		assertEquals("银牌用户", seller.get("userLevel").getAsString());
	}
}
