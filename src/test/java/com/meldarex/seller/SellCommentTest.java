/*
 * Tests: the seller rates the buyer of an order it delivered (SellCommentActivity, from the order's detail).
 */
package com.meldarex.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.meldarex.activity.sell.SellCommentActivity;
import com.meldarex.activity.sell.SellDetailActivity;
import com.meldarex.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The rating starts from a delivered order, which SellDetailActivity opens with status "6".
 */
public class SellCommentTest extends SellerTest {

	@Test
	public void theSellerRatesTheBuyerOnceAndTheOrderStaysTheBuyersToRate() {
		buyer();
		// delivered(...) ends with the seller's bid of 20 as the deal, which the detail shows as
		// 20.00元.
		String order = delivered(seller(), "20");
		SellDetailActivity d = sellDetail(order, "6", "待评价");
		assertEquals("去评价", text(d, R.id.bt_submit));
		assertEquals("20.00元", text(d, R.id.tv_counts));
		click(d, R.id.bt_submit);
		SellCommentActivity rate = (SellCommentActivity) follow(d);
		assertEquals("小王", text(rate, R.id.tv_nickname));
		assertEquals("13900000000", text(rate, R.id.tv_acceptorphone));

		// Submitting with an empty comment only shows the prompt toast. The stars are set after
		// this, so they play no part in that check.
		click(rate, R.id.bt_submit);
		assertEquals("请说几句话", ShadowToast.getTextOfLatestToast());
		((RatingBar) rate.findViewById(R.id.raing_v1)).setRating(4);
		((RatingBar) rate.findViewById(R.id.raing_v2)).setRating(2);
		((RatingBar) rate.findViewById(R.id.raing_v3)).setRating(3);
		// The stars set just above are 4, 2 and 3. The buyer's stored commentScore of 3.0 matches
		// their mean, (4 + 2 + 3) / 3.
		type(rate, R.id.edt_comment, "收菜准时,很客气");
		click(rate, R.id.bt_submit);
		waitForToast("评价成功");
		// A successful rating finishes both the rating screen and the detail behind it.
		assertTrue(rate.isFinishing());
		assertTrue(d.isFinishing());
		JsonObject comment = store().comments.get(store().comments.size() - 1);
		assertEquals(id(buyer), comment.get("toUser").getAsString());
		assertEquals("老张", comment.get("fromUser").getAsString());
		assertEquals("1", comment.get("commentLevel").getAsString());
		assertEquals("2.0", buyer.get("commentScore2").getAsString());
		assertEquals("3.0", buyer.get("commentScore").getAsString());
		// The plan itself stays at "6" while the seller's own list moves it to "7": the seller has
		// rated, and the buyer still has to.
		assertEquals("6", plan(order).get("status").getAsString());
		assertEquals("7", myOrders(order).get("status").getAsString());

		// A second rating of the same order is refused.
		SellCommentActivity again = start(SellCommentActivity.class, rate.getIntent());
		type(again, R.id.edt_comment, "再评一次");
		click(again, R.id.bt_submit);
		waitForToast("订单不存在或不在待评价状态");
	}
}
