/*
 * Wraps one pullable view (declared as its only child in XML) with a head view above it and a
 * foot view below it, both made here. Pulling the content down while it canPullDown() shows the
 * head; released past the head's height it stays open and onRefresh is called until
 * refreshFinish. Pulling up while it canPullUp() does the same with the foot, onLoadMore and
 * loadmoreFinish. Shorter pulls slide back without a call.
 */
package com.meldarex.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldarex.app.R;
import com.meldarex.interfaces.Pullable;

public class PullToRefreshLayout extends RelativeLayout {

	/** 刷新/加载结果：成功 */
	public static final int SUCCEED = 0;
	/** 刷新/加载结果：失败 */
	public static final int FAIL = 1;

	private static final int INIT = 0;
	private static final int REFRESHING = 1;
	private static final int LOADING = 2;
	private static final int DONE = 3;

	/** 拉动距离与手指移动距离之比的倒数 */
	private static final float RESISTANCE = 2f;
	/** 结果文字停留时间(毫秒) */
	private static final int RESULT_DELAY = 500;

	private int state = INIT;
	private OnRefreshListener mListener;

	private View pullableView;
	private TextView headView;
	private TextView footView;
	/** 头/尾视图高度，也是触发刷新/加载的距离 */
	private final int refreshDist;

	/** 下拉距离(>=0)与上拉距离(<=0) */
	private float pullDownY = 0;
	private float pullUpY = 0;
	private float lastY;
	private boolean pulling = false;
	private ValueAnimator backAnimator;

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshDist = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
				getResources().getDisplayMetrics());
		headView = makeTextView(context, "下拉刷新");
		footView = makeTextView(context, "上拉加载更多");
	}

	private TextView makeTextView(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setText(text);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv.setTextColor(getResources().getColor(R.color.public_colors_tv_v2));
		return tv;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		pullableView = getChildAt(0);
		addView(headView, new LayoutParams(LayoutParams.MATCH_PARENT, refreshDist));
		addView(footView, new LayoutParams(LayoutParams.MATCH_PARENT, refreshDist));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	private boolean canPullDown() {
		return pullableView instanceof Pullable && ((Pullable) pullableView).canPullDown();
	}

	private boolean canPullUp() {
		return pullableView instanceof Pullable && ((Pullable) pullableView).canPullUp();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			pulling = false;
			if (state == INIT && backAnimator != null) {
				// A new pull starts from wherever a slide-back has got to.
				backAnimator.cancel();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - lastY;
			lastY = ev.getY();
			if (state != INIT) {
				break;
			}
			if (pullDownY > 0 || (pullUpY == 0 && dy > 0 && canPullDown())) {
				pullDownY = Math.max(0, pullDownY + dy / RESISTANCE);
				headView.setText(pullDownY >= refreshDist ? "释放立即刷新" : "下拉刷新");
			} else if (pullUpY < 0 || (dy < 0 && canPullUp())) {
				pullUpY = Math.min(0, pullUpY + dy / RESISTANCE);
				footView.setText(-pullUpY >= refreshDist ? "释放立即加载" : "上拉加载更多");
			} else {
				break;
			}
			if (!pulling) {
				// The content stops tracking this touch once the layout takes it over.
				pulling = true;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			requestLayout();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling) {
				pulling = false;
				release();
				return true;
			} else if (state == INIT && (pullDownY != 0 || pullUpY != 0)) {
				animateTo(0, 0);
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** Starts a refresh or a load if the pull went far enough, otherwise slides back. */
	private void release() {
		if (pullDownY >= refreshDist) {
			state = REFRESHING;
			headView.setText("正在刷新...");
			animateTo(refreshDist, 0);
			if (mListener != null) {
				mListener.onRefresh(this);
			}
		} else if (-pullUpY >= refreshDist) {
			state = LOADING;
			footView.setText("正在加载...");
			animateTo(0, -refreshDist);
			if (mListener != null) {
				mListener.onLoadMore(this);
			}
		} else {
			animateTo(0, 0);
		}
	}

	/** Slides the content to the given pull distances. */
	private void animateTo(final float down, final float up) {
		if (backAnimator != null) {
			backAnimator.cancel();
		}
		final float startDown = pullDownY;
		final float startUp = pullUpY;
		backAnimator = ValueAnimator.ofFloat(0f, 1f);
		backAnimator.setDuration(200);
		backAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = animation.getAnimatedFraction();
				pullDownY = startDown + (down - startDown) * f;
				pullUpY = startUp + (up - startUp) * f;
				requestLayout();
			}
		});
		backAnimator.start();
	}

	/**
	 * Ends a running refresh with SUCCEED or FAIL: the result shows briefly, then the head slides
	 * away. Does nothing when no refresh is running.
	 */
	public void refreshFinish(int refreshResult) {
		if (state != REFRESHING) {
			return;
		}
		state = DONE;
		headView.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
		finishLater();
	}

	/**
	 * Ends a running load with SUCCEED or FAIL: the result shows briefly, then the foot slides
	 * away. Does nothing when no load is running.
	 */
	public void loadmoreFinish(int loadResult) {
		if (state != LOADING) {
			return;
		}
		state = DONE;
		footView.setText(loadResult == SUCCEED ? "加载成功" : "加载失败");
		finishLater();
	}

	private void finishLater() {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				state = INIT;
				headView.setText("下拉刷新");
				footView.setText("上拉加载更多");
				animateTo(0, 0);
			}
		}, RESULT_DELAY);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (pullableView == null) {
			return;
		}
		// The content keeps the place RelativeLayout gave it, moved down by the pull.
		int left = pullableView.getLeft();
		int top = pullableView.getTop() + (int) (pullDownY + pullUpY);
		int bottom = top + pullableView.getMeasuredHeight();
		int width = r - l;
		pullableView.layout(left, top, left + pullableView.getMeasuredWidth(), bottom);
		headView.layout(0, top - refreshDist, width, top);
		footView.layout(0, bottom, width, bottom + refreshDist);
	}

	/**
	 * 刷新/加载监听
	 */
	public interface OnRefreshListener {
		/** 下拉刷新 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/** 上拉加载更多 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
