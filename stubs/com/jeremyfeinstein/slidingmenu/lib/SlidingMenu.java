/*
 * Stand-in for SlidingMenu (not served): a FrameLayout holding the content ("above") and, on top of
 * it at the LEFT side, the menu ("behind"). showMenu shows the menu over the content,
 * leaving the behind offset of content uncovered; showContent hides it, as does a tap on the
 * uncovered content. No sliding, shadow or fade is drawn.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** Menu at the left side. */
	public static final int LEFT = 0;
	/** The content can be swiped anywhere (accepted; the stand-in has no swipe). */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private final FrameLayout above;
	private final FrameLayout behind;
	/** Width of content left uncovered while the menu shows, in px. */
	private int behindOffset;
	/** A tap that started on the uncovered content closes the menu when it ends. */
	private boolean closingTap;

	public SlidingMenu(Context context) {
		super(context);
		above = new FrameLayout(context);
		behind = new FrameLayout(context);
		behind.setVisibility(View.GONE);
		// Taps on the menu stay in the menu.
		behind.setClickable(true);
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
	}

	/** Replaces the content view. */
	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view);
	}

	/** Replaces the menu view. */
	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view);
	}

	/** Accepted; the menu is always at the LEFT. */
	public void setMode(int mode) {
	}

	/** Accepted; no shadow is drawn. */
	public void setShadowWidthRes(int resId) {
	}

	/** Accepted; no shadow is drawn. */
	public void setShadowDrawable(Drawable drawable) {
	}

	/** Width of content left uncovered while the menu shows, from a dimension resource. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	/** Accepted; no fade is drawn. */
	public void setFadeDegree(float degree) {
	}

	/** Accepted; the stand-in opens and closes only through showMenu and showContent. */
	public void setTouchModeAbove(int mode) {
	}

	/** Accepted; the menu does not scroll. */
	public void setBehindScrollScale(float scale) {
	}

	public void showMenu() {
		behind.setVisibility(View.VISIBLE);
	}

	public void showContent() {
		behind.setVisibility(View.GONE);
	}

	public boolean isMenuShowing() {
		return behind.getVisibility() == View.VISIBLE;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The menu takes the width less the offset; when that leaves nothing, all of it.
		int width = MeasureSpec.getSize(widthMeasureSpec) - behindOffset;
		behind.getLayoutParams().width = width > 0 ? width : LayoutParams.MATCH_PARENT;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			float x = ev.getX();
			closingTap = isMenuShowing() && x >= behind.getRight();
		}
		return closingTap;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!closingTap) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP) {
			showContent();
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			closingTap = false;
		}
		return true;
	}
}
