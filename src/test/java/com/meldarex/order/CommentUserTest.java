/*
 * Tests: rating the seller of an accepted order (CommentUserActivity).
 */
package com.meldarex.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.meldarex.activity.buy.CommentUserActivity;
import com.meldarex.activity.buy.OrderDetailActivity;
import com.meldarex.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CommentUserTest extends OrderTest {

	/**
	 * A delivered order's detail leads the buyer to the rating screen, which shows the seller's
	 * nickname and phone before anything is sent.
	 */
	@Test
	public void threeStarsAndATextRateTheSellerAndEndTheOrder() {
		buyer();
		JsonObject seller = seller("老张");
		String order = delivered(seller, "20");
		OrderDetailActivity d = detail(order);
		click(d, R.id.bt_submit);
		CommentUserActivity rate = (CommentUserActivity) follow(d);
		assertEquals("老张", text(rate, R.id.tv_nickname));
		assertEquals(seller.get("phone").getAsString(), text(rate, R.id.tv_acceptorphone));

		click(rate, R.id.right_image);
		waitForToast("收藏成功");
		assertEquals(id(seller), buyer.getAsJsonArray("likeUsers").get(0).getAsString());

		click(rate, R.id.bt_submit);
		// Submitting with no text is refused with a toast, before any rating bar has been set.
		assertEquals("请说几句话", ShadowToast.getTextOfLatestToast());
		((RatingBar) rate.findViewById(R.id.raing_v1)).setRating(5);
		((RatingBar) rate.findViewById(R.id.raing_v2)).setRating(4);
		((RatingBar) rate.findViewById(R.id.raing_v3)).setRating(3);
		// The second bar's score shows in tv_v6 as 4分, and the label beside it names that bar as
		// delivery speed.
		assertEquals("4分", text(rate, R.id.tv_v6));
		assertEquals("送货速度", ((TextView) ((ViewGroup) rate.findViewById(R.id.tv_v6).getParent()).getChildAt(0)).getText().toString());
		type(rate, R.id.edt_comment, "菜很新鲜,送得准时");
		click(rate, R.id.bt_submit);
		waitForToast("评价成功");
		assertTrue(rate.isFinishing());
		assertTrue(d.isFinishing());
		// Once rated, the plan's status is 7 and a reopened detail hides its action button.
		assertEquals("7", plan(order).get("status").getAsString());
		assertEquals(View.GONE, detail(order).findViewById(R.id.bt_submit).getVisibility());
		JsonObject comment = store().comments.get(store().comments.size() - 1);
		assertEquals("菜很新鲜,送得准时", comment.get("message").getAsString());
		assertEquals("小王", comment.get("fromUser").getAsString());
		assertEquals("0", comment.get("commentLevel").getAsString());
		// The seller's commentScore1 takes the first bar's 5, and commentScore the 4.0 that equals
		// the mean (5+4+3)/3.
		assertEquals("5.0", seller.get("commentScore1").getAsString());
		assertEquals("4.0", seller.get("commentScore").getAsString());
	}
}
