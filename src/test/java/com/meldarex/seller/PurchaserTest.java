/*
 * Tests: a buyer's profile (PurchaserActivity with SFragment1 / SFragment2) as the seller's order
 * detail and its liked customers open it.
 */
package com.meldarex.seller;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.JsonObject;
import com.meldarex.activity.buy.CollectionActivity;
import com.meldarex.activity.sell.PurchaserActivity;
import com.meldarex.activity.sell.SellDetailActivity;
import com.meldarex.app.R;
import com.meldarex.fragment.SFragment1;
import com.meldarex.fragment.SFragment2;

import org.junit.Test;

/**
 * A buyer's profile is opened two ways: from an order's detail and from the liked customers grid.
 */
public class PurchaserTest extends SellerTest {

	@Test
	public void theBuyersProfileShowsItsScoresAndCommentsAndTogglesTheFavourite() {
		buyer();
		// These coordinates, against the seller's 30.28 / 120.12 set in seller(), give the 5.09km
		// shown below.
		buyer.addProperty("latitude", "30.25");
		buyer.addProperty("longitude", "120.16");
		JsonObject other = seller("老李");
		// 老李 rates the buyer 5, 4 and 5 on a delivered order. The scores page shows 5.0 for the
		// first and 4.0 for the second.
		as(other, PLAN + "pcomments", "purchasePlan", delivered(other, "20"), "toUser", id(buyer), "message", "收菜爽快",
				"commentScore1", "5", "commentScore2", "4", "commentScore3", "5");
		String order = order();
		seller();
		bid(order, seller, "21");
		// Status "3" and 待确认 match an order the seller has bid on.
		SellDetailActivity d = sellDetail(order, "3", "待确认");
		click(d, R.id.ly_vv2);
		PurchaserActivity p = (PurchaserActivity) follow(d);
		assertEquals("买家信息", text(p, R.id.tv_title));
		assertEquals("小王", text(p, R.id.tv_nickname));
		// The seller's bid of 21.00 is shown next to the order's 23.00.
		assertEquals("21.00", text(p, R.id.tv_bidamount));
		assertEquals("23.00", text(p, R.id.tv_amount));
		assertEquals("5.09km", text(p, R.id.tv_addree));
		assertEquals(View.GONE, p.findViewById(R.id.bt_submit).getVisibility());
		assertEquals("5.0分", text(page(p, SFragment1.class), R.id.tv_v4));
		assertEquals("4.0分", text(page(p, SFragment1.class), R.id.tv_v6));
		View comments = page(p, SFragment2.class);
		AdapterView<?> list = (AdapterView<?>) comments.findViewById(R.id.listview_shopuserdata);
		assertEquals("收菜爽快", text(row(list, 0), R.id.tv_content));
		assertEquals("老李", text(row(list, 0), R.id.tv_name));
		// tv_v3 leaves no comments in the list, and tv_v2 brings back the single comment.
		comments.findViewById(R.id.tv_v3).performClick();
		assertEquals(0, list.getAdapter().getCount());
		comments.findViewById(R.id.tv_v2).performClick();
		assertEquals(1, list.getAdapter().getCount());

		// right_image toggles the favourite. The first click adds the buyer's id to the seller's
		// likeUsers.
		click(p, R.id.right_image);
		waitForToast("收藏成功");
		assertEquals(id(buyer), seller.getAsJsonArray("likeUsers").get(0).getAsString());

		// Among the liked customers, the profile opens liked and takes the favourite back.
		CollectionActivity liked = start(CollectionActivity.class,
				new Intent(app(), CollectionActivity.class).putExtra("title", "客户收藏"));
		AdapterView<?> grid = (AdapterView<?>) liked.findViewById(R.id.two_item_gview);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals("小王", text(row(grid, 0), R.id.tv_name));
		tap(grid, 0);
		PurchaserActivity again = (PurchaserActivity) follow(liked);
		assertEquals("5.0分", text(page(again, SFragment1.class), R.id.tv_v4));
		// Reopened from the liked grid, the same button removes the favourite, and likeUsers ends
		// up empty.
		click(again, R.id.right_image);
		waitForToast("取消收藏成功");
		assertEquals(0, seller.getAsJsonArray("likeUsers").size());
	}
}
