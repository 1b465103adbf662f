/*
 * Tests a plan's detail screen and the item screens it opens. detail builds one plan with cabbage
 * and pork left to buy and spinach already bought, keeps their ids in fields, and starts
 * ShopDetailActivity on it. item reads an item back from the server record, so each test can check
 * what its actions stored. The to-buy page holds the per-type list and the total, and the bought
 * list is grouped by day. toBuyPage finds the to-buy page by its content rather than by its
 * position in the pager.
 */
package com.meldarex.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.meldarex.activity.buy.EditCommodityActivity;
import com.meldarex.activity.buy.GoodsDetailActivity;
import com.meldarex.activity.buy.HelpMyActivity;
import com.meldarex.activity.buy.ShopDetailActivity;
import com.meldarex.app.R;
import com.meldarex.model.Food;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A plan's detail (ShopDetailActivity) and the item screens it leads to. */
public class PlanDetailTest extends PlanTest {

	/**
	 * Set by detail() and read by item(), so each test calls detail first.
	 */
	private String planId;
	private String cabbage;
	private String pork;

	/** A plan to buy cabbage (2 × 3.5) and pork (1 × 16), with spinach bought at 4.5. */
	private ShopDetailActivity detail() {
		buyer();
		planId = newPlan();
		cabbage = addItem(planId, "101", "2", "3.5");
		pork = addItem(planId, "105", "1", "16");
		String spinach = addItem(planId, "102", "1", "4");
		// Spinach is planned at 4 but bought at 4.5, so the bought and planned prices differ.
		buy(spinach, "1", "4.5");
		Intent intent = new Intent(app(), ShopDetailActivity.class).putExtra("purchaPlanid", planId).putExtra("status", "1");
		ShopDetailActivity shop = start(ShopDetailActivity.class, intent);
		waitFor(() -> ((ListView) shop.findViewById(R.id.listivew_v1)).getAdapter() != null);
		return shop;
	}

	/** The first page of the detail: the items to buy. */
	private static View toBuyPage(Activity a) {
		ViewGroup pager = (ViewGroup) a.findViewById(R.id.viewPager);
		// Returns the pager child that holds listivew_v1, and throws an AssertionError when none
		// does.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(R.id.listivew_v1) != null) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page");
	}

	private static ListView toBuy(Activity a) {
		return (ListView) toBuyPage(a).findViewById(R.id.listivew_v1);
	}

	private static GridView grid(View row, int id) {
		return (GridView) row.findViewById(id);
	}

	/**
	 * Returns null once the id is gone from the plan, as after a delete.
	 */
	private JsonObject item(String id) {
		for (JsonElement e : plan(planId).getAsJsonArray("items")) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	@Test
	public void theDetailShowsWhatIsLeftByTypeAndWhatWasBoughtByDayThenEndsThePlan() {
		ShopDetailActivity shop = detail();
		ListView open = toBuy(shop);
		assertEquals(2, open.getAdapter().getCount());
		// Left to buy are cabbage 2 × 3.5 = 7 and pork 16, so 23 in all. That is 7/23 ≈ 30% and
		// 16/23 ≈ 70%.
		assertEquals("蔬菜30%", text(row(open, 0), R.id.tv_typename));
		assertEquals("小计 7.00 元", text(row(open, 0), R.id.tv_menuamount));
		assertEquals("肉禽蛋70%", text(row(open, 1), R.id.tv_typename));
		View cabbageCell = row(grid(row(open, 0), R.id.menu_gridview), 0);
		assertEquals("青菜", text(cabbageCell, R.id.tv_name));
		assertEquals("*2斤", text(cabbageCell, R.id.tv_number));
		ListView bought = (ListView) shop.findViewById(R.id.listivew_v2);
		assertEquals(1, bought.getAdapter().getCount());
		View today = row(bought, 0);
		// The bought list has a single day, today, holding only the spinach at 4.5.
		assertEquals("今日", text(today, R.id.tv_time));
		assertEquals("蔬菜100%", text(today, R.id.tv_typename));
		assertEquals("4.5元", text(today, R.id.tv_dayamount));
		assertEquals("合计 23.00 元", text(toBuyPage(shop), R.id.tv_amount));

		// A bought item's detail comes from the server.
		tap(grid(today, R.id.menu_two_gridview), 0);
		// Tapping the bought spinach opens GoodsDetailActivity, which loads its name and price
		// from the server. Its delete text is white.
		Activity goods = follow(shop);
		assertEquals(GoodsDetailActivity.class, goods.getClass());
		waitFor(() -> text(goods, R.id.tv_title_name).equals("菠菜"));
		assertEquals("完成采购详情", text(goods, R.id.top_title));
		assertEquals(goods.getResources().getColor(R.color.white), ((TextView) goods.findViewById(R.id.image_delete)).getCurrentTextColor());
		assertEquals("4.5", text(goods, R.id.tv_price));
		// The line shows the count, unit, unit price and product: 1 × 4.5 = 4.5.
		assertEquals("1 斤  *  4.5元/斤=4.5元", text(goods, R.id.tv_suggestPrice));

		// A delete needs a confirm. Afterwards the cabbage is gone from the server, and only the
		// meat type is left to buy.
		row(grid(row(open, 0), R.id.menu_gridview), 0).findViewById(R.id.image_delete).performClick();
		confirm("确定删除吗?");
		waitForToast("删除成功");
		assertEquals(null, item(cabbage));
		waitFor(() -> toBuy(shop).getAdapter().getCount() == 1);

		// Ending the plan sets its status to 5 and the remaining pork's state to 2, then shows
		// rl_v2.
		shop.findViewById(R.id.tv_success).performClick();
		confirm("采购结束,\n不再采购剩余商品!");
		waitForToast("已经完成采购计划");
		assertEquals("5", plan(planId).get("status").getAsString());
		assertEquals("2", item(pork).get("state").getAsString());
		waitFor(() -> shop.findViewById(R.id.rl_v2).getVisibility() == View.VISIBLE);
	}

	@Test
	public void buyForMeTakesTheItemsLeftFromTenYuanUp() {
		ShopDetailActivity shop = detail();
		shop.findViewById(R.id.tv_helpbuy).performClick();
		Intent help = shadowOf(shop).getNextStartedActivity();
		assertEquals(HelpMyActivity.class.getName(), help.getComponent().getClassName());
		// The help screen gets the 23.0 still left, the plan id and the two foods left.
		assertEquals(23.0, help.getDoubleExtra("nfinishTotal", 0), 0);
		assertEquals(planId, help.getStringExtra("purchasePlan"));
		@SuppressWarnings("unchecked")
		List<Food> foods = (List<Food>) help.getSerializableExtra("listFood");
		assertEquals(2, foods.size());

		// With the pork deleted on the server, only 7 is left, below the 10 yuan minimum. So no
		// activity starts, and a dialog states the minimum instead.
		call(ITEM + "pdeleteById", "id", pork);
		// A fresh activity started with the same intent reloads the reduced plan.
		ShopDetailActivity again = start(ShopDetailActivity.class, shop.getIntent());
		waitFor(() -> toBuy(again).getAdapter() != null && toBuy(again).getAdapter().getCount() == 1);
		again.findViewById(R.id.tv_helpbuy).performClick();
		assertEquals(null, shadowOf(again).getNextStartedActivity());
		assertEquals("找人帮买订单最低价格为10元,\n点击右上角按钮可继续添加商品",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
	}

	@Test
	public void anItemIsEditedOrBoughtOnItsOwnScreen() {
		ShopDetailActivity shop = detail();
		// Tapping the cabbage opens EditCommodityActivity with a count of 2.0 and a total of 7.0,
		// and one more makes 3 × 3.5 = 10.5.
		tap(grid(row(toBuy(shop), 0), R.id.menu_gridview), 0);
		EditCommodityActivity edit = (EditCommodityActivity) follow(shop);
		assertEquals("青菜", text(edit, R.id.tv_name));
		assertEquals("2.0", text(edit, R.id.edt_amount_number));
		assertEquals("7.0", text(edit, R.id.tv_amount));
		click(edit, R.id.image_add_number);
		assertEquals("10.5", text(edit, R.id.tv_amount));
		// tv_out saves the edit, returns 201 and stores the new count and amount.
		click(edit, R.id.tv_out);
		waitForToast("保存成功");
		assertTrue(edit.isFinishing());
		assertEquals(201, shadowOf(edit).getResultCode());
		assertEquals("3.0", item(cabbage).get("count").getAsString());
		assertEquals("10.5", item(cabbage).get("amount").getAsString());

		// The edit's result goes back to the detail, which reloads and shows the new count.
		returnResult(shop, edit);
		waitFor(() -> text(row(grid(row(toBuy(shop), 0), R.id.menu_gridview), 0), R.id.tv_number).equals("*3.0斤"));
		// The pork sits in the second type row, and tv_add buys it. Its state becomes 1 and its
		// price becomes the 18.0 paid, while pprice keeps the planned 16.
		tap(grid(row(toBuy(shop), 1), R.id.menu_gridview), 0);
		EditCommodityActivity buy = (EditCommodityActivity) follow(shop);
		assertEquals("五花肉", text(buy, R.id.tv_name));
		typeFocused(buy, R.id.edt_amount_price, "18");
		assertEquals("18.0", text(buy, R.id.tv_amount));
		click(buy, R.id.tv_add);
		waitForToast("成功");
		assertEquals("1", item(pork).get("state").getAsString());
		assertEquals("18.0", item(pork).get("price").getAsString());
		assertEquals("16", item(pork).get("pprice").getAsString());
	}
}
