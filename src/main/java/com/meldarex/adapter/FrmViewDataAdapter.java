/*
 * Pages a fixed list of support fragments in a ViewPager, in list order. The list is read on
 * every call, so it must hold every page before the pager first asks for one.
 */
package com.meldarex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FrmViewDataAdapter extends FragmentPagerAdapter {

	private List<Fragment> list;

	public FrmViewDataAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
