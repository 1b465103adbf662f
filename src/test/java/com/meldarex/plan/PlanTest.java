/*
 * Base of the buyer's plan tests: a signed-in buyer whose profile names a city (Hangzhou), as the
 * profile screen leaves it, since the plan screens send the city; calls to the stand-in for what
 * the buyer's earlier visits left there; and the gestures and taps on lists.
 */
package com.meldarex.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meldarex.AppTest;
import com.meldarex.activity.BaseActivity;
import com.meldarex.app.R;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.shadows.ShadowDialog;

public abstract class PlanTest extends AppTest {

	protected static final String PLAN = "cook/p_purchaseplan/p_purchaseplan_";
	protected static final String ITEM = "cook/p_purchaseplanitem/p_purchaseplanitem_";

	protected JsonObject buyer;

	/** Signs in a new buyer whose profile is filled (in Hangzhou); buyer is its record on the stand-in. */
	protected void buyer() {
		buyer = account("123456");
		buyer.addProperty("nikeName", "小王");
		buyer.addProperty("province", "33");
		buyer.addProperty("city", "3301");
		buyer.addProperty("district", "330106");
		buyer.addProperty("address", "文一路1号");
		buyer.addProperty("uptown", "翠苑小区");
		buyer.addProperty("isFull", "0");
		signIn(buyer);
	}

	/** A POST to the stand-in as the buyer's app sends it (params['name'] fields); its reply. */
	protected JsonObject call(String path, String... params) {
		try {
			StringBuilder form = new StringBuilder("params%5B%27userId%27%5D=" + buyer.get("id").getAsString());
			for (int i = 0; i < params.length; i += 2) {
				form.append("&").append(URLEncoder.encode("params['" + params[i] + "']", "UTF-8")).append("=")
						.append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
			http.setDoOutput(true);
			try (OutputStream out = http.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			JsonObject reply = JsonParser.parseReader(new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
			assertEquals(path + ": " + reply, 1, reply.get("code").getAsInt());
			return reply;
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** A new purchase plan of the buyer; its id. */
	protected String newPlan() {
		return call(PLAN + "pcreate", "status", "0").getAsJsonObject("data").get("id").getAsString();
	}

	/** Adds a material to the plan as AddCommodityActivity does; the item's id. */
	protected String addItem(String plan, String material, String count, String price) {
		return call(ITEM + "pcreate", "purchasePlan", plan, "material", material, "count", count, "price", price,
				"amount", String.valueOf(Double.parseDouble(count) * Double.parseDouble(price)))
				.getAsJsonObject("data").get("id").getAsString();
	}

	/** Records the item as bought, as EditCommodityActivity's confirm does. */
	protected void buy(String item, String count, String price) {
		call(PLAN + "pfinishPlanItem", "id", item, "unit", "1", "count", count, "price", price,
				"amount", String.valueOf(Double.parseDouble(count) * Double.parseDouble(price)));
	}

	/** The buyer's records among the stand-in's plans or presets, oldest first. */
	protected List<JsonObject> mine(Map<String, JsonObject> records) {
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonObject r : records.values()) {
			if (r.get("puser").getAsString().equals(buyer.get("id").getAsString())) {
				mine.add(r);
			}
		}
		return mine;
	}

	protected JsonObject plan(String id) {
		return store().plans.get(id);
	}

	/**
	 * Pulls the content of a pull-to-refresh layout down, or up, as a finger would. A
	 * SwipeRefreshLayout calls its listener when its spinner's animation ends, which takes frames
	 * Robolectric does not draw: once the pull has set it refreshing, its listener is called here.
	 */
	protected static void pull(View layout, boolean down) {
		long t = SystemClock.uptimeMillis();
		float x = layout.getWidth() / 2f;
		float y = layout.getHeight() / 2f;
		float step = down ? 30 : -30;
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + step * i, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + step * 10, 0));
		if (layout instanceof SwipeRefreshLayout) {
			assertTrue(((SwipeRefreshLayout) layout).isRefreshing());
			try {
				Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
				listener.setAccessible(true);
				((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
		idleFor(Duration.ofSeconds(3));
	}

	protected static void idleFor(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	/** Taps the row at position of a list or grid. */
	protected static void tap(AdapterView<?> list, int position) {
		list.performItemClick(row(list, position), position, position);
	}

	/** The material menu of the search screen (LeftFragment). */
	protected static ExpandableListView menu(Activity a) {
		return (ExpandableListView) a.findViewById(R.id.expandableListView);
	}

	/** Taps a group of the menu (by its position), and then a child under it if one is given. */
	protected static void choose(Activity a, int group, int child) {
		ExpandableListView menu = menu(a);
		int flat = menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
		menu.performItemClick(null, flat, flat);
		if (child >= 0) {
			assertTrue(menu.isGroupExpanded(group));
			flat = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
			menu.performItemClick(null, flat, flat);
		}
		idleFor(Duration.ofMillis(100));
	}

	/** Confirms the dialog shown last (ShowDialog's confirm button) after checking its text. */
	protected static void confirm(String title) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		assertEquals(title, ((TextView) d.findViewById(R.id.dialog_title)).getText().toString());
		d.findViewById(R.id.dialog_confirm).performClick();
	}

	/** Types into the field as the user does: it has the focus while the text changes. */
	protected static void typeFocused(Activity a, int id, String text) {
		EditText field = (EditText) a.findViewById(id);
		field.requestFocus();
		field.setText(text);
	}

	/** The dialog of this type now showing. */
	protected static <T extends Dialog> T shown(Class<T> type) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(d) && d.isShowing()) {
				return type.cast(d);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** The tab a home screen shows. */
	protected static Class<?> shown(BaseActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment).getClass();
	}
}
