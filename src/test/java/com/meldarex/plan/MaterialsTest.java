/*
 * Tests the material search, item-adding and new-material screens against the stub server. search
 * opens SearchGoodsActivity for a plan and waits for its category menu. shown waits until a grid
 * or list of results has an adapter, and names joins the names shown so a whole result list
 * compares as one string. Results change asynchronously after each category choice, search, like
 * or pull, so every check runs inside waitFor and finds the view again each time. Added items and
 * new materials are checked in the server's stored JSON as well as on screen.
 */
package com.meldarex.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.meldarex.activity.buy.AddCommodityActivity;
import com.meldarex.activity.buy.AddGoodsActivity;
import com.meldarex.activity.buy.SearchGoodsActivity;
import com.meldarex.app.R;
import com.meldarex.model.Foodsearch;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Finding materials (SearchGoodsActivity), adding one to a plan, and new materials. */
public class MaterialsTest extends PlanTest {

	/**
	 * Path prefix of the material calls; suffixes such as pcreate and preadByPage pick the call.
	 */
	private static final String MATERIAL = "cook/p_material/p_material_";

	private SearchGoodsActivity search(String plan) {
		Intent intent = new Intent(app(), SearchGoodsActivity.class).putExtra("purchaPlanid", plan).putExtra("two", "two");
		SearchGoodsActivity s = start(SearchGoodsActivity.class, intent);
		// The category menu getting an adapter is taken as the screen having loaded.
		waitFor(() -> menu(s).getAdapter() != null);
		return s;
	}

	/** The grid of materials now shown, once its reply is in. */
	private static AbsListView shown(Activity a) {
		return shown(a, R.id.two_gridview_right);
	}

	private static AbsListView shown(Activity a, int id) {
		// A one-element array lets the lambda hand back the view it found, since a lambda cannot
		// assign a local variable.
		AbsListView[] found = new AbsListView[1];
		waitFor(() -> {
			found[0] = (AbsListView) a.findViewById(id);
			return found[0] != null && found[0].getAdapter() != null;
		});
		return found[0];
	}

	private static String names(AbsListView grid) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Names are joined with commas and no spaces, in adapter order. An empty adapter gives
			// an empty string.
			names.append(names.length() > 0 ? "," : "").append(text(row(grid, i), R.id.tv_name));
		}
		return names.toString();
	}

	@Test
	public void materialsAreFoundByUseByPurchaseByTypeByNameAndLiked() {
		buyer();
		String plan = newPlan();
		addItem(plan, "101", "1", "3.5");
		buy(addItem(plan, "105", "1", "16"), "1", "16");
		SearchGoodsActivity s = search(plan);
		assertEquals("添加计划商品", text(s, R.id.tv_title));
		assertEquals(7, menu(s).getExpandableListAdapter().getGroupCount());
		// First the latest used, newest first.
		waitFor(() -> names(shown(s)).equals("五花肉,青菜"));
		// The choice at 2 lists only the bought pork. The choice at 4, 0 lists both vegetables,
		// cabbage first.
		choose(s, 2, -1);
		waitFor(() -> names(shown(s)).equals("五花肉"));
		choose(s, 4, 0);
		waitFor(() -> names(shown(s)).equals("青菜,菠菜"));
		View cabbage = row(shown(s), 0);
		// The cabbage row shows its price with two decimals and its unit.
		assertEquals("3.50", text(cabbage, R.id.tv_price));
		assertEquals("元/斤", text(cabbage, R.id.tv_unitname));

		// Liking puts 101 into the buyer's likeMaterials and swaps the heart drawable. The choice
		// at 3 then lists only liked materials, and unliking there empties the list and shows
		// tv_nconent.
		cabbage.findViewById(R.id.image_collection).performClick();
		waitForToast("收藏成功");
		assertEquals("[\"101\"]", buyer.get("likeMaterials").toString());
		waitFor(() -> shadowOf(((ImageView) row(shown(s), 0).findViewById(R.id.image_collection)).getDrawable())
				.getCreatedFromResId() == R.drawable.hreat_lock);
		choose(s, 3, -1);
		waitFor(() -> names(shown(s)).equals("青菜"));
		row(shown(s), 0).findViewById(R.id.image_collection).performClick();
		waitForToast("取消收藏成功");
		waitFor(() -> shown(s).getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, s.findViewById(R.id.tv_nconent).getVisibility());

		// A name search for 虾 finds only the shrimps. ly_v1 switches to the list view, whose
		// single row opens AddCommodityActivity with the plan id and the material.
		type(s, R.id.main_search, "虾");
		click(s, R.id.right_search);
		waitFor(() -> names(shown(s)).equals("基围虾"));
		click(s, R.id.ly_v1);
		waitFor(() -> shown(s, R.id.two_listview_right).getAdapter().getCount() == 1);
		tap(shown(s, R.id.two_listview_right), 0);
		Intent add = shadowOf(s).getNextStartedActivity();
		assertEquals(AddCommodityActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(plan, add.getStringExtra("purchaPlanid"));
		assertEquals("基围虾", ((Foodsearch) add.getSerializableExtra("foodsearch")).getMaterialName());
	}

	@Test
	public void aLongListIsPagedByTenWithLoadMoreAndPullToRefresh() {
		buyer();
		// Twelve materials with a shared prefix make one full page of ten and a second page of
		// two.
		for (int i = 1; i <= 12; i++) {
			call(MATERIAL + "pcreate", "materialName", "自制豆腐" + i, "unit", "块", "count", "1");
		}
		SearchGoodsActivity s = search(newPlan());
		type(s, R.id.main_search, "自制");
		click(s, R.id.right_search);
		waitFor(() -> shown(s).getAdapter().getCount() == 10);
		View pullable = s.findViewById(R.id.refresh_view);
		// Selecting the last row and idling lets the list settle at its bottom before the
		// load-more pull.
		shown(s).setSelection(9);
		idleFor(Duration.ofMillis(100));
		pull(pullable, false);
		waitFor(() -> shown(s).getAdapter().getCount() == 12);
		assertEquals("自制豆腐12", text(row(shown(s), 11), R.id.tv_name));
		// A further pull finds nothing more and shows tv_v1.
		pull(pullable, false);
		waitFor(() -> s.findViewById(R.id.tv_v1).getVisibility() == View.VISIBLE);
		// Scrolling back to the top allows the refresh pull, which reloads only the first ten.
		shown(s).setSelection(0);
		idleFor(Duration.ofMillis(100));
		pull(pullable, true);
		waitFor(() -> shown(s).getAdapter().getCount() == 10);
	}

	private AddCommodityActivity addCommodity(String plan, String name) {
		// Finds the material by name among the buyer's materials and converts the first hit with
		// Gson into the Foodsearch extra.
		JsonObject found = call(MATERIAL + "preadByPage", "materialName", name, "puser", buyer.get("id").getAsString())
				.getAsJsonObject("data").getAsJsonArray("datas").get(0).getAsJsonObject();
		Intent intent = new Intent(app(), AddCommodityActivity.class).putExtra("purchaPlanid", plan)
				.putExtra("foodsearch", new Gson().fromJson(found, Foodsearch.class));
		return start(AddCommodityActivity.class, intent);
	}

	@Test
	public void countPriceAndTotalStayInStepAndTheItemJoinsThePlan() {
		buyer();
		String plan = newPlan();
		AddCommodityActivity add = addCommodity(plan, "青菜");
		assertEquals("青菜", text(add, R.id.tv_name));
		// The defaults come from the material: a count of 1.0 and its price of 3.5.
		assertEquals("1.0", text(add, R.id.edt_amount_number));
		assertEquals("3.5", text(add, R.id.edt_amount_price));
		assertEquals("3.5", text(add, R.id.tv_amount));
		// Count, price and total stay linked. Adding one gives 2 × 3.5 = 7.0, a price of 4 gives
		// 8.0, and a typed total of 10 divides back to a price of 5.0.
		click(add, R.id.image_add_number);
		assertEquals("2.0", text(add, R.id.edt_amount_number));
		assertEquals("7.0", text(add, R.id.tv_amount));
		typeFocused(add, R.id.edt_amount_price, "4");
		assertEquals("8.0", text(add, R.id.tv_amount));
		typeFocused(add, R.id.tv_amount, "10");
		assertEquals("5.0", text(add, R.id.edt_amount_price));

		// Picking the second of the five units sets 斤/公斤 and reveals a standard field. A standard
		// of 2 doubles the total to 2 × 5.0 × 2 = 20.0.
		click(add, R.id.image_add_v1);
		AdapterView<?> units = (AdapterView<?>) add.findViewById(R.id.gridview_unit);
		waitFor(() -> units.getVisibility() == View.VISIBLE);
		assertEquals(5, units.getAdapter().getCount());
		tap(units, 1);
		assertEquals("规格(斤/公斤)", text(add, R.id.tv_unit));
		assertEquals(View.VISIBLE, add.findViewById(R.id.ly_v1).getVisibility());
		typeFocused(add, R.id.edt_unit_amount, "2");
		assertEquals("20.0", text(add, R.id.tv_amount));

		click(add, R.id.tv_add);
		waitForToast("成功");
		// Saving sets result code 201 and finishes. The stored item keeps the count, price,
		// amount, unit and standard, and the plan's status becomes 1.
		assertEquals(201, shadowOf(add).getResultCode());
		assertTrue(add.isFinishing());
		JsonObject item = plan(plan).getAsJsonArray("items").get(0).getAsJsonObject();
		assertEquals("2.0", item.get("count").getAsString());
		assertEquals("5.0", item.get("price").getAsString());
		assertEquals("20.0", item.get("amount").getAsString());
		assertEquals("公斤", item.get("nunitName").getAsString());
		assertEquals("2.0", item.get("standard").getAsString());
		assertEquals("1", plan(plan).get("status").getAsString());
	}

	@Test
	public void aZeroCountOrAFinishedPlanIsRefused() {
		buyer();
		String plan = newPlan();
		AddCommodityActivity add = addCommodity(plan, "菠菜");
		// Decreasing from 1 reaches a count of 0 and a total of 0.0.
		click(add, R.id.image_delete_number);
		assertEquals("0.0", text(add, R.id.tv_amount));
		click(add, R.id.tv_add);
		// At zero, the add first asks the user to confirm a zero subtotal, and a confirmed add is
		// then refused with a toast.
		confirm("你的金额小计为 0 \n确认加入计划吗?");
		assertEquals("请选择添加数量", ShadowToast.getTextOfLatestToast());

		// Once an item on the plan is bought, a further add fails on the server and the item list
		// stays at one.
		buy(addItem(plan, "101", "1", "3.5"), "1", "3.5");
		AddCommodityActivity late = addCommodity(plan, "菠菜");
		click(late, R.id.tv_add);
		waitForToast("失败");
		assertEquals(1, plan(plan).getAsJsonArray("items").size());
	}

	@Test
	public void aNewMaterialIsCheckedTakesAPhotoAndShowsAmongTheBuyersMaterials() throws Exception {
		buyer();
		String plan = newPlan();
		AddGoodsActivity add = start(AddGoodsActivity.class, new Intent(app(), AddGoodsActivity.class).putExtra("purchaPlanid", plan));
		// Each empty required field is reported in turn by a toast (name, then count, then unit),
		// and each is filled before the next click.
		String[][] steps = { { "请输入商品名称", "土鸡" }, { "请输入采购数量", "2" }, { "请输入商品单位", "只" } };
		int[] fields = { R.id.edt_name, R.id.edt_count, R.id.tv_unit };
		for (int i = 0; i < steps.length; i++) {
			click(add, R.id.tv_add);
			assertEquals(steps[i][0], ShadowToast.getTextOfLatestToast());
			type(add, fields[i], steps[i][1]);
		}
		// image_v1 only shows a toast, so the photo is chosen through onSelectClick.
		click(add, R.id.image_v1);
		assertEquals("无需上传图片，系统会统一修改", ShadowToast.getTextOfLatestToast());

		// The photo popup's 从相册选择: the gallery answers with the picture picked.
		add.onSelectClick();
		Intent gallery = shadowOf(add).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// A real 40×30 JPEG is written so the activity has a decodable file to read.
		File photo = File.createTempFile("picked", ".jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The gallery reply is delivered as an activity result carrying the file's Uri.
		shadowOf(add).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		click(add, R.id.tv_add);
		waitForToast("添加成功");
		assertTrue(add.isFinishing());
		// The stored material is found by name among all materials. Its photo path starting with
		// uploads/ shows the picture was sent.
		JsonObject made = store().materials.values().stream().filter(m -> m.get("materialName").getAsString().equals("土鸡")).findFirst().get();
		assertEquals("只", made.get("unitName").getAsString());
		assertTrue(made.get("photo").getAsString().startsWith("uploads/"));
		JsonObject item = plan(plan).getAsJsonArray("items").get(0).getAsJsonObject();
		assertEquals("土鸡", item.get("materialName").getAsString());
		assertEquals("2", item.get("count").getAsString());

		SearchGoodsActivity s = search(plan);
		// A new search for the plan lists only the new material.
		waitFor(() -> names(shown(s)).equals("土鸡"));
	}
}
