/*
 * Tests: a bidder's profile (ShopUserDataActivity with UFragment1 / UFragment2), and choosing the bidder.
 */
package com.meldarex.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.meldarex.activity.buy.OrderDetailActivity;
import com.meldarex.activity.buy.ShopUserDataActivity;
import com.meldarex.app.R;
import com.meldarex.fragment.UFragment1;
import com.meldarex.fragment.UFragment2;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class ShopUserDataTest extends OrderTest {

	/**
	 * Kept from profile so that a test can check that choosing a bidder also finishes the order
	 * detail behind the profile.
	 */
	private OrderDetailActivity detail;

	/** The profile of the order's only bidder, opened from the order's bidders as the buyer taps it. */
	private ShopUserDataActivity profile(String order) {
		detail = detail(order);
		// Taps the first cell of the bidders grid; each test places one bid, so that cell is the
		// bidder to open.
		tap((AdapterView<?>) detail.findViewById(R.id.menu_gridview), 0);
		return (ShopUserDataActivity) follow(detail);
	}

	@Test
	public void theProfileShowsTheShopItsCommentsAndTogglesTheFavouriteAndDials() {
		buyer();
		JsonObject seller = seller("老李");
		// A delivered order at 20 with this comment gives the seller one completed order and one
		// comment to show, before the bid of 25 on a fresh 23.00 order.
		call(PLAN + "pcomments", "purchasePlan", delivered(seller, "20"), "toUser", id(seller), "message", "很新鲜",
				"commentScore1", "5", "commentScore2", "4", "commentScore3", "5");
		String order = order();
		bid(order, seller, "25");
		ShopUserDataActivity p = profile(order);
		assertEquals("老李菜店", text(p, R.id.tv_title));
		assertEquals("老李", text(p, R.id.tv_nickname));
		assertEquals("23.00", text(p, R.id.tv_amount));
		assertEquals("25.00", text(p, R.id.tv_bidamount));
		assertEquals(View.VISIBLE, p.findViewById(R.id.bt_submit).getVisibility());
		View summary = page(p, UFragment1.class);
		assertEquals("翠苑菜市场", text(summary, R.id.textView1));
		// The one delivered order shows as one order, and the 4.0 can only come from
		// commentScore2, the single score of 4.
		assertEquals("1单", text(summary, R.id.tv_v2));
		assertEquals("5.0分", text(summary, R.id.tv_v4));
		assertEquals("4.0分", text(summary, R.id.tv_v6));
		AdapterView<?> comments = (AdapterView<?>) page(p, UFragment2.class).findViewById(R.id.listview_shopuserdata);
		assertEquals(1, comments.getAdapter().getCount());
		assertEquals("很新鲜", text(row(comments, 0), R.id.tv_content));
		assertEquals("小王", text(row(comments, 0), R.id.tv_name));
		// The one comment drops out under the tv_v4 filter and comes back under tv_v2.
		page(p, UFragment2.class).findViewById(R.id.tv_v4).performClick();
		assertEquals(0, comments.getAdapter().getCount());
		page(p, UFragment2.class).findViewById(R.id.tv_v2).performClick();
		assertEquals(1, comments.getAdapter().getCount());

		// The heart toggles: the first tap adds the seller's id to the buyer's likeUsers, and the
		// second removes it, leaving the list empty.
		click(p, R.id.right_image);
		waitForToast("收藏成功");
		assertTrue(buyer.getAsJsonArray("likeUsers").contains(new JsonPrimitive(id(seller))));
		click(p, R.id.right_image);
		waitForToast("取消收藏成功");
		assertEquals(0, buyer.getAsJsonArray("likeUsers").size());

		click(p, R.id.tv_acceptorphone);
		// Tapping the phone number starts a dial intent for the seller's number, not a direct
		// call.
		Intent dial = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + seller.get("phone").getAsString(), dial.getDataString());
		click(p, R.id.left_image);
		destroy(p);
	}

	@Test
	public void aLowerBidIsChosenAndTheSavingGoesToTheBalance() {
		buyer();
		String order = order();
		JsonObject seller = seller("老张");
		bid(order, seller, "20");
		ShopUserDataActivity p = profile(order);
		click(p, R.id.bt_submit);
		// The bid of 20 is 23 − 20 = 3.00 below the amount paid; choosing it sets status 4 and the
		// bidder, and the balance ends at 3.00.
		confirm("选他购买比原计划节省3.00元\n确定选他?");
		waitForToast("选定成功");
		assertTrue(p.isFinishing());
		assertTrue(detail.isFinishing());
		assertEquals("4", plan(order).get("status").getAsString());
		assertEquals(id(seller), plan(order).get("bidder").getAsString());
		assertEquals("3.00", buyer.get("balance").getAsString());
	}

	@Test
	public void aHigherBidIsPaidThroughAlipayFirstWhichEndsUnpaid() {
		buyer();
		String order = order();
		bid(order, seller("老李"), "25");
		ShopUserDataActivity p = profile(order);
		click(p, R.id.bt_submit);
		// A bid of 25 costs 25 − 23 = 2.00 more, which is charged through Alipay; without the
		// shadow that fails, so the profile stays open and the status stays 3 rather than 4.
		confirm("选他购买比原计划增加2.00元");
		waitForToast("支付失败");
		assertFalse(p.isFinishing());
		assertEquals("3", plan(order).get("status").getAsString());
	}

	@Test
	@Config(shadows = PaidAlipay.class, instrumentedPackages = "com.alipay")
	public void aPaidDifferenceChoosesTheHigherBid() {
		buyer();
		String order = order();
		JsonObject seller = seller("老李");
		bid(order, seller, "25");
		ShopUserDataActivity p = profile(order);
		click(p, R.id.bt_submit);
		confirm("选他购买比原计划增加2.00元");
		// With the shadow paying the 2.00, the higher bid is chosen and its 25.00 is stored as
		// bidAmount.
		waitForToast("选定成功");
		assertTrue(p.isFinishing());
		assertEquals("4", plan(order).get("status").getAsString());
		assertEquals("25.00", plan(order).get("bidAmount").getAsString());
	}
}
