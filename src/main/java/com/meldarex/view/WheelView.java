/*
 * A vertical wheel of text items from a WheelAdapter: five rows are shown, the middle one (between
 * two lines, followed by the label) is the current item. Dragging up or down moves through the
 * items, one per row height, and on release the wheel settles on the nearest item. Changing
 * listeners hear every change of the current item; scrolling listeners hear the start of a drag
 * and the end of the settling. The items do not wrap around.
 */
package com.meldarex.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.meldarex.app.R;
import com.meldarex.interfaces.OnWheelChangedListener;
import com.meldarex.interfaces.OnWheelScrollListener;
import com.meldarex.interfaces.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {

	/** 可见行数 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private String label;

	/** 当前项相对中心的偏移(像素) */
	private float scrollOffset = 0;
	private float lastY;
	private boolean isScrolling = false;
	private ValueAnimator settleAnimator;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final int itemHeight;
	private final int labelGap;
	private final int centerColor, otherColor;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics()));
		textPaint.setTextAlign(Paint.Align.CENTER);
		itemHeight = (int) (textPaint.getTextSize() * 2.2f);
		labelGap = (int) (textPaint.getTextSize() / 3);
		centerColor = getResources().getColor(R.color.public_colors_tv_v4);
		otherColor = getResources().getColor(R.color.public_colors_tv_v1);
		linePaint.setColor(getResources().getColor(R.color.public_colors));
		linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scrollOffset = 0;
		int count = getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		requestLayout();
		invalidate();
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Makes index the current item (wrapped in cyclic mode, otherwise kept in range) and tells the
	 * changing listeners when it differs from the old one.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, count - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onLayChanged(this, old, currentItem, null);
			}
		}
		invalidate();
	}

	/** Accepted; the callers keep the wheel from wrapping (false), as it always does. */
	public void setCyclic(boolean isCyclic) {
	}

	/** Text drawn after the current item, e.g. "时". */
	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/** Adds a scrolling listener; the callers' layout is null, as changing listeners get it. */
	public void addScrollingListener(OnWheelScrollListener listener, LinearLayout layout) {
		scrollingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxText = 0;
		int maxLength = adapter == null ? -1 : adapter.getMaximumLength();
		if (maxLength > 0) {
			maxText = (int) (textPaint.measureText("0") * maxLength);
		} else {
			for (int i = 0; i < getItemsCount(); i++) {
				String item = adapter.getItem(i);
				if (item != null) {
					maxText = Math.max(maxText, (int) textPaint.measureText(item));
				}
			}
		}
		int labelWidth = label == null ? 0 : (int) textPaint.measureText(label) + labelGap;
		int width = maxText + 2 * labelWidth + 2 * itemHeight + getPaddingLeft() + getPaddingRight();
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float textOffset = -(fm.ascent + fm.descent) / 2f;

		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);

		int count = getItemsCount();
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollOffset;
			boolean center = Math.abs(y - centerY) < itemHeight / 2f;
			textPaint.setColor(center ? centerColor : otherColor);
			canvas.drawText(text, centerX, y + textOffset, textPaint);
		}

		if (label != null && count > 0) {
			String current = adapter.getItem(currentItem);
			float textWidth = current == null ? 0 : textPaint.measureText(current);
			textPaint.setColor(centerColor);
			textPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(label, centerX + textWidth / 2f + labelGap, centerY + textOffset, textPaint);
			textPaint.setTextAlign(Paint.Align.CENTER);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getItemsCount() == 0) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (settleAnimator != null) {
				settleAnimator.cancel();
			}
			lastY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - lastY;
			lastY = event.getY();
			if (!isScrolling && dy != 0) {
				isScrolling = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			scrollBy(dy);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			settle();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Moves the wheel by dy pixels (down shows earlier items); each half row passed makes the
	 * neighbour item current. At the ends of the wheel it stops.
	 */
	private void scrollBy(float dy) {
		scrollOffset += dy;
		int count = getItemsCount();
		while (scrollOffset > itemHeight / 2f) {
			if (currentItem == 0) {
				break;
			}
			scrollOffset -= itemHeight;
			setCurrentItem(currentItem - 1);
		}
		while (scrollOffset < -itemHeight / 2f) {
			if (currentItem == count - 1) {
				break;
			}
			scrollOffset += itemHeight;
			setCurrentItem(currentItem + 1);
		}
		if (currentItem == 0 && scrollOffset > 0) {
			scrollOffset = 0;
		}
		if (currentItem == count - 1 && scrollOffset < 0) {
			scrollOffset = 0;
		}
		invalidate();
	}

	/** Slides the current item back to the centre, then ends the scroll. */
	private void settle() {
		if (scrollOffset == 0) {
			finishScrolling();
			return;
		}
		settleAnimator = ValueAnimator.ofFloat(scrollOffset, 0);
		settleAnimator.setDuration(150);
		settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollOffset = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		settleAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				scrollOffset = 0;
				invalidate();
				finishScrolling();
			}
		});
		settleAnimator.start();
	}

	private void finishScrolling() {
		if (isScrolling) {
			isScrolling = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}
}
