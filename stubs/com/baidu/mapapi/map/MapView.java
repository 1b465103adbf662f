/*
 * Stand-in for the Baidu map SDK's MapView (outside map service, not served): an empty View
 * (layouts inflate it by class name) that hands out its one BaiduMap.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	private final BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** Lifecycle calls the activity forwards; nothing to do. */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
