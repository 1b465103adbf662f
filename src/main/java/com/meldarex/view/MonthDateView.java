/*
 * A month calendar: a row of weekday names (Sunday first) over a grid of the month's days. Today
 * is drawn in the app's green, the days given to setDaysHasThingList get a filled circle in the
 * circle colour, and the selected day a filled green circle with white text. Tapping a day
 * selects it and calls DateClick.onClickOnDate(). The arrows' methods move a month or a year;
 * the TextView given to setTextView always shows the shown month as "year-month" (month not
 * zero-padded, e.g. "2016-3").
 */
package com.meldarex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.meldarex.app.R;

import java.util.Calendar;
import java.util.List;

public class MonthDateView extends View {

	private static final String[] WEEK_NAMES = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int ROWS = 6;

	/** 显示的年、月(1-12)与选中的日 */
	private int mSelYear, mSelMonth, mSelDay;
	private final int mCurrYear, mCurrMonth, mCurrDay;

	private int mCircleColor;
	private final int mSelectColor;
	private final int mTodayColor;
	private final int mDayColor;
	private final int mWeekColor;

	/** 有记录的日期与它们所属的月份 */
	private List<Integer> daysHasThingList;
	private int mThingMonth;

	private TextView tv_date;
	private DateClick dateClick;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mHeaderHeight, mRowHeight;
	private float downX, downY;
	private final int touchSlop;

	public MonthDateView(Context context) {
		this(context, null);
	}

	public MonthDateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Calendar calendar = Calendar.getInstance();
		mCurrYear = calendar.get(Calendar.YEAR);
		mCurrMonth = calendar.get(Calendar.MONTH) + 1;
		mCurrDay = calendar.get(Calendar.DAY_OF_MONTH);
		mSelYear = mCurrYear;
		mSelMonth = mCurrMonth;
		mSelDay = mCurrDay;
		mCircleColor = getResources().getColor(R.color.public_colors_bg_v1);
		mSelectColor = getResources().getColor(R.color.public_colors);
		mTodayColor = mSelectColor;
		mDayColor = getResources().getColor(R.color.public_colors_tv_v4);
		mWeekColor = getResources().getColor(R.color.public_colors_tv_v1);
		mHeaderHeight = dp(30);
		mRowHeight = dp(40);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics()));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = dp(7 * 44);
		}
		int height = resolveSize(mHeaderHeight + ROWS * mRowHeight + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	private float columnWidth() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 7f;
	}

	private float rowHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom() - mHeaderHeight) / (float) ROWS;
	}

	/** Number of days in the shown month. */
	private int monthDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(mSelYear, mSelMonth - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** Column of the shown month's first day, 0 for Sunday. */
	private int firstColumn() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(mSelYear, mSelMonth - 1, 1);
		return c.get(Calendar.DAY_OF_WEEK) - 1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float colW = columnWidth();
		float rowH = rowHeight();
		float left = getPaddingLeft();
		float top = getPaddingTop();
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		float textOffset = -(fm.ascent + fm.descent) / 2f;

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mWeekColor);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK_NAMES[i], left + colW * (i + 0.5f), top + mHeaderHeight / 2f + textOffset, mPaint);
		}

		boolean marksShown = daysHasThingList != null
				&& (mThingMonth < 1 || mThingMonth > 12 || mThingMonth == mSelMonth);
		float radius = Math.min(colW, rowH) * 0.4f;
		int days = monthDays();
		int first = firstColumn();
		for (int day = 1; day <= days; day++) {
			int cell = first + day - 1;
			float cx = left + colW * (cell % 7 + 0.5f);
			float cy = top + mHeaderHeight + rowH * (cell / 7 + 0.5f);
			int textColor = mDayColor;
			if (day == mSelDay) {
				mPaint.setColor(mSelectColor);
				canvas.drawCircle(cx, cy, radius, mPaint);
				textColor = 0xFFFFFFFF;
			} else {
				if (marksShown && daysHasThingList.contains(day)) {
					mPaint.setColor(mCircleColor);
					canvas.drawCircle(cx, cy, radius, mPaint);
				}
				if (mSelYear == mCurrYear && mSelMonth == mCurrMonth && day == mCurrDay) {
					textColor = mTodayColor;
				}
			}
			mPaint.setColor(textColor);
			canvas.drawText(String.valueOf(day), cx, cy + textOffset, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
				onTap(event.getX(), event.getY());
			}
			return true;
		default:
			return true;
		}
	}

	/** Selects the day under the tap, if any, and reports it. */
	private void onTap(float x, float y) {
		float gridY = y - getPaddingTop() - mHeaderHeight;
		float gridX = x - getPaddingLeft();
		if (gridY < 0 || gridX < 0) {
			return;
		}
		int col = (int) (gridX / columnWidth());
		int row = (int) (gridY / rowHeight());
		if (col > 6 || row >= ROWS) {
			return;
		}
		int day = row * 7 + col - firstColumn() + 1;
		if (day < 1 || day > monthDays()) {
			return;
		}
		mSelDay = day;
		invalidate();
		if (dateClick != null) {
			dateClick.onClickOnDate();
		}
	}

	/** Shows the given month; the selected day is kept, or moved back to the month's last day. */
	private void setShownMonth(int year, int month) {
		mSelYear = year;
		mSelMonth = month;
		mSelDay = Math.min(mSelDay, monthDays());
		updateTextView();
		invalidate();
	}

	private void updateTextView() {
		if (tv_date != null) {
			tv_date.setText(mSelYear + "-" + mSelMonth);
		}
	}

	/** 上一月 */
	public void onLeftClick() {
		if (mSelMonth == 1) {
			setShownMonth(mSelYear - 1, 12);
		} else {
			setShownMonth(mSelYear, mSelMonth - 1);
		}
	}

	/** 下一月 */
	public void onRightClick() {
		if (mSelMonth == 12) {
			setShownMonth(mSelYear + 1, 1);
		} else {
			setShownMonth(mSelYear, mSelMonth + 1);
		}
	}

	/** 上一年 */
	public void onLeftYearClick() {
		setShownMonth(mSelYear - 1, mSelMonth);
	}

	/** 下一年 */
	public void onRightYearClick() {
		setShownMonth(mSelYear + 1, mSelMonth);
	}

	public int getmSelDay() {
		return mSelDay;
	}

	/**
	 * Marks days of a month. month is 1-12 for the month the days belong to (they are drawn only
	 * while that month is shown); any other value (e.g. 0) means the month now shown. A null list
	 * clears the marks.
	 */
	public void setDaysHasThingList(List<Integer> daysHasThingList, int month) {
		this.daysHasThingList = daysHasThingList;
		this.mThingMonth = month;
		invalidate();
	}

	/** 有记录日期的圆圈颜色 */
	public void setmCircleColor(int mCircleColor) {
		this.mCircleColor = mCircleColor;
		invalidate();
	}

	/** The TextView that shows the shown month as "year-month"; it is filled in at once. */
	public void setTextView(TextView tv_date) {
		this.tv_date = tv_date;
		updateTextView();
	}

	public void setDateClick(DateClick dateClick) {
		this.dateClick = dateClick;
	}

	/**
	 * 日期点击监听
	 */
	public interface DateClick {
		void onClickOnDate();
	}
}
