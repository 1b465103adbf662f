/*
 * A one-row list: it lays out one view per adapter item from left to right, scrolls sideways by
 * dragging or flinging, and reports a tap on an item to the OnItemClickListener. All item views
 * are kept, which suits short lists such as a category strip.
 */
package com.meldarex.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Each adapter item gets exactly one child, added in adapter order, so a child's index is also its
 * adapter position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/** 当前横向滚动距离 */
	private int mScrollX = 0;
	/** 最大滚动距离，在onLayout中计算 */
	private int mMaxX = 0;
	/**
	 * Set by setAdapter and the data observer; the next measure or layout pass then calls
	 * fillChildren, which clears it.
	 */
	private boolean mDataChanged = true;
	private final Scroller mScroller;
	private final GestureDetector mGesture;

	/**
	 * onChanged keeps the scroll distance, which onLayout then clamps to the new end of the row;
	 * onInvalidated also returns to the start.
	 */
	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			mScrollX = 0;
			requestLayout();
			invalidate();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops a running fling so a new drag starts from where the row is now; returning
				// true lets the detector go on to report scrolls and flings.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Keeps a scrolling parent from taking the gesture once a sideways drag begins.
				// distanceX is positive when the finger moves left, which moves the row toward its
				// end.
				getParent().requestDisallowInterceptTouchEvent(true);
				scrollToX(mScrollX + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// velocityX is negative for a swipe to the left, so it is negated to increase
				// mScrollX; the fling is bounded to 0..mMaxX, and computeScroll applies each step.
				mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
				postInvalidateOnAnimation();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Child bounds and the event's x and y are both in this view's coordinates, and i
				// is the adapter position because children follow adapter order.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
							&& e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// With the children removed, fillChildren hands the new adapter no views from the old one
		// to reuse.
		removeAllViewsInLayout();
		mScrollX = 0;
		mDataChanged = true;
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/**
	 * Gets a view for every adapter item, handing the old view at the same index back to the
	 * adapter for reuse.
	 */
	private void fillChildren() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		for (int i = 0; i < count; i++) {
			// The old child at the same index is offered for reuse. With 5 old children and 7
			// items, items 5 and 6 get null.
			View child = mAdapter.getView(i, i < old.length ? old[i] : null, this);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				// Items without layout params take their own width and the row's full height.
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, lp, true);
		}
		mDataChanged = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			fillChildren();
		}
		int padH = getPaddingLeft() + getPaddingRight();
		int padV = getPaddingTop() + getPaddingBottom();
		int totalWidth = 0;
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// Only a fixed width is measured exactly; wrap or match widths are measured
			// unspecified, so each item takes its own width and the row may be wider than the
			// view.
			int childWidthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int childHeightSpec = ViewGroup.getChildMeasureSpec(heightMeasureSpec, padV, lp.height);
			child.measure(childWidthSpec, childHeightSpec);
			totalWidth += child.getMeasuredWidth();
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(totalWidth + padH, widthMeasureSpec),
				resolveSize(maxHeight + padV, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// If the data changed without a measure pass, the new children are measured here to the
		// current size before they are placed.
		if (mDataChanged) {
			fillChildren();
			measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
		}
		int totalWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			totalWidth += getChildAt(i).getMeasuredWidth();
		}
		// For example, three 100 px children in a 200 px content box give mMaxX 100; a row that
		// fits gives 0.
		mMaxX = Math.max(0, totalWidth - (right - left - getPaddingLeft() - getPaddingRight()));
		// Pulls the scroll back in range when the row has become shorter.
		mScrollX = Math.max(0, Math.min(mScrollX, mMaxX));
		int x = getPaddingLeft() - mScrollX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	/** Moves the items to the given scroll distance, kept between 0 and the end of the row. */
	private void scrollToX(int x) {
		// Moves the existing children instead of laying them out again. For example, mScrollX 40
		// and x 70 give dx -30, so every child shifts 30 px left.
		x = Math.max(0, Math.min(x, mMaxX));
		int dx = mScrollX - x;
		if (dx != 0) {
			mScrollX = x;
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).offsetLeftAndRight(dx);
			}
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		// While a fling runs, each frame applies its position and asks for another frame.
		if (mScroller.computeScrollOffset()) {
			scrollToX(mScroller.getCurrX());
			postInvalidateOnAnimation();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every event even when a child consumed it, so a drag that starts on an
		// item still scrolls the row.
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}
}
