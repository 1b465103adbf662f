/*
 * Tests: an order's detail (OrderDetailActivity with MDFragment1 / MDFragment2) and its one action.
 */
package com.meldarex.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.meldarex.activity.buy.CommentUserActivity;
import com.meldarex.activity.buy.OrderDetailActivity;
import com.meldarex.activity.buy.ShopUserDataActivity;
import com.meldarex.app.R;
import com.meldarex.model.Bidder;
import com.meldarex.widget.OrderDialog;
import com.meldarex.widget.PayPswDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderDetailTest extends OrderTest {

	@Test
	public void aSellerBidsFromTheDetailOnce() {
		buyer();
		String order = order();
		JsonObject seller = seller("老张");
		signIn(seller);
		OrderDetailActivity d = detail(order);
		assertEquals("出价抢单", text(d, R.id.bt_submit));
		click(d, R.id.bt_submit);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof OrderDialog);
		assertEquals("23.00", text(dialog.findViewById(R.id.tv_price), R.id.tv_price));
		dialog.findViewById(R.id.image_delete_amount_price).performClick();
		dialog.findViewById(R.id.dialog_confirm).performClick();
		waitForToast("你已经报名,等待买菜选定采购者");
		assertTrue(d.isFinishing());
		JsonObject o = plan(order);
		assertEquals("3", o.get("status").getAsString());
		JsonObject bid = o.getAsJsonArray("bids").get(0).getAsJsonObject();
		assertEquals(id(seller), bid.get("bidder").getAsString());
		assertEquals("22.00", bid.get("amount").getAsString());

		// A second bid from the same seller is refused by the stand-in.
		OrderDetailActivity again = start(OrderDetailActivity.class, d.getIntent());
		// Waiting for the total to show lets the reopened detail finish loading before its button
		// is pressed.
		waitFor(() -> text(again, R.id.tv_count).equals("23.00"));
		click(again, R.id.bt_submit);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
		waitForToast("您已经报名");
		// The refused second bid leaves exactly one bid on the plan.
		assertEquals(1, plan(order).getAsJsonArray("bids").size());
	}

	@Test
	public void theBuyerSeesTheReceiverTheItemsByTypeAndTheBidders() {
		buyer();
		String order = order();
		bid(order, seller("老张"), "22");
		bid(order, seller("老李"), "25.5");
		OrderDetailActivity d = detail(order);
		assertEquals("待确认", text(d, R.id.tv_title));
		assertEquals("提示: 点击选择适合的卖家帮您送菜", text(d, R.id.bt_submit));
		assertEquals("小王", text(d, R.id.tv_acceptor));
		assertEquals("13900000000", text(d, R.id.tv_acceptorphone));
		assertEquals("正在交易中", text(d, R.id.tv_counts));
		assertEquals("2", text(d, R.id.tv_num));
		assertEquals("浙江 杭州 西湖区", text(d, R.id.tv_city));
		assertEquals("翠苑小区", text(d, R.id.edt_addreexq));
		assertEquals("2025-01-02 06:00", text(d, R.id.tv_time));
		assertEquals("放门口", text(d, R.id.tv_message));
		assertEquals(View.VISIBLE, d.findViewById(R.id.tv_outmoney).getVisibility());
		ListView types = (ListView) d.findViewById(R.id.listivew_v1);
		assertEquals(2, types.getAdapter().getCount());
		// Each type row holds its own item grid, so the item name and weight are read from inside
		// the row's view.
		View vegetables = row(types, 0);
		assertEquals("蔬菜30%", text(vegetables, R.id.tv_typename));
		AdapterView<?> items = (AdapterView<?>) vegetables.findViewById(R.id.menu_gridview);
		assertEquals("青菜", text(row(items, 0), R.id.tv_name));
		assertEquals("*2斤", text(row(items, 0), R.id.tv_number));
		assertEquals("肉禽蛋70%", text(row(types, 1), R.id.tv_typename));

		AdapterView<?> bidders = (AdapterView<?>) d.findViewById(R.id.menu_gridview);
		assertEquals(2, bidders.getAdapter().getCount());
		// Tapping the second bidder opens that bidder's profile; the 25.5 bid arrives formatted as
		// 25.50, along with the plan's status 3, its 23.00 total and its id.
		tap(bidders, 1);
		Intent profile = shadowOf(d).getNextStartedActivity();
		assertEquals(ShopUserDataActivity.class.getName(), profile.getComponent().getClassName());
		Bidder b = (Bidder) profile.getSerializableExtra("bidder");
		assertEquals("老李", b.getNikeName());
		assertEquals("25.50", b.getBidAmount());
		assertEquals("3", profile.getStringExtra("status"));
		assertEquals("23.00", profile.getStringExtra("count"));
		assertEquals(order, profile.getStringExtra("purchasePlan"));
		// The back icon finishes the screen, which destroy requires before it pauses, stops and
		// destroys it.
		click(d, R.id.left_image);
		destroy(d);
	}

	@Test
	public void acceptingTakesThePayPasswordPaysTheSellerAndLeadsToRating() {
		buyer();
		payPassword("135790");
		String order = order();
		JsonObject seller = seller("老张");
		bid(order, seller, "20");
		call(PLAN + "pselectBidder", "purchasePlan", order, "bidder", id(seller));
		OrderDetailActivity d = detail(order);
		assertEquals("确定验收", text(d, R.id.bt_submit));
		assertEquals("20.00元", text(d, R.id.tv_counts));

		click(d, R.id.bt_submit);
		PayPswDialog psw = (PayPswDialog) ShadowDialog.getLatestDialog();
		assertEquals("忘记密码", ((android.widget.TextView) psw.findViewById(R.id.dialog_out)).getText().toString());
		psw.findViewById(R.id.dialog_confirm).performClick();
		// Confirming with the field still empty only toasts the six-digit prompt.
		assertEquals("请输入6位数支付密码", ShadowToast.getTextOfLatestToast());
		// Six digits with one taken back are five, and five are refused before anything is sent.
		((android.widget.TextView) psw.findViewById(R.id.edt_paypsw)).setText("135790");
		// Clearing the toasts makes the next check see only what the five-digit attempt shows.
		ShadowToast.reset();
		type(psw, "13579");
		assertEquals("请输入6位数支付密码", ShadowToast.getTextOfLatestToast());
		type(psw, "123456");
		waitForToast("支付密码错误");
		assertEquals("4", plan(order).get("status").getAsString());

		click(d, R.id.bt_submit);
		type((PayPswDialog) ShadowDialog.getLatestDialog(), "135790");
		// The right password starts the rating screen for the chosen seller and finishes the
		// detail; the plan reaches status 6 and the seller's balance shows the 20.00 bid.
		Intent rate = waitForStart(d);
		assertEquals(CommentUserActivity.class.getName(), rate.getComponent().getClassName());
		assertEquals(id(seller), ((Bidder) rate.getSerializableExtra("bidder")).getBidderId());
		assertTrue(d.isFinishing());
		assertEquals("6", plan(order).get("status").getAsString());
		assertEquals("20.00", seller.get("balance").getAsString());
		assertEquals("3.00", buyer.get("balance").getAsString());

		// Listed as to rate, the order's button opens the rating.
		OrderDetailActivity rated = detail(order);
		// Reopened at status 6, the detail's button reads 去评价 and starts the rating screen.
		assertEquals("去评价", text(rated, R.id.bt_submit));
		click(rated, R.id.bt_submit);
		assertEquals(CommentUserActivity.class.getName(), startedClass(rated));
	}

	/** Types the six digits into the password dialog and confirms. */
	private static void type(PayPswDialog dialog, String password) {
		((android.widget.TextView) dialog.findViewById(R.id.edt_paypsw)).setText(password);
		// Each call sets the whole field before confirming, so every value is checked on its own
		// rather than added to earlier input.
		dialog.findViewById(R.id.dialog_confirm).performClick();
	}
}
