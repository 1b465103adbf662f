/*
 * A picture carousel placed in layouts as a <fragment>: it builds a ViewPager of the given image
 * views with a row of dots below. In cycle mode the first and last views are copies of the last
 * and first real pictures, and a swipe that lands on a copy jumps silently to the real page, so
 * the pictures loop. With the wheel on, the pager moves to the next page every setTime ms. A tap
 * on a page reports the page's info object to the ImageCycleViewListener.
 */
package com.meldarex.imageloader;

import android.app.Fragment;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meldarex.model.Firstpage;
import com.meldarex.model.Recipe;

import java.util.ArrayList;
import java.util.List;

public class CycleViewPager extends Fragment {

	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<?> infos;
	private ImageCycleViewListener mImageCycleViewListener;

	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	private ImageView[] indicators;

	/** 是否循环 */
	private boolean isCycle = false;
	/** 是否自动轮播 */
	private boolean isWheel = false;
	/** 轮播间隔(毫秒) */
	private int time = 5000;
	private boolean indicatorCenter = false;

	private CycleViewPagerHandler handler;

	/** Moves to the next page and schedules itself again. */
	private final Runnable wheelRunnable = new Runnable() {
		@Override
		public void run() {
			if (viewPager != null && isWheel && realCount() > 1) {
				// Normally done when the last scroll settled; repeated here in case it did not.
				jumpFromCopy();
				int next = (viewPager.getCurrentItem() + 1) % imageViews.size();
				viewPager.setCurrentItem(next, true);
			}
			startWheel();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		handler = new CycleViewPagerHandler(getActivity());
		FrameLayout root = new FrameLayout(getActivity());
		viewPager = new ViewPager(getActivity());
		viewPager.setId(View.generateViewId());
		root.addView(viewPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		indicatorLayout = new LinearLayout(getActivity());
		indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
		indicatorLayout.setPadding(dp(10), dp(6), dp(10), dp(6));
		root.addView(indicatorLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, indicatorGravity()));
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(realIndex(position));
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					stopWheel();
				} else if (state == ViewPager.SCROLL_STATE_IDLE) {
					jumpFromCopy();
					startWheel();
				}
			}
		});
		if (!imageViews.isEmpty()) {
			bindData();
		}
		return root;
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	private int indicatorGravity() {
		return Gravity.BOTTOM | (indicatorCenter ? Gravity.CENTER_HORIZONTAL : Gravity.RIGHT);
	}

	/**
	 * 设置数据
	 *
	 * @param views 页面图片，循环模式下首尾为最后一张和第一张的副本
	 * @param list 每张真实图片对应的数据
	 * @param listener 图片点击监听
	 */
	public void setData(List<ImageView> views, List<?> list, ImageCycleViewListener listener) {
		this.imageViews = views != null ? views : new ArrayList<ImageView>();
		this.infos = list;
		this.mImageCycleViewListener = listener;
		if (viewPager != null) {
			bindData();
		}
	}

	/** Number of real pictures: the views without the two copies in cycle mode. */
	private int realCount() {
		int size = imageViews.size();
		return isCycle && size >= 3 ? size - 2 : size;
	}

	/** Index of the real picture shown on pager page position. */
	private int realIndex(int position) {
		int size = imageViews.size();
		if (!isCycle || size < 3) {
			return position;
		}
		if (position == 0) {
			return size - 3;
		}
		if (position == size - 1) {
			return 0;
		}
		return position - 1;
	}

	private void bindData() {
		viewPager.setAdapter(new ViewPagerAdapter());
		indicatorLayout.removeAllViews();
		indicators = new ImageView[realCount()];
		for (int i = 0; i < indicators.length; i++) {
			indicators[i] = new ImageView(getActivity());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
			lp.leftMargin = dp(3);
			lp.rightMargin = dp(3);
			indicatorLayout.addView(indicators[i], lp);
		}
		int first = isCycle && imageViews.size() >= 3 ? 1 : 0;
		viewPager.setCurrentItem(first, false);
		showIndicator(realIndex(first));
		startWheel();
	}

	/** Marks the dot of the given real picture. */
	private void showIndicator(int index) {
		if (indicators == null) {
			return;
		}
		for (int i = 0; i < indicators.length; i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == index ? 0xFFFFFFFF : 0x80FFFFFF);
			indicators[i].setImageDrawable(dot);
		}
	}

	/** In cycle mode, moves from a copy page to the real page with the same picture. */
	private void jumpFromCopy() {
		int size = imageViews.size();
		if (viewPager == null || !isCycle || size < 3) {
			return;
		}
		int position = viewPager.getCurrentItem();
		if (position == 0) {
			viewPager.setCurrentItem(size - 2, false);
		} else if (position == size - 1) {
			viewPager.setCurrentItem(1, false);
		}
	}

	private void startWheel() {
		if (handler == null) {
			return;
		}
		handler.removeCallbacks(wheelRunnable);
		if (isWheel && isResumed() && realCount() > 1) {
			handler.postDelayed(wheelRunnable, time);
		}
	}

	private void stopWheel() {
		if (handler != null) {
			handler.removeCallbacks(wheelRunnable);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		startWheel();
	}

	@Override
	public void onPause() {
		super.onPause();
		stopWheel();
	}

	@Override
	public void onDestroyView() {
		stopWheel();
		viewPager = null;
		super.onDestroyView();
	}

	/** 设置是否循环，需在setData之前调用 */
	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public boolean isCycle() {
		return isCycle;
	}

	/** 设置是否自动轮播 */
	public void setWheel(boolean isWheel) {
		this.isWheel = isWheel;
		if (isWheel) {
			startWheel();
		} else {
			stopWheel();
		}
	}

	/** 设置轮播间隔(毫秒) */
	public void setTime(int time) {
		this.time = time;
		startWheel();
	}

	/** 指示点居中显示(默认靠右) */
	public void setIndicatorCenter() {
		indicatorCenter = true;
		if (indicatorLayout != null) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) indicatorLayout.getLayoutParams();
			lp.gravity = indicatorGravity();
			indicatorLayout.setLayoutParams(lp);
		}
	}

	/** Hands the info object of a tapped page to the listener overload for its class. */
	private void onPageClick(int position, View view) {
		if (mImageCycleViewListener == null || infos == null) {
			return;
		}
		int index = realIndex(position);
		if (index < 0 || index >= infos.size()) {
			return;
		}
		Object info = infos.get(index);
		if (info instanceof Firstpage) {
			mImageCycleViewListener.onImageClick((Firstpage) info, position, view);
		} else if (info instanceof Recipe) {
			mImageCycleViewListener.onImageClick((Recipe) info, position, view);
		}
	}

	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView v = imageViews.get(position);
			if (v.getParent() instanceof ViewGroup) {
				((ViewGroup) v.getParent()).removeView(v);
			}
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onPageClick(position, view);
				}
			});
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * 轮播图点击监听。position is the pager page; in cycle mode page 1 holds the first picture.
	 */
	public interface ImageCycleViewListener {
		/** 首页广告点击 */
		default void onImageClick(Firstpage info, int position, View imageView) {
		}

		/** 菜谱图片点击 */
		default void onImageClick(Recipe info, int position, View imageView) {
		}
	}
}
