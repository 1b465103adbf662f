/*
 * Drives the purchase-plans tab of MainActivity under Robolectric and checks it against the plan
 * records that store() exposes. Each test signs in with buyer() and may seed plans through
 * PlanTest's server calls. It then opens the tab with plans(), taps rows, and checks toasts, the
 * next started Intent and the stored records. The list field is valid only after plans() has run.
 * The three tests cover the tab's own add, refresh and delete, the screen opened for each plan
 * state, and the import of recipe ids left in MainActivity's static bundle.
 */
package com.meldarex.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.meldarex.activity.AssociatedMenuActivity;
import com.meldarex.activity.PurchaseCookActivity;
import com.meldarex.activity.buy.OrderDetailActivity;
import com.meldarex.activity.buy.SearchGoodsActivity;
import com.meldarex.activity.buy.ShopDetailActivity;
import com.meldarex.app.MainActivity;
import com.meldarex.app.R;
import com.meldarex.fragment.TwoFragment;
import com.meldarex.widget.CanceShowDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The purchase plans tab (TwoFragment). */
public class PlanListTest extends PlanTest {

	/**
	 * Assigned only by plans(). A later plans() call replaces it with the list of the newly
	 * started home screen, which is why the last test calls plans() again before tapping.
	 */
	private ListView list;

	/**
	 * The wait matters: until the fragment slot holds a TwoFragment, the lookup at the end would
	 * not find the tab's list.
	 */
	private MainActivity plans() {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.tab_store);
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof TwoFragment);
		list = (ListView) main.findViewById(R.id.listview_towfragment);
		return main;
	}

	@Test
	public void theListStartsWithANewPlanAndPlansAreAddedRefreshedAndDeleted() {
		// Must precede any server call, because PlanTest.call() sends buyer's id as userId.
		buyer();
		MainActivity main = plans();
		// With no plan yet the tab makes one.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("新建", text(row(list, 0), R.id.tv_state));
		assertEquals(1, mine(store().plans).size());

		// The header button adds a plan from the tab itself, so the list goes from 1 row to 2
		// without a reload.
		click(main, R.id.right_image);
		waitForToast("添加成功");
		waitFor(() -> list.getAdapter().getCount() == 2);

		// A plan created outside the tab appears only after the pull-to-refresh reloads the list:
		// 2 rows become 3.
		newPlan();
		pull(main.findViewById(R.id.swiperefresh_view), true);
		waitFor(() -> list.getAdapter().getCount() == 3);

		// reduce((a, b) -> b) keeps the last key in the map's iteration order. The test expects
		// that key to be the plan in row 0, since the list shows the newest plan first.
		String newest = store().plans.keySet().stream().reduce((a, b) -> b).get();
		row(list, 0).findViewById(R.id.image_delete).performClick();
		confirm("确定删除吗?");
		waitForToast("删除成功");
		waitFor(() -> list.getAdapter().getCount() == 2);
		// The delete must reach the store, not just the adapter.
		assertTrue(!store().plans.containsKey(newest));
	}

	@Test
	public void aTapOpensThePlanByItsState() {
		buyer();
		String bought = newPlan();
		// One item, count 1 at price 3.5 (amount 3.5), is recorded as bought, which makes this
		// plan read as finished.
		buy(addItem(bought, "101", "1", "3.5"), "1", "3.5");
		String buying = newPlan();
		// The item is added but never bought, so this plan stays in the buying state.
		addItem(buying, "105", "1", "16");
		String order = newPlan();
		// The order state is set directly on the stored record, through isOrder, status and
		// statusName, without any server call.
		plan(order).addProperty("isOrder", "1");
		plan(order).addProperty("status", "3");
		plan(order).addProperty("statusName", "待选择");
		String fresh = newPlan();
		MainActivity main = plans();
		// Four plans were created, oldest to newest: bought, buying, order, fresh.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);

		// Newest first: fresh, order, buying, bought.
		tap(list, 0);
		// getNextStartedActivity consumes the queued Intent, so each tap below is checked against
		// its own start.
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchGoodsActivity.class.getName(), search.getComponent().getClassName());
		assertEquals(fresh, search.getStringExtra("purchaPlanid"));
		assertEquals("two", search.getStringExtra("two"));
		tap(list, 1);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(order, detail.getStringExtra("purchasePlan"));
		assertEquals("待选择", detail.getStringExtra("title"));
		assertEquals("3", detail.getStringExtra("status"));
		tap(list, 2);
		Intent shop = shadowOf(main).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(buying, shop.getStringExtra("purchaPlanid"));
		assertEquals("1", shop.getStringExtra("status"));
		assertEquals("采购中", text(row(list, 2), R.id.tv_state));
		tap(list, 3);
		Intent cost = shadowOf(main).getNextStartedActivity();
		assertEquals(PurchaseCookActivity.class.getName(), cost.getComponent().getClassName());
		assertEquals(bought, cost.getStringExtra("id"));
		// queryDate must equal the first ten characters of the plan's stored createTime.
		assertEquals(plan(bought).get("createTime").getAsString().substring(0, 10), cost.getStringExtra("queryDate"));
		assertEquals("已完成", text(row(list, 3), R.id.tv_state));
		// The tab's total adds up the plans' sums.
		assertEquals("19.5", text(main, R.id.tv_price));
	}

	@Test
	public void recipesChosenElsewhereAreImportedIntoTheTappedPlan() {
		buyer();
		String plan = newPlan();
		String done = newPlan();
		buy(addItem(done, "101", "1", "3.5"), "1", "3.5");
		// As the recipe screens leave it on the way back to the plans tab.
		MainActivity.strBundle("201,202");
		MainActivity main = plans();
		Dialog prompt = shown(CanceShowDialog.class);
		assertEquals("请选择要导入菜谱的采购计划", ((TextView) prompt.findViewById(R.id.dialog_title)).getText().toString());
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

		// Row 0 is the finished plan (newest). It is refused with a toast and nothing is imported
		// into it.
		tap(list, 0);
		assertEquals("该采购单已完成,请选择采购中的采购单", ShadowToast.getTextOfLatestToast());
		tap(list, 1);
		waitForToast("添加成功");
		JsonObject p = plan(plan);
		JsonArray menus = p.getAsJsonArray("menus");
		// Both pending ids are stored on the plan in their original order, and isMenu is set to
		// "1".
		assertEquals("[\"201\",\"202\"]", menus.toString());
		assertEquals("1", p.get("isMenu").getAsString());
		// After this import, recipe 202's buy counter reads 1; it is checked again at the end.
		assertEquals(1, store().recipe("202").get("buy").getAsInt());
		assertEquals(3, p.getAsJsonArray("items").size());
		assertEquals("1", p.get("status").getAsString());
		waitFor(() -> list.getAdapter().getCount() == 2 && text(row(list, 1), R.id.tv_state).equals("采购中"));
		// The menu icon becomes visible once the plan has imported recipes, and tapping it opens
		// AssociatedMenuActivity for that plan.
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.image_menu).getVisibility());
		assertEquals("蔬菜33%     肉禽蛋67%     ", text(row(list, 1), R.id.tv_type));
		row(list, 1).findViewById(R.id.image_menu).performClick();
		Intent menu = shadowOf(main).getNextStartedActivity();
		assertEquals(AssociatedMenuActivity.class.getName(), menu.getComponent().getClassName());
		assertEquals(plan, menu.getStringExtra("id"));

		// Import mode is over; without a city the app asks for the profile first.
		tap(list, 1);
		// A second tap opens the shop screen instead of importing again, so the pending ids were
		// used up by the single import.
		assertEquals(ShopDetailActivity.class.getName(), startedClass(main));
		MainActivity.strBundle("203");
		// With the city cleared, the tap is refused with the profile toast before any import.
		app().getUser_2().setCity("");
		plans();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		tap(list, 1);
		assertEquals("请完善个人信息", ShadowToast.getTextOfLatestToast());
		// The counter is still 1, which shows that recipe 203 was never imported.
		assertEquals(1, store().recipe("202").get("buy").getAsInt());
	}
}
