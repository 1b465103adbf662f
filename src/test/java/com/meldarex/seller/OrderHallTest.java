/*
 * Tests: the order hall (MerTwoFragment) and the seller's own orders (ThreeFragment) on the
 * merchant home, each opening an order's detail.
 */
package com.meldarex.seller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.meldarex.activity.sell.SellDetailActivity;
import com.meldarex.app.MerchantMainActivity;
import com.meldarex.app.R;
import com.meldarex.fragment.MerTwoFragment;
import com.meldarex.fragment.ThreeFragment;
import com.meldarex.model.Order;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Each test builds its orders as the buyer first, then switches to the seller, so the store
 * already holds them when the merchant home loads its lists.
 */
public class OrderHallTest extends SellerTest {

	/** The merchant home on the given tab, once that tab's list has answered. */
	private MerchantMainActivity tab(int tab, Class<? extends Fragment> shown) {
		// Both tabs fill the same two_item_listview. The second wait stops callers from counting
		// rows before the first page has arrived.
		MerchantMainActivity main = start(MerchantMainActivity.class);
		click(main, tab);
		waitFor(() -> shown.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment)));
		waitFor(() -> list(main).getAdapter().getCount() > 0);
		return main;
	}

	private static ListView list(MerchantMainActivity main) {
		return (ListView) main.findViewById(R.id.two_item_listview);
	}

	/** Picks an entry of the sort popup. */
	private static void sort(MerchantMainActivity main, int entry) {
		// The sort menu is a popup window and not part of the activity's views, so its list is
		// found through the application's latest popup.
		click(main, R.id.right_image);
		tap((AdapterView<?>) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.meun_list), entry);
	}

	/** The buyer's order of 320.00 (twenty times pork), paid through Alipay; its id. */
	private String order320() {
		// The 20 and 16 given to addItem multiply to the 320.0 sent as total_fee. paid(...)
		// settles the created pay order, so the plan counts as a paid order.
		String plan = newPlan();
		addItem(plan, "105", "20", "16");
		paid(call(PAY + "pcreate", "subject", "pd", "total_fee", "320.0", "receiveTime", "20250102060000", "msg", "",
				"purchasePlan", plan));
		return plan;
	}

	@Test
	public void theHallPagesSortsAndRefreshesTheOpenOrders() {
		buyer();
		order320();
		List<String> orders = new ArrayList<String>();
		// Together with order320 this makes twelve orders. The last one added, orders.get(10), is
		// the newest.
		for (int i = 0; i < 11; i++) {
			orders.add(order());
		}
		String last = orders.get(10);
		seller();
		// Liking the buyer is what puts the buyer's orders under sort entry 2.
		as(seller, "cook/p_user/p_user_plikeUser", "likeUser", id(buyer));
		// After the bid this order is 待确认 and heads the list. Its row still shows the order's
		// 23.00元, not the bid of 22.
		bid(last, seller, "22");
		MerchantMainActivity main = tab(R.id.tab_timer, MerTwoFragment.class);
		ListView list = list(main);
		assertEquals("采购单市场", text(main, R.id.tv_title));
		// Only 10 of the 12 orders come back, so the hall loads in pages of ten.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("小王", text(row(list, 0), R.id.tv_nimename));
		assertEquals("待确认", text(row(list, 0), R.id.tv_statename));
		assertEquals("23.00元", text(row(list, 0), R.id.tv_price));
		assertEquals("1", text(row(list, 0), R.id.tv_num));
		assertEquals("蔬菜30%     肉禽蛋70%     ", text(row(list, 0), R.id.tv_type));
		assertEquals("待抢单", text(row(list, 1), R.id.tv_statename));

		sort(main, 2); // 我的收藏: the buyer's twelve orders only
		waitFor(() -> list.getAdapter().getCount() == 10);
		list.setSelection(9);
		idleFor(Duration.ofMillis(100));
		// Pulling up (false) from the last row loads the next page, 10 + 2 = 12 rows. The first
		// order made, order320, ends up last at index 11.
		pull(main.findViewById(R.id.refresh_view), false);
		waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals("320.00元", text(row(list, 11), R.id.tv_price));
		list.setSelection(11);
		idleFor(Duration.ofSeconds(1));
		// A second pull-up past the end brings no rows, only the no-more-data toast.
		pull(main.findViewById(R.id.refresh_view), false);
		waitForToast("已经没有更多数据了");

		sort(main, 1); // 金额最高
		// Entry 1 sorts by amount, so the 320.00 order comes first and the list returns to a
		// single page of ten.
		waitFor(() -> list.getAdapter().getCount() == 10 && text(row(list, 0), R.id.tv_price).equals("320.00元"));
		list.setSelection(0);
		idleFor(Duration.ofMillis(100));
		// Pulling down (true) from the top reloads the first page. The wait ends only when there
		// are ten rows and row 0 is the 待确认 order again.
		pull(main.findViewById(R.id.refresh_view), true);
		waitFor(() -> list.getAdapter().getCount() == 10 && text(row(list, 0), R.id.tv_statename).equals("待确认"));

		// Row 1 is the second-newest order, orders.get(9). Nobody has bid on it, so the intent
		// carries status "2" and title 待抢单.
		tap(list, 1);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(SellDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("2", open.getStringExtra("status"));
		assertEquals("待抢单", open.getStringExtra("title"));
		assertEquals(orders.get(9), open.getStringExtra("purchasePlan"));
	}

	@Test
	public void myOrdersListWhatTheSellerBidOnOrGotInItsOwnStatus() {
		buyer();
		JsonObject me = seller();
		JsonObject other = seller("老李");
		// Four orders are set up: one bid on only, one lost to 老李, one where this seller was
		// selected, and one delivered.
		bid(order(), me, "21");
		String lost = order();
		bid(lost, me, "22");
		bid(lost, other, "20");
		// Selecting the other seller removes this order from the seller's own list, which is why
		// the list holds 3 rows, not 4.
		call(PLAN + "pselectBidder", "purchasePlan", lost, "bidder", id(other));
		String got = order();
		bid(got, me, "20");
		call(PLAN + "pselectBidder", "purchasePlan", got, "bidder", id(me));
		String done = delivered(me, "19");
		MerchantMainActivity main = tab(R.id.tab_padnote, ThreeFragment.class);
		ListView list = list(main);
		assertEquals("我的采购单", text(main, R.id.tv_title));
		assertEquals(3, list.getAdapter().getCount());
		// The delivered order is newest and comes first. The selected order (待验收) follows, then
		// the bid-only order (待确认).
		assertEquals(done, ((Order) list.getAdapter().getItem(0)).getId());
		assertEquals("待评价", text(row(list, 0), R.id.tv_statename));
		assertEquals("待验收", text(row(list, 1), R.id.tv_statename));
		assertEquals("待确认", text(row(list, 2), R.id.tv_statename));
		tap(list, 1);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(got, open.getStringExtra("purchasePlan"));
		// The detail opens with the status and title the list put in its intent, and shows the
		// seller's bid of 20 as the amount.
		SellDetailActivity d = sellDetail(got, open.getStringExtra("status"), open.getStringExtra("title"));
		assertEquals("提示: 请按约定时间及商品送货给买家", text(d, R.id.bt_submit));
		assertEquals("20.00元", text(d, R.id.tv_counts));
	}
}
