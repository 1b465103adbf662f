/*
 * The app's start. On the first run it shows a four-page swipeable introduction of full-screen
 * images, then routes the user onward through goHome; later runs go to goHome at once. The first
 * creation writes isFirstIn as false to the first_pref preferences, so the intro counts as seen as
 * soon as it appears. goHome is reached by tapping the last image or by a
 * drag on the last page that ends without settling. It picks the login, merchant or customer
 * screen from the app's login state and user type.
 */
package com.meldarex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meldarex.app.MainActivity;
import com.meldarex.app.MerchantMainActivity;
import com.meldarex.app.R;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Each drawable becomes one page in this order; initView compares against guide4 to find the
	 * page whose tap calls goHome.
	 */
	private int[] layoutRes = { R.drawable.guide1, R.drawable.guide2,
			R.drawable.guide3, R.drawable.guide4 };
	private ViewPager viewPager;
	private List<View> mListViews;
	/**
	 * False from the start of a drag until the pager settles or goes idle.
	 */
	private boolean flag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		setContentView(R.layout.activity_guide);
		initView();
		
		SharedPreferences preferences = getSharedPreferences("first_pref",
				MODE_PRIVATE);
		// 已看过引导页：直接进入
		if (!preferences.getBoolean("isFirstIn", true)) {
			goHome();
			return;
		}
		SharedPreferences.Editor editor = preferences.edit();
		// 存入数据
		editor.putBoolean("isFirstIn", false);
		// 提交修改
		editor.commit();
	}

	private void initView() {

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// 初始化资源list
		mListViews = new ArrayList<View>(layoutRes.length);
		for (int layout : layoutRes) {
			ImageView imageView = new ImageView(this);
			imageView.setBackgroundResource(layout);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			
			if (layout == R.drawable.guide4) {
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goHome();
					}
				});
			}
			
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(params);
			mListViews.add(imageView);
		}
		
		
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(mListViews.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Returns the view itself, which is why isViewFromObject can compare by identity.
				container.addView(mListViews.get(position), 0);
				return mListViews.get(position);
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return mListViews.size();
			}

		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// States 0, 1 and 2 are ViewPager's idle, dragging and settling. A normal page
				// change passes through settling and sets flag before idle. A drag on the last
				// page that goes straight to idle, as when swiping past the end, leaves flag false
				// and calls goHome.
				switch (arg0) {
				case 0:
					if(viewPager.getCurrentItem() == viewPager.getAdapter().getCount() -1 && !flag){
						goHome();
					}
					flag = true;
					break;
				case 1:
					flag = false;
					break;
				case 2:
					flag = true;
					break;
				}

			}
		});
	}

	public void goHome() {
		Intent intent = new Intent();
		// User type "1" opens the merchant home and "0" the customer home. A null or other type
		// returns before finish, leaving the guide open. A logged-out user always goes to the
		// login screen.
		if (app.isLogined()) {
			if (app.getUser_2().getUserType() != null
					&& app.getUser_2().getUserType().equals("1")) {
				intent.setClass(this, MerchantMainActivity.class);
			} else if (app.getUser_2().getUserType() != null
					&& app.getUser_2().getUserType().equals("0")) {
				intent.setClass(this, MainActivity.class);
			} else {
				return;
			}
			if (intent != null) {
				startActivity(intent);
			}
		} else {
			if (intent != null) {
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}
		}
		finish();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected Context getContext() {
		return null;
	}

	@Override
	protected String getActivityName() {
		return "引导页";
	}
}
