/*
 * Tests: an order as the seller sees it (SellDetailActivity with SellMDFragment1 / SellMDFragment2),
 * bidding on it and taking the bid back.
 */
package com.meldarex.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.meldarex.activity.buy.OrderDetailActivity;
import com.meldarex.activity.sell.SellDetailActivity;
import com.meldarex.app.R;
import com.meldarex.widget.OrderDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The first test bids through the dialog. The second uses the bid helper and then takes the bid
 * back.
 */
public class SellDetailTest extends SellerTest {

	@Test
	public void theSellerSeesTheOrderBidsAndTheBuyerSeesTheBid() {
		buyer();
		// Against the seller's 30.28 / 120.12, these coordinates give the 5.09km shown as the
		// distance.
		buyer.addProperty("latitude", "30.25");
		buyer.addProperty("longitude", "120.16");
		String order = order();
		seller();
		SellDetailActivity d = sellDetail(order, "2", "待抢单");
		assertEquals("待抢单", text(d, R.id.tv_title));
		assertEquals("出价抢单", text(d, R.id.bt_submit));
		assertEquals("小王", text(d, R.id.tv_acceptor));
		assertEquals("13900000000", text(d, R.id.tv_acceptorphone));
		// Before any deal, the amount field shows a text in place of a price.
		assertEquals("正在交易中", text(d, R.id.tv_counts));
		assertEquals("5.09km", text(d, R.id.tv_addresspgs));
		assertEquals("浙江 杭州 西湖区", text(d, R.id.tv_city));
		assertEquals("放门口", text(d, R.id.tv_message));
		ListView types = (ListView) d.findViewById(R.id.listivew_v1);
		assertEquals("蔬菜30%", text(row(types, 0), R.id.tv_typename));
		// Row 1 of the type list holds its own grid of items, and the quantity is read from that
		// grid's first entry.
		assertEquals("*1斤", text(row((AdapterView<?>) row(types, 1).findViewById(R.id.menu_gridview), 0), R.id.tv_number));
		// mDFragment2 is a static field of SellDetailActivity, so it points to the fragment of the
		// latest detail that was opened.
		assertEquals(View.VISIBLE, SellDetailActivity.mDFragment2.getView().findViewById(R.id.rl_v1).getVisibility());

		click(d, R.id.bt_submit);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof OrderDialog);
		// The dialog's two buttons are clicked directly. After that the stored bid reads 22.00.
		dialog.findViewById(R.id.image_delete_amount_price).performClick();
		dialog.findViewById(R.id.dialog_confirm).performClick();
		waitForToast("你已经报名,等待买菜选定采购者");
		// A successful bid closes the detail.
		assertTrue(d.isFinishing());
		JsonObject bid = plan(order).getAsJsonArray("bids").get(0).getAsJsonObject();
		assertEquals(id(seller), bid.get("bidder").getAsString());
		assertEquals("22.00", bid.get("amount").getAsString());

		// Signed in as the buyer again, the order shows 待确认, and its bidder grid lists the
		// seller's shop name.
		signIn(buyer);
		OrderDetailActivity b = detail(order);
		assertEquals("待确认", plan(order).get("statusName").getAsString());
		AdapterView<?> bidders = (AdapterView<?>) b.findViewById(R.id.menu_gridview);
		assertEquals(1, bidders.getAdapter().getCount());
		assertEquals("老张菜店", text(row(bidders, 0), R.id.tv_name));
	}

	@Test
	public void theSellerTakesItsBidBackAndTheOrderIsOpenAgain() {
		buyer();
		String order = order();
		seller();
		bid(order, seller, "21");
		// With the bid in place, the seller's view of the order is status "3" and shows one
		// bidder.
		SellDetailActivity d = sellDetail(order, "3", "待确认");
		AdapterView<?> bidders = (AdapterView<?>) SellDetailActivity.mDFragment2.getView().findViewById(R.id.menu_gridview);
		assertEquals(1, bidders.getAdapter().getCount());
		assertEquals("1", text(d, R.id.tv_num));
		assertEquals(View.VISIBLE, d.findViewById(R.id.bt_submit).getVisibility());
		tap(bidders, 0);
		// Tapping the bidder gives only this toast.
		waitForToast("不能查看他人出价信息");

		// Withdrawing needs the confirm dialog. After it, the bids are empty and the status
		// returns to "2", the same as an order nobody has bid on.
		click(d, R.id.bt_submit);
		confirm("退出报名将影响您的信誉减少您的经验值");
		waitForToast("退出报名成功");
		assertTrue(d.isFinishing());
		assertEquals(0, plan(order).getAsJsonArray("bids").size());
		assertEquals("2", plan(order).get("status").getAsString());
	}
}
