/*
 * The tab bars of the two home screens, shared through one instance: for each tab the ids of its
 * layout, icon and label, the views found for them, and its two icons. The active tab shows its
 * images_unselected (mer_images_unselected) entry, which holds the highlighted "_on" icon; the
 * other tabs show images_selected (mer_images_selected), the plain "_off" icon. The buyer home
 * has viewNum tabs (home, plan, my); the merchant home has merNum (home, order hall, my orders, my).
 */
package com.meldarex.util;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldarex.app.R;

public class BottomViewItem {

	private static BottomViewItem instance;

	public static BottomViewItem getInstance() {
		if (instance == null) {
			instance = new BottomViewItem();
		}
		return instance;
	}

	private BottomViewItem() {
	}

	/** 采购商首页 */
	public final int viewNum = 3;
	/**
	 * Filled with the found views by MainActivity; they belong to the activity that found them
	 * last.
	 */
	public LinearLayout[] linears = new LinearLayout[viewNum];
	public ImageView[] images = new ImageView[viewNum];
	public TextView[] texts = new TextView[viewNum];
	public int[] linears_id = { R.id.tab_index, R.id.tab_store, R.id.tab_my };
	public int[] images_id = { R.id.iv_tab_index, R.id.iv_tab_store, R.id.iv_tab_my };
	public int[] texts_id = { R.id.tv_tab_index, R.id.tv_tab_store, R.id.tv_tab_my };
	/** Icons of the tabs that are not active. */
	public int[] images_selected = { R.drawable.tab_home_off, R.drawable.tab_plan_off, R.drawable.tab_my_off };
	/** Icon of the active tab. */
	public int[] images_unselected = { R.drawable.tab_home_on, R.drawable.tab_plan_on, R.drawable.tab_my_on };

	/** 商家首页 */
	public final int merNum = 4;
	public LinearLayout[] mer_linears = new LinearLayout[merNum];
	public ImageView[] mer_images = new ImageView[merNum];
	public TextView[] mer_texts = new TextView[merNum];
	public int[] mer_linears_id = { R.id.tab_index, R.id.tab_timer, R.id.tab_padnote, R.id.tab_my };
	public int[] mer_images_id = { R.id.iv_mer_index, R.id.iv_mer_timer, R.id.iv_mer_padnote, R.id.iv_mer_my };
	public int[] mer_texts_id = { R.id.tv_mer_index, R.id.tv_mer_timer, R.id.tv_mer_padnote, R.id.tv_mer_my };
	public int[] mer_images_selected = { R.drawable.tab_home_off, R.drawable.tab_hall_off, R.drawable.tab_orders_off,
			R.drawable.tab_my_off };
	public int[] mer_images_unselected = { R.drawable.tab_home_on, R.drawable.tab_hall_on, R.drawable.tab_orders_on,
			R.drawable.tab_my_on };
}
