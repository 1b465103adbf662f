/*
 * Tests of the recipe screens: the recipe home, recipes by tag, the liked/new/bought lists, saved
 * recipes, search, special recipes, today's menu, the recipe detail and the recipes of a plan.
 */
package com.meldarex.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.meldarex.AppTest;
import com.meldarex.activity.AssociatedMenuActivity;
import com.meldarex.activity.WeekActivity;
import com.meldarex.activity.buy.CollectionBookActivity;
import com.meldarex.activity.buy.CookBookActivity;
import com.meldarex.activity.buy.DayActivity;
import com.meldarex.activity.buy.FoodBookActivity;
import com.meldarex.activity.buy.RecipeActivity;
import com.meldarex.activity.buy.SearchCookBookActivity;
import com.meldarex.activity.buy.SpecialCookBookActivity;
import com.meldarex.app.MainActivity;
import com.meldarex.app.R;
import com.meldarex.fragment.TwoFragment;
import com.meldarex.imageloader.CycleViewPager;
import com.meldarex.model.CookBook;
import com.meldarex.model.DayFood;
import com.meldarex.widget.CanceShowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The recipe screens against the stand-in, each from a signed-in buyer. */
public class RecipeTest extends AppTest {

	/**
	 * The account signed in before each test; id() and likes() read its id.
	 */
	private JsonObject buyer;

	@Before
	public void signedInBuyer() {
		buyer = account("secret1");
		signIn(buyer);
	}

	/** Waits for the list to show n rows, and returns it. */
	private static AdapterView<?> rows(Activity a, int id, int n) {
		// Waits for the count to equal n exactly. A list still showing another count keeps
		// waiting, and n of 0 waits for an empty but non-null adapter.
		AdapterView<?> list = (AdapterView<?>) a.findViewById(id);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
		return list;
	}

	/** The names the list shows, in order. */
	private static List<String> names(AdapterView<?> list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Items are expected to be CookBook or DayFood; any other type fails the cast.
			names.add(item instanceof CookBook ? ((CookBook) item).getMenuName() : ((DayFood) item).getMenuName());
		}
		return names;
	}

	/** Taps the heart of a grid row. */
	private static void heart(AdapterView<?> grid, int position) {
		// The heart inside the row is clicked directly, which is not the same as an item click on
		// the row.
		row(grid, position).findViewById(R.id.image_collectioin).performClick();
	}

	private static void tap(AdapterView<?> list, int position) {
		// Uses the on-screen child when the position is visible, offset by the first visible
		// position (for example position 5 with first visible 3 is child 2). Otherwise it uses the
		// view from row. The position also serves as the item id.
		View shown = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(shown != null ? shown : row(list, position), position, position);
	}

	/** Drags a pull-to-refresh layout by dy pixels (down refreshes, up loads more). */
	private static void pull(View layout, int dy) {
		// Sends a down event at y 500, eight moves each adding an eighth of dy, then an up event
		// at 500 + dy. For dy 400 the moves land at 550, 600, ... 900. Integer division keeps
		// every step exact when dy is a multiple of 8.
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
		for (int i = 1; i <= 8; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100, 500 + dy * i / 8, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 9, MotionEvent.ACTION_UP, 100, 500 + dy, 0));
	}

	/** The home shows its plans tab, which takes the carried recipes to the plan the user picks. */
	private static void assertPlansTab(MainActivity home) {
		// Idles the looper so the fragment switch and the dialog have happened before they are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(home.isFinishing());
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof TwoFragment);
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof CanceShowDialog));
	}

	private String id() {
		return buyer.get("id").getAsString();
	}

	private boolean likes(String recipe) {
		JsonObject r = store().recipe(recipe);
		// Liked means the recipe's likers array holds the buyer's id element; a recipe without
		// likers counts as not liked.
		return r.has("likers") && r.getAsJsonArray("likers").contains(buyer.get("id"));
	}

	@Test
	public void recipeHomeShowsTheBannerAndCategoriesAndOpensThem() {
		RecipeActivity home = start(RecipeActivity.class);
		AdapterView<?> categories = rows(home, R.id.listivew_menu, 3);
		assertEquals("家常菜", text(row(categories, 0), R.id.menu_name));
		assertEquals("Seafood", text(row(categories, 2), R.id.menu_ename));

		CycleViewPager banner = (CycleViewPager) home.getFragmentManager().findFragmentById(R.id.cycle_viewpager);
		ViewPager pager = (ViewPager) ((ViewGroup) banner.getView()).getChildAt(0);
		assertEquals(4, pager.getAdapter().getCount()); // two banners and their wrap-around copies
		int page = pager.getCurrentItem();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // the banner turns by itself
		assertEquals(page + 1, pager.getCurrentItem());

		// Clicking the current banner page opens today's menu screen.
		pager.getChildAt(0).performClick();
		assertEquals(DayActivity.class.getName(), startedClass(home));
		// Tapping the second category opens that tag's recipes, passing both its Chinese and
		// English names as extras.
		tap(categories, 1);
		Intent cookBook = shadowOf(home).getNextStartedActivity();
		assertEquals(CookBookActivity.class.getName(), cookBook.getComponent().getClassName());
		assertEquals("快手菜", cookBook.getStringExtra("tagName"));
		assertEquals("Quick dishes", cookBook.getStringExtra("english"));
	}

	@Test
	public void recipesOfATagAreLikedAndUnlikedAndRefreshed() {
		CookBookActivity screen = start(CookBookActivity.class,
				new Intent(app(), CookBookActivity.class).putExtra("tagName", "家常菜").putExtra("english", "Home cooking"));
		AdapterView<?> grid = rows(screen, R.id.gridview, 3);
		assertEquals(List.of("土豆烧肉", "红烧草鱼", "菠菜蛋花汤"), names(grid));
		assertEquals("家常菜", text(screen, R.id.tv_v1));

		// The like count before liking. After the heart the row must show one more; for example
		// "4" becomes "5".
		String love = ((CookBook) grid.getAdapter().getItem(1)).getLove();
		heart(grid, 1);
		waitForToast("操作成功");
		// getLikemenu turns "1" once liked and back to "0" once unliked, and the store follows
		// each change.
		waitFor(() -> "1".equals(((CookBook) grid.getAdapter().getItem(1)).getLikemenu()));
		assertTrue(likes("204"));
		assertEquals(String.valueOf(Integer.parseInt(love) + 1), text(row(grid, 1), R.id.tv_v2));

		heart(grid, 1);
		waitFor(() -> "0".equals(((CookBook) grid.getAdapter().getItem(1)).getLikemenu()));
		assertFalse(likes("204"));

		// A buy count changed in the store after loading appears only once a pull-down of 400
		// pixels refreshes the grid.
		store().recipe("206").addProperty("buy", 7);
		pull(screen.findViewById(R.id.refresh_view), 400);
		waitFor(() -> "7".equals(((CookBook) grid.getAdapter().getItem(2)).getBuy()));
	}

	@Test
	public void theMostLikedNewestAndMostBoughtListsWithLikeAndUnlike() {
		// Setting buy to 999 puts recipe 203 first in the most-bought list, which is opened with
		// menu "2".
		store().recipe("203").addProperty("buy", 999);
		FoodBookActivity bought = start(FoodBookActivity.class, new Intent(app(), FoodBookActivity.class).putExtra("menu", "2"));
		AdapterView<?> grid = rows(bought, R.id.two_item_gview, 6);
		assertEquals("采购最多", text(bought, R.id.tv_v1));
		assertEquals("胡萝卜炒蛋", names(grid).get(0));
		assertEquals("999", text(row(grid, 0), R.id.tv_v3));

		// menu "1" lists the recipes newest first.
		FoodBookActivity newest = start(FoodBookActivity.class, new Intent(app(), FoodBookActivity.class).putExtra("menu", "1"));
		assertEquals(List.of("菠菜蛋花汤", "白灼基围虾", "红烧草鱼", "胡萝卜炒蛋", "土豆烧肉", "清炒青菜"),
				names(rows(newest, R.id.two_item_gview, 6)));

		// Giving recipe 205 fifty likers puts it first in the most-liked list (menu "0"). The
		// finally block removes them so later tests see the original likes.
		JsonObject shrimp = store().recipe("205");
		JsonArray many = new JsonArray();
		for (int i = 0; i < 50; i++) {
			many.add("fan" + i);
		}
		shrimp.add("likers", many);
		try {
			FoodBookActivity liked = start(FoodBookActivity.class, new Intent(app(), FoodBookActivity.class).putExtra("menu", "0"));
			AdapterView<?> top = rows(liked, R.id.two_item_gview, 6);
			assertEquals("白灼基围虾", names(top).get(0));
			heart(top, 0);
			// Liking raises love from 50 to 51 and unliking brings it back to 50, so the count
			// follows the likers array.
			waitFor(() -> "51".equals(((CookBook) top.getAdapter().getItem(0)).getLove()));
			assertTrue(likes("205"));
			assertEquals("1", ((CookBook) top.getAdapter().getItem(0)).getLikemenu());
			heart(top, 0);
			waitFor(() -> "50".equals(((CookBook) top.getAdapter().getItem(0)).getLove()));
			assertFalse(likes("205"));
		} finally {
			shrimp.remove("likers");
		}
	}

	@Test
	public void savedRecipesAreListedAndUnsaved() {
		// Marks 202 and 206 as saved by giving each a likers array holding only the buyer's id;
		// this replaces any likers already there.
		for (String saved : List.of("202", "206")) {
			store().recipe(saved).add("likers", new JsonArray());
			store().recipe(saved).getAsJsonArray("likers").add(id());
		}
		CollectionBookActivity saved = start(CollectionBookActivity.class);
		AdapterView<?> grid = rows(saved, R.id.two_item_gview, 2);
		assertEquals(List.of("土豆烧肉", "菠菜蛋花汤"), names(grid));
		// Unsaving the first row drops it from the list, which rows then waits for at a count of
		// 1.
		heart(grid, 0);
		waitForToast("操作成功");
		rows(saved, R.id.two_item_gview, 1);
		assertEquals(List.of("菠菜蛋花汤"), names(grid));
		assertFalse(likes("202"));
		// Tapping the remaining saved recipe opens the detail with that recipe's id.
		tap(grid, 0);
		Intent detail = shadowOf(saved).getNextStartedActivity();
		assertEquals(WeekActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("206", detail.getStringExtra("id"));
	}

	@Test
	public void searchByNameIsPagedAndAnEmptySearchAsksForAWord() {
		SearchCookBookActivity search = start(SearchCookBookActivity.class);
		// A search with no keyword is refused.
		click(search, R.id.right_search);
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());

		type(search, R.id.main_search, "炒");
		click(search, R.id.right_search);
		AdapterView<?> grid = rows(search, R.id.two_item_gview, 2);
		assertEquals(List.of("清炒青菜", "胡萝卜炒蛋"), names(grid));
		// The empty-result notice tv_v1 stays hidden when there are hits and shows when there are
		// none.
		assertEquals(View.GONE, search.findViewById(R.id.tv_v1).getVisibility());

		type(search, R.id.main_search, "佛跳墙");
		click(search, R.id.right_search);
		rows(search, R.id.two_item_gview, 0);
		assertEquals(View.VISIBLE, search.findViewById(R.id.tv_v1).getVisibility());

		// Appends twelve copies of recipe 201, with ids 91 to 912 and names numbered 1 to 12. The
		// finally block removes the last twelve entries so the seed is restored even if an
		// assertion fails.
		JsonArray recipes = store().seed.getAsJsonArray("recipes");
		for (int i = 1; i <= 12; i++) {
			JsonObject r = store().recipe("201").deepCopy();
			r.addProperty("id", "9" + i);
			r.addProperty("menuName", "试做菜" + i);
			recipes.add(r);
		}
		try {
			type(search, R.id.main_search, "试做");
			click(search, R.id.right_search);
			// The first page holds ten rows. Scrolling to the end and pulling up by 400 loads the
			// second page with the other two.
			rows(search, R.id.two_item_gview, 10);
			grid.setSelection(9); // scrolled to the end
			shadowOf(Looper.getMainLooper()).idle();
			pull(search.findViewById(R.id.refresh_view), -400);
			rows(search, R.id.two_item_gview, 12);
			assertEquals("试做菜12", names(grid).get(11));
			type(search, R.id.main_search, "汤"); // a new search starts at the first row again
			click(search, R.id.right_search);
			rows(search, R.id.two_item_gview, 1);
			assertEquals(List.of("菠菜蛋花汤"), names(grid));
		} finally {
			for (int i = 0; i < 12; i++) {
				recipes.remove(recipes.size() - 1);
			}
		}
	}

	@Test
	public void specialRecipesByCategoryWithLike() {
		SpecialCookBookActivity special = start(SpecialCookBookActivity.class);
		// The grid and the category strip each load two rows, and the grid starts with the first
		// category's recipes.
		AdapterView<?> grid = rows(special, R.id.gridview, 2);
		AdapterView<?> strip = rows(special, R.id.horilistview, 2);
		assertEquals("宴客菜", ((TextView) row(strip, 1).findViewById(R.id.tv_item)).getText().toString());
		assertEquals(List.of("清炒青菜", "白灼基围虾"), names(grid));

		tap(strip, 1);
		// The grid is looked up afresh after the category switch rather than reusing the earlier
		// reference.
		waitFor(() -> names((AdapterView<?>) special.findViewById(R.id.gridview)).equals(List.of("土豆烧肉", "红烧草鱼")));
		AdapterView<?> feast = (AdapterView<?>) special.findViewById(R.id.gridview);
		// Idling lays out the grid's children so getChildAt(1) returns the second row.
		shadowOf(Looper.getMainLooper()).idle();
		feast.getChildAt(1).findViewById(R.id.image_collectioin).performClick();
		waitForToast("操作成功");
		assertTrue(likes("204"));
		ImageView heart = (ImageView) feast.getChildAt(1).findViewById(R.id.image_collectioin);
		// After a like, the heart shows the hreat_lock drawable.
		assertEquals(R.drawable.hreat_lock, shadowOf(heart.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void todaysMenuByMealWithTickedDishesCarriedToThePlans() {
		// Home is started first so assertPlansTab can check it once the day screen finishes.
		MainActivity home = start(MainActivity.class);
		DayActivity day = start(DayActivity.class);
		AdapterView<?> dishes = rows(day, R.id.listivew_menus, 2);
		assertEquals(List.of("清炒青菜", "菠菜蛋花汤"), names(dishes));
		// Adding with no dish ticked is refused.
		click(day, R.id.bt_add_cook);
		assertEquals("请选择菜谱", ShadowToast.getTextOfLatestToast());

		// Ticking a dish adds it to the picked list listivew_menu. Switching the meal with tv_v2
		// or tv_v3 replaces listivew_menus but keeps what was already picked.
		tap(dishes, 1);
		assertEquals(List.of("菠菜蛋花汤"), names(rows(day, R.id.listivew_menu, 1)));
		click(day, R.id.tv_v2);
		assertEquals(List.of("胡萝卜炒蛋"), names(rows(day, R.id.listivew_menus, 1)));
		click(day, R.id.tv_v3);
		assertEquals(List.of("土豆烧肉", "红烧草鱼"), names(rows(day, R.id.listivew_menus, 2)));
		tap((AdapterView<?>) day.findViewById(R.id.listivew_menus), 0);
		assertEquals(List.of("菠菜蛋花汤", "土豆烧肉"), names(rows(day, R.id.listivew_menu, 2)));

		click(day, R.id.bt_add_cook);
		// menu_str holds the picked ids joined by commas in tick order: 206, then 202.
		assertEquals("206,202", MainActivity.menu_str);
		assertTrue(day.isFinishing());
		assertPlansTab(home);
	}

	@Test
	public void recipeDetailShowsItsPartsAndGoesToThePlans() {
		MainActivity home = start(MainActivity.class);
		// The view count before opening the detail, counting a missing field as 0; opening the
		// detail must raise it by one.
		int views = store().recipe("202").has("view") ? store().recipe("202").get("view").getAsInt() : 0;
		WeekActivity week = start(WeekActivity.class, new Intent(app(), WeekActivity.class).putExtra("id", "202"));
		AdapterView<?> steps = rows(week, R.id.listview_v2, 4); // three steps and the footer
		assertEquals("土豆烧肉", text(week, R.id.tv_name));
		assertEquals("简介 土豆软糯，五花肉香浓。", text(week, R.id.tv_brief));
		AdapterView<?> items = rows(week, R.id.listview_v1, 2);
		assertEquals("五花肉", text(row(items, 0), R.id.tv_mtlname));
		assertEquals("2个", text(row(items, 1), R.id.tv_content));
		assertEquals("第 3 步", text(row(steps, 2), R.id.tv_number));
		assertEquals("加入土豆块炖至软烂，收汁。", text(row(steps, 2), R.id.tv_conect));
		assertEquals("土豆后放，不易炖烂。", text(row(steps, 3), R.id.tv_content));
		assertEquals(views + 1, store().recipe("202").get("view").getAsInt());

		// Adding from the detail puts only this recipe's id in menu_str.
		click(week, R.id.addsetoutplan);
		assertEquals("202", MainActivity.menu_str);
		assertTrue(week.isFinishing());
		assertPlansTab(home);

		// An unknown recipe id shows the not-found toast.
		start(WeekActivity.class, new Intent(app(), WeekActivity.class).putExtra("id", "999"));
		waitForToast("菜谱不存在");
	}

	@Test
	public void theRecipesOfAPlanOpenTheirDetail() {
		// A plan owned by the buyer listing recipes 204 then 201; the screen shows them in that
		// order.
		JsonObject plan = new JsonObject();
		plan.addProperty("id", store().nextId());
		plan.addProperty("puser", id());
		plan.add("menus", new JsonArray());
		plan.getAsJsonArray("menus").add("204");
		plan.getAsJsonArray("menus").add("201");
		store().plans.put(plan.get("id").getAsString(), plan);
		AssociatedMenuActivity screen = start(AssociatedMenuActivity.class,
				new Intent(app(), AssociatedMenuActivity.class).putExtra("id", plan.get("id").getAsString()));
		AdapterView<?> list = rows(screen, R.id.listview, 2);
		assertEquals(List.of("红烧草鱼", "清炒青菜"), names(list));
		tap(list, 0);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(WeekActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("204", detail.getStringExtra("id"));

		// Another account asking for the same plan is told it does not exist, so a plan is visible
		// only to its owner.
		signIn(account("secret2"));
		start(AssociatedMenuActivity.class, new Intent(app(), AssociatedMenuActivity.class).putExtra("id", plan.get("id").getAsString()));
		waitForToast("采购计划不存在");
	}
}
