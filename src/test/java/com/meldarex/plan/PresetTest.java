/*
 * Tests preset plans: creating and deleting them on SetoutplanActivity, filling one from the
 * material search, deleting its items, and importing a preset into a purchase plan. The checks
 * cover screens, toasts and the records in store().presets and store().plans. Each test starts
 * with buyer(), and each screen is taken with follow() from the activity that opened it. Before
 * any import, each SetoutplanActivity the tests open has its finish receiver removed, so the
 * "finish" broadcast is checked with finishSent() rather than received. The last test checks the
 * toasts of the search-add screen on its own.
 */
package com.meldarex.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.meldarex.activity.buy.AddSetoutplanActivity;
import com.meldarex.activity.buy.CollectionBookActivity;
import com.meldarex.activity.buy.SearchAddPlanActivity;
import com.meldarex.activity.buy.SearchGoodsActivity;
import com.meldarex.activity.buy.SetoutplanActivity;
import com.meldarex.app.MainActivity;
import com.meldarex.app.R;
import com.meldarex.fragment.TwoFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Preset plans (SetoutplanActivity, AddSetoutplanActivity) and their import into purchase plans. */
public class PresetTest extends PlanTest {

	/**
	 * Endpoint prefix for preset records; the action name is appended, as in PlanTest.PLAN +
	 * "pcreate".
	 */
	private static final String PRESET = "cook/p_presetplan/p_presetplan_";

	private static ListView presets(Activity a) {
		return (ListView) a.findViewById(R.id.listview_v1);
	}

	/** The label of the button that adds a preset (rows have a tv_v1 of their own). */
	private static String addLabel(Activity a) {
		return text(a.findViewById(R.id.ly_v1), R.id.tv_v1);
	}

	/**
	 * The list of type sections on AddSetoutplanActivity. Each row has a tv_typename label and a
	 * grid of that type's items, reached through cells().
	 */
	private static ListView types(Activity a) {
		return (ListView) a.findViewById(R.id.listivew_v1);
	}

	private static GridView cells(View typeRow) {
		return (GridView) typeRow.findViewById(R.id.menu_gridview);
	}

	/**
	 * Robolectric hands a receiver the sender's context, where Android hands it the context that
	 * registered it, which the "finish" receiver of SetoutplanActivity casts to its activity. The
	 * receiver is taken off and the tests check that the broadcast is sent.
	 */
	private static void takeFinishReceiverOff(SetoutplanActivity list) {
		// Must run right after follow() and before any import. Otherwise the broadcast reaches the
		// receiver under Robolectric's sender context.
		list.unregisterReceiver(list.broadcastReceiver);
	}

	private static boolean finishSent() {
		// Searches every broadcast the app has sent so far, so the result stays true once any
		// "finish" has gone out during the test.
		return shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> "finish".equals(i.getAction()));
	}

	private MainActivity home() {
		MainActivity main = start(MainActivity.class);
		// The tests take the presence of rl_v2 as the sign that the home screen's content is
		// inflated and ready for clicks.
		waitFor(() -> main.findViewById(R.id.rl_v2) != null);
		return main;
	}

	private static GridView materials(Activity search) {
		// The one-element array lets the waiting lambda store the grid it finds. The method
		// returns only once that grid has an adapter with at least one row.
		GridView[] grid = new GridView[1];
		waitFor(() -> (grid[0] = (GridView) search.findViewById(R.id.two_gridview_right)) != null && grid[0].getAdapter() != null
				&& grid[0].getAdapter().getCount() > 0);
		return grid[0];
	}

	@Test
	public void presetsAreMadeFilledFromTheSearchTrimmedAndImportedIntoANewPlan() {
		buyer();
		MainActivity main = home();
		click(main, R.id.tab_my);
		waitFor(() -> main.findViewById(R.id.ly_v5) != null);
		click(main, R.id.ly_v5);
		SetoutplanActivity list = (SetoutplanActivity) follow(main);
		takeFinishReceiverOff(list);
		waitFor(() -> presets(list).getAdapter() != null);
		// The add label numbers the next preset: 1 before any exists, 2 after the first is added.
		assertEquals("设定第1个计划采购菜单", addLabel(list));
		click(list, R.id.ly_v1);
		waitForToast("添加成功");
		waitFor(() -> addLabel(list).equals("设定第2个计划采购菜单"));
		click(list, R.id.ly_v1);
		waitFor(() -> presets(list).getAdapter().getCount() == 2);
		// mine() lists presets oldest first, so index 1 is the second preset, which the server
		// named with number 2.
		assertEquals("预设计划 2 号", mine(store().presets).get(1).get("planName").getAsString());

		row(presets(list), 0).findViewById(R.id.image_delete).performClick();
		confirm("确定删除预设计划列表吗?");
		waitForToast("删除成功");
		waitFor(() -> presets(list).getAdapter().getCount() == 1);
		assertEquals(1, mine(store().presets).size());
		// Only one preset remains, and its id is checked at the end to confirm the import keeps
		// the preset.
		String preset = mine(store().presets).get(0).get("id").getAsString();

		tap(presets(list), 0);
		AddSetoutplanActivity items = (AddSetoutplanActivity) follow(list);
		waitFor(() -> text(items, R.id.tv_number).equals("本预设单共 0 项"));
		assertEquals(View.VISIBLE, items.findViewById(R.id.ly_v2).getVisibility());
		// Importing a preset that has no items is refused with a toast.
		click(items, R.id.tv_add);
		assertEquals("请添加预设计划", ShadowToast.getTextOfLatestToast());

		click(items, R.id.right_image);
		SearchGoodsActivity search = (SearchGoodsActivity) follow(items);
		assertEquals("添加预设计划商品", text(search, R.id.tv_title));
		waitFor(() -> menu(search).getExpandableListAdapter() != null);
		// Selects group 4, child 0 of the menu so that the material grid fills.
		choose(search, 4, 0);
		// Tapping the first cell adds that material. The second cell is added with its collection
		// icon, which brings tv_num to 2.
		tap(materials(search), 0);
		waitForToast("添加成功");
		row(materials(search), 1).findViewById(R.id.image_collection).performClick();
		waitFor(() -> text(search, R.id.tv_num).equals("2"));
		search.finish();

		// Back on the preset's screen, which reloads as it shows again.
		AddSetoutplanActivity back = start(AddSetoutplanActivity.class, items.getIntent());
		// The screen reloads as it shows, so the count now includes both materials added during
		// the search.
		waitFor(() -> text(back, R.id.tv_number).equals("本预设单共 2 项"));
		assertEquals("蔬菜 2项", text(row(types(back), 0), R.id.tv_typename));
		assertEquals("青菜", text(row(cells(row(types(back), 0)), 0), R.id.tv_name));
		// Deletes the second item in the first type's grid, which leaves one item (the first cell,
		// 青菜).
		row(cells(row(types(back), 0)), 1).findViewById(R.id.image_delete).performClick();
		confirm("确定删除预设商品?");
		waitForToast("删除成功");
		waitFor(() -> text(back, R.id.tv_number).equals("本预设单共 1 项"));

		click(back, R.id.tv_add);
		waitForToast("导入成功");
		// The buyer had no plans before, so the import created the only plan. That plan holds the
		// remaining item and has status "1".
		JsonObject made = mine(store().plans).get(0);
		assertEquals("青菜", made.getAsJsonArray("items").get(0).getAsJsonObject().get("materialName").getAsString());
		assertEquals("1", made.get("status").getAsString());
		assertTrue(store().presets.containsKey(preset));
		assertTrue(finishSent());
		// Back on the home screen's plans tab.
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof TwoFragment);
		// Import closes the preset list through the "finish" broadcast path and returns to the
		// plans tab.
		assertTrue(list.isFinishing());
	}

	@Test
	public void oneClickImportFillsThePlanBeingSearchedAndAFinishedPlanIsRefused() {
		buyer();
		String plan = newPlan();
		// The preset and its single item (material 107) are created directly through server calls,
		// without going through the screens.
		call(PRESET + "pcreate", "planName", "预设计划 1 号");
		String preset = mine(store().presets).get(0).get("id").getAsString();
		call("cook/p_presetplanitem/p_presetplanitem_pcreate", "presetPlan", preset, "material", "107", "price", "9.00", "unit", "1");
		MainActivity main = home();
		// Carries the same extras that PlanListTest checks when the tab opens a fresh plan's
		// search.
		Intent toSearch = new Intent(main, SearchGoodsActivity.class).putExtra("purchaPlanid", plan).putExtra("two", "two");
		main.startActivity(toSearch);
		SearchGoodsActivity search = (SearchGoodsActivity) follow(main);
		waitFor(() -> menu(search).getExpandableListAdapter() != null);
		// In this mode, group 0 of the menu is the one-click import entry.
		assertEquals("一键导入", text(menu(search).getExpandableListAdapter().getGroupView(0, false, null, menu(search)), R.id.tv_group_name));
		// Choosing that group with no child (-1) finishes the search screen and opens the preset
		// list.
		choose(search, 0, -1);
		assertTrue(search.isFinishing());
		SetoutplanActivity list = (SetoutplanActivity) follow(search);
		takeFinishReceiverOff(list);
		waitFor(() -> presets(list).getAdapter() != null && presets(list).getAdapter().getCount() == 1);
		assertEquals("水产1项      ", text(row(presets(list), 0), R.id.tv_xm));
		tap(presets(list), 0);
		AddSetoutplanActivity items = (AddSetoutplanActivity) follow(list);
		// The plan id is passed from the search, through the preset list, into the preset's
		// screen.
		assertEquals(plan, items.getIntent().getStringExtra("purchaPlanid"));
		waitFor(() -> text(items, R.id.tv_number).equals("本预设单共 1 项"));

		// Buying an item finishes the target plan, so the import below is refused and the plan
		// keeps its 1 item.
		buy(addItem(plan, "101", "1", "3.5"), "1", "3.5");
		click(items, R.id.tv_add);
		waitForToast("该采购单已完成");
		assertEquals(1, plan(plan).getAsJsonArray("items").size());

		String open = newPlan();
		// Copies the Intent so the first screen's Intent is left unchanged, and points
		// purchaPlanid at an open plan.
		AddSetoutplanActivity again = start(AddSetoutplanActivity.class, new Intent(items.getIntent()).putExtra("purchaPlanid", open));
		waitFor(() -> text(again, R.id.tv_number).equals("本预设单共 1 项"));
		click(again, R.id.tv_add);
		waitForToast("导入成功");
		assertTrue(finishSent());
		// The imported item gets its material name from the preset item's material (107).
		assertEquals("草鱼", plan(open).getAsJsonArray("items").get(0).getAsJsonObject().get("materialName").getAsString());
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof TwoFragment);
	}

	@Test
	public void theSearchAddScreenEchoesItsSearch() {
		buyer();
		SearchAddPlanActivity s = start(SearchAddPlanActivity.class);
		TextView field = (TextView) s.findViewById(R.id.main_search);
		// The search button echoes the typed term in a success toast.
		type(s, R.id.main_search, "白菜");
		click(s, R.id.serch_image);
		assertEquals("搜索成功白菜", ShadowToast.getTextOfLatestToast());
		// IME_ACTION_SEND also searches, bringing the toast count to 2.
		field.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertEquals(2, ShadowToast.shownToastCount());
		// IME_ACTION_GO gives the failure toast, and the result grid never receives an adapter.
		field.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals("搜索失败", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ((AdapterView<?>) s.findViewById(R.id.two_item_gview)).getAdapter());
		click(s, R.id.right_image);
		assertEquals(CollectionBookActivity.class.getName(), startedClass(s));
	}
}
