/*
 * Checks the buyer's main screen. home() starts MainActivity and waits for the home tiles. Each
 * test then clicks tabs, banners, tiles or profile rows and reads the intent each one starts
 * through the Robolectric shadow. Tab state is checked by the resource a tab icon was created
 * from, using icon. Server data is shaped by editing the buyer and account JSON records before the
 * screen that reads them is opened.
 */
package com.meldarex.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.meldarex.activity.PersonalScoreActivity;
import com.meldarex.activity.PurchaseActivity;
import com.meldarex.activity.SettingActivity;
import com.meldarex.activity.ThirdPartyActivity;
import com.meldarex.activity.WebViewActivity;
import com.meldarex.activity.WeekActivity;
import com.meldarex.activity.buy.CollectionActivity;
import com.meldarex.activity.buy.FoodcostActivity;
import com.meldarex.activity.buy.FoodsearchActivity;
import com.meldarex.activity.buy.ObtainActivity;
import com.meldarex.activity.buy.RecipeActivity;
import com.meldarex.activity.buy.RegisterMerchantActivity;
import com.meldarex.activity.buy.SetoutplanActivity;
import com.meldarex.activity.sell.PurchaserActivity;
import com.meldarex.app.MainActivity;
import com.meldarex.app.R;
import com.meldarex.fragment.FourFragment;
import com.meldarex.fragment.OneFragment;
import com.meldarex.fragment.TwoFragment;
import com.meldarex.model.Receiver;
import com.meldarex.widget.ShowDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The buyer's home: its tabs under the unpaid dialog, the home page and the My tab, with the
 * ingredient recommendations and liked shops they lead to.
 */
public class HomeTest extends PlanTest {

	private MainActivity home() {
		buyer();
		MainActivity main = start(MainActivity.class);
		// Waiting for rl_v2 makes sure the first fragment's view exists before a test clicks its
		// tiles.
		waitFor(() -> main.findViewById(R.id.rl_v2) != null);
		return main;
	}

	private static int icon(Activity a, int id) {
		// getCreatedFromResId gives the drawable resource the ImageView now holds, so on/off
		// states compare directly with R.drawable ids.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void anUnpaidBuyerSeesThePaymentDialogAndTheTabsStillSwitch() {
		MainActivity main = home();
		// An unpaid buyer gets both the home_dateout view and the ShowDialog, and the tab clicks
		// below must still work while the dialog is up.
		assertEquals(View.VISIBLE, main.findViewById(R.id.home_dateout).getVisibility());
		ShowDialog dialog = (ShowDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("本功能仅对付费用户开放", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());

		assertEquals(OneFragment.class, shown(main));
		assertEquals(R.drawable.tab_home_on, icon(main, R.id.iv_tab_index));
		click(main, R.id.tab_store);
		// Tab switches are awaited before their icons are checked. The tab left behind must go
		// back to its off drawable, and the chosen tab's label takes public_colors.
		waitFor(() -> shown(main) == TwoFragment.class);
		assertEquals(R.drawable.tab_plan_on, icon(main, R.id.iv_tab_store));
		assertEquals(R.drawable.tab_home_off, icon(main, R.id.iv_tab_index));
		assertEquals(main.getResources().getColor(R.color.public_colors), ((TextView) main.findViewById(R.id.tv_tab_store)).getCurrentTextColor());
		click(main, R.id.tab_my);
		waitFor(() -> shown(main) == FourFragment.class);
		assertEquals(R.drawable.tab_my_on, icon(main, R.id.iv_tab_my));
		assertEquals(R.drawable.tab_plan_off, icon(main, R.id.iv_tab_store));
		click(main, R.id.tab_index);
		waitFor(() -> shown(main) == OneFragment.class);
	}

	@Test
	public void theBannersOpenTheirPagesBySourceAndTheTilesTheirScreens() {
		MainActivity main = home();
		// The banner pager lives inside a fragment, and it is the first child of that fragment's
		// view.
		ViewGroup cycle = (ViewGroup) main.getFragmentManager().findFragmentById(R.id.cycle_viewpager).getView();
		ViewPager pager = (ViewPager) cycle.getChildAt(0);
		waitFor(() -> pager.getAdapter() != null);
		// Pages: a copy of the last banner, the three banners, a copy of the first.
		assertEquals(5, pager.getAdapter().getCount());
		((View) pager.getAdapter().instantiateItem(pager, 1)).performClick();
		// instantiateItem returns a page's view so it can be clicked without scrolling, and page 1
		// is the first real banner. Banners 1 and 2 start WeekActivity and WebViewActivity with
		// their ids.
		Intent week = shadowOf(main).getNextStartedActivity();
		assertEquals(WeekActivity.class.getName(), week.getComponent().getClassName());
		assertEquals("202", week.getStringExtra("id"));
		((View) pager.getAdapter().instantiateItem(pager, 2)).performClick();
		Intent day = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), day.getComponent().getClassName());
		assertEquals("301", day.getStringExtra("id"));
		((View) pager.getAdapter().instantiateItem(pager, 3)).performClick();
		// The third banner's activity is followed so that its WebView's last loaded URL can be
		// checked against the stub server's address.
		Activity page = follow(main);
		assertEquals(ThirdPartyActivity.class, page.getClass());
		assertEquals(server.baseUrl() + "cook/assets/firstpage/ad.html",
				shadowOf((WebView) page.findViewById(R.id.webview_v)).getLastLoadedUrl());

		// rl_v3 and rl_v4 start activities, while rl_v2 only switches to the plan tab.
		click(main, R.id.rl_v3);
		assertEquals(RecipeActivity.class.getName(), startedClass(main));
		click(main, R.id.rl_v4);
		assertEquals(FoodsearchActivity.class.getName(), startedClass(main));
		click(main, R.id.rl_v2);
		waitFor(() -> shown(main) == TwoFragment.class);
	}

	@Test
	public void theMyTabShowsTheProfileAndEachRowOpensItsScreen() {
		MainActivity main = home();
		// The score is set on the buyer record before the My tab loads it, so the rating bar reads
		// 4.
		buyer.addProperty("commentScore", "4");
		click(main, R.id.tab_my);
		waitFor(() -> text(main, R.id.tv_username).equals("小王"));
		// The phone shows its first three characters, four stars, and everything from index 7 on.
		// For an 11-digit number, digits 4 to 7 are hidden.
		assertEquals(buyer.get("phone").getAsString().substring(0, 3) + "****" + buyer.get("phone").getAsString().substring(7),
				text(main, R.id.tv_phone));
		assertEquals(4f, ((RatingBar) main.findViewById(R.id.item_adapter_small_ratingbar)).getRating(), 0);

		// Each pair is a clickable view and what it is expected to start: a class name, or the
		// tel: string for the customer-service row. The values are compared as plain Objects.
		Object[][] rows = { { R.id.ly_v1, PurchaseActivity.class.getName() }, { R.id.ly_v2, CollectionActivity.class.getName() },
				{ R.id.ly_v3, FoodcostActivity.class.getName() }, { R.id.ly_v4, RegisterMerchantActivity.class.getName() },
				{ R.id.ly_v5, SetoutplanActivity.class.getName() }, { R.id.ly_v6, ObtainActivity.class.getName() },
				{ R.id.ly_v7, "tel:" + main.getString(R.string.phone_kf) }, { R.id.main_setting, SettingActivity.class.getName() },
				{ R.id.imageView1, PersonalScoreActivity.class.getName() } };
		// The rows are clicked one after another on the same activity, without restarting it.
		for (Object[] row : rows) {
			click(main, (Integer) row[0]);
			assertEquals(row[1], startedClass(main));
		}
	}

	@Test
	public void ingredientRecommendationsAreListedAndOpened() {
		MainActivity main = home();
		click(main, R.id.rl_v4);
		FoodsearchActivity list = (FoodsearchActivity) follow(main);
		AdapterView<?> rows = (AdapterView<?>) list.findViewById(R.id.listview_foodsearch);
		// The stub server returns two articles. The second opens WebViewActivity with id 302,
		// which then loads its title, date and HTML body.
		waitFor(() -> rows.getAdapter() != null);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("春季时令蔬菜推荐", text(row(rows, 0), R.id.tv_title));
		assertEquals("2026-03-01 09:00:00", text(row(rows, 0), R.id.tv_time));
		tap(rows, 1);
		WebViewActivity page = (WebViewActivity) follow(list);
		assertEquals("302", page.getIntent().getStringExtra("id"));
		waitFor(() -> text(page, R.id.tv_name).equals("如何挑选新鲜的鱼"));
		assertEquals("2026-03-05 09:00:00", text(page, R.id.tv_date));
		// The body is loaded with loadDataWithBaseURL, so the test checks the HTML data rather
		// than a URL.
		assertTrue(shadowOf((WebView) page.findViewById(R.id.webview_v)).getLastLoadDataWithBaseURL().data.contains("鱼眼清亮"));
	}

	@Test
	public void likedShopsAreListedWithTheirScore() {
		MainActivity main = home();
		// The account record becomes the liked shop: it is marked with userType 1 and given a name
		// and a 4.5 score.
		JsonObject shop = account("123456");
		shop.addProperty("userType", "1");
		shop.addProperty("nikeName", "老李菜店");
		shop.addProperty("commentScore", "4.5");
		// As liking the shop on its page leaves the buyer's record.
		JsonArray liked = new JsonArray();
		// Writing the shop's id into the buyer's likeUsers array stands in for liking it on its
		// page.
		liked.add(shop.get("id"));
		buyer.add("likeUsers", liked);
		click(main, R.id.tab_my);
		waitFor(() -> main.findViewById(R.id.ly_v2) != null);
		click(main, R.id.ly_v2);
		CollectionActivity shops = (CollectionActivity) follow(main);
		AdapterView<?> grid = (AdapterView<?>) shops.findViewById(R.id.two_item_gview);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals("店铺收藏", text(shops, R.id.tv_title));
		// With one liked shop, tv_collention stays gone.
		assertEquals(View.GONE, shops.findViewById(R.id.tv_collention).getVisibility());
		assertEquals("老李菜店", text(row(grid, 0), R.id.tv_name));
		assertEquals(4.5f, ((RatingBar) row(grid, 0).findViewById(R.id.item_adapter_small_ratingbar)).getRating(), 0);
		tap(grid, 0);
		Intent open = shadowOf(shops).getNextStartedActivity();
		assertEquals(PurchaserActivity.class.getName(), open.getComponent().getClassName());
		// Tapping the grid cell opens PurchaserActivity with the shop as a serialized Receiver and
		// a status of 5.
		assertEquals("老李菜店", ((Receiver) open.getSerializableExtra("receiver")).getNikeName());
		assertEquals("5", open.getStringExtra("status"));
	}
}
