/*
 * Drives the purchase calendar and a plan's cost breakdown under Robolectric. Each test builds
 * plans through the inherited helpers and edits their JSON records directly where a date must
 * differ. It then starts the activity and waits for the reply-driven views before asserting. Dates
 * come from the current clock, so the expected marked days and month labels are computed, not
 * fixed. tapDay rebuilds the calendar's cell layout to hit a day by its coordinates, and marked
 * reads the view's private list of marked days through reflection.
 */
package com.meldarex.plan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.meldarex.activity.PurchaseActivity;
import com.meldarex.activity.PurchaseCookActivity;
import com.meldarex.activity.buy.GoodsDetailActivity;
import com.meldarex.app.R;
import com.meldarex.view.MonthDateView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

/** The purchase calendar (PurchaseActivity) and a plan's cost breakdown (PurchaseCookActivity). */
public class CalendarTest extends PlanTest {

	/**
	 * Builds a createTime value for the given day: only the date part comes from c, and the time
	 * is fixed at 10:00:00.
	 */
	private static String day(Calendar c) {
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + " 10:00:00";
	}

	/** The days the calendar marks, as the server sent them. */
	private static String marked(MonthDateView month) throws Exception {
		// The private field is read by reflection, so renaming it in MonthDateView breaks these
		// tests at run time, not at compile time. String.valueOf turns a null list into "null",
		// which the next-year check relies on.
		Field f = MonthDateView.class.getDeclaredField("daysHasThingList");
		f.setAccessible(true);
		return String.valueOf(f.get(month));
	}

	/** Taps a day of the shown month where the calendar draws it. */
	private static void tapDay(MonthDateView month, int year, int monthOfYear, int day) {
		Calendar first = Calendar.getInstance();
		// clear() drops the current time and every other field, so only the year, the month and
		// day 1 are set. DAY_OF_WEEK runs from 1 (Sunday) to 7, so columns start at 0 on Sunday.
		// Example: if the 1st is a Wednesday (4), day 10 falls in cell 3 + 9 = 12, which is row 1,
		// column 5.
		first.clear();
		first.set(year, monthOfYear - 1, 1);
		int cell = first.get(Calendar.DAY_OF_WEEK) - 1 + day - 1;
		// The top 30dp is treated as the weekday header strip. The rest of the height is split
		// into six week rows and the width into seven columns.
		float header = 30 * month.getResources().getDisplayMetrics().density;
		// The +0.5 aims at the centre of the cell, away from its borders.
		float x = month.getWidth() / 7f * (cell % 7 + 0.5f);
		float y = header + (month.getHeight() - header) / 6f * (cell / 7 + 0.5f);
		long t = SystemClock.uptimeMillis();
		// A DOWN and then an UP at the same point, 50 ms apart, are dispatched straight to the
		// view's own touch handling.
		month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		month.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void theCalendarShowsTheMonthTheDayAndItsPlansAndMovesByMonthYearAndDay() throws Exception {
		buyer();
		Calendar now = Calendar.getInstance();
		int today = now.get(Calendar.DAY_OF_MONTH);
		// Picks a second day of the same month that is never today: the 2nd, or the 3rd when today
		// is the 2nd.
		int other = today == 2 ? 3 : 2;
		// Today: cabbage bought for 3.5, pork still to buy; another day this month: fish for 9;
		// last month: shrimps for 45.
		String planToday = newPlan();
		// Today's plan has 3.5 + 16 = 19.5 planned, and only the 3.5 cabbage is bought.
		String cabbage = addItem(planToday, "101", "1", "3.5");
		addItem(planToday, "105", "1", "16");
		buy(cabbage, "1", "3.5");
		String planOther = newPlan();
		buy(addItem(planOther, "107", "1", "9"), "1", "9");
		Calendar otherDay = (Calendar) now.clone();
		otherDay.set(Calendar.DAY_OF_MONTH, other);
		// Rewriting createTime on the server record moves this plan to the other day without going
		// through the app.
		plan(planOther).addProperty("createTime", day(otherDay));
		String planLast = newPlan();
		buy(addItem(planLast, "108", "1", "45"), "1", "45");
		Calendar lastMonth = (Calendar) now.clone();
		// Day 5 is fixed first so that last month's marked day is known; add then steps back one
		// month and rolls the year back in January.
		lastMonth.set(Calendar.DAY_OF_MONTH, 5);
		lastMonth.add(Calendar.MONTH, -1);
		plan(planLast).addProperty("createTime", day(lastMonth));

		PurchaseActivity calendar = start(PurchaseActivity.class);
		MonthDateView month = (MonthDateView) calendar.findViewById(R.id.monthDateView);
		ListView plans = (ListView) calendar.findViewById(R.id.view_content);
		// The month total of 12.50 is today's bought 3.5 plus the other day's 9. The pork is
		// planned but not bought, and last month's shrimps fall outside the month.
		waitFor(() -> text(calendar, R.id.tv_amount).equals("12.50"));
		assertEquals("本日采购3.50元", text(calendar, R.id.day_amount));
		// The marked list is in ascending order, hence the min/max ordering.
		assertEquals("[" + Math.min(today, other) + ", " + Math.max(today, other) + "]", marked(month));
		// The header comes first in the list.
		assertEquals(2, plans.getAdapter().getCount());
		assertEquals("小王", text(row(plans, 1), R.id.tv_name));
		assertEquals("计划价格  19.50元", text(row(plans, 1), R.id.tv_v1));
		assertEquals("成交价格  3.50元", text(row(plans, 1), R.id.tv_price));

		// monthOfYear is 1-based here, hence the +1 on Calendar.MONTH.
		tapDay(month, now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, other);
		waitFor(() -> text(calendar, R.id.day_amount).equals("本日采购9.00元"));
		assertEquals("计划价格  9.00元", text(row(plans, 1), R.id.tv_v1));

		// iv_left steps back a month, where only the shrimps (45.00, day 5) show. iv_right then
		// returns to the current month.
		click(calendar, R.id.iv_left);
		waitFor(() -> text(calendar, R.id.tv_amount).equals("45.00"));
		assertEquals(lastMonth.get(Calendar.YEAR) + "-" + (lastMonth.get(Calendar.MONTH) + 1), text(calendar, R.id.date_text));
		assertEquals("[5]", marked(month));
		click(calendar, R.id.iv_right);
		waitFor(() -> text(calendar, R.id.tv_amount).equals("12.50"));
		// iv_right_v1 jumps a year ahead, where there are no plans, so the total is 0.00 and the
		// marked field is still null. iv_left_v1 comes back.
		click(calendar, R.id.iv_right_v1);
		waitFor(() -> text(calendar, R.id.tv_amount).equals("0.00"));
		assertEquals((now.get(Calendar.YEAR) + 1) + "-" + (now.get(Calendar.MONTH) + 1), text(calendar, R.id.date_text));
		assertEquals("null", marked(month));
		click(calendar, R.id.iv_left_v1);
		waitFor(() -> text(calendar, R.id.tv_amount).equals("12.50"));
	}

	@Test
	public void aPlansCostIsBrokenDownByType() {
		buyer();
		String plan = newPlan();
		String cabbage = addItem(plan, "101", "1", "3.5");
		addItem(plan, "105", "1", "16");
		buy(cabbage, "1", "3.5");
		PurchaseActivity calendar = start(PurchaseActivity.class);
		ListView plans = (ListView) calendar.findViewById(R.id.view_content);
		// Waiting on both the adapter and the count avoids reading a list that holds only its
		// header before the reply arrives.
		waitFor(() -> plans.getAdapter() != null && plans.getAdapter().getCount() == 2);
		tap(plans, 1);
		// Tapping the plan row opens the cost screen, with the plan's id as its id extra.
		PurchaseCookActivity cost = (PurchaseCookActivity) follow(calendar);
		Intent intent = cost.getIntent();
		assertEquals(plan, intent.getStringExtra("id"));
		assertEquals("小王", text(cost, R.id.tv_title));
		ListView types = (ListView) cost.findViewById(R.id.listivew_v1);
		waitFor(() -> types.getAdapter() != null);
		// Of the 19.5 total, vegetables are 3.5/19.5 ≈ 17.9%, shown as 18%, and meat is 16/19.5 ≈
		// 82.1%, shown as 82%.
		assertEquals("合计: 19.5 元", text(cost, R.id.tv_amount));
		assertEquals("蔬菜18%", text(row(types, 0), R.id.tv_typename));
		assertEquals("小计: 3.5 元", text(row(types, 0), R.id.tv_menuamount));
		assertEquals("肉禽蛋82%", text(row(types, 1), R.id.tv_typename));
		// The first cell of the vegetable row's inner grid starts the goods detail with the
		// cabbage item's id.
		tap((AdapterView<?>) row(types, 0).findViewById(R.id.menu_gridview), 0);
		Intent goods = shadowOf(cost).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals(cabbage, goods.getStringExtra("id"));
	}
}
