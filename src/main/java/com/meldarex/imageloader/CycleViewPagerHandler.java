/*
 * An Android Handler subclass that only keeps the Context given to its constructor.
 */
package com.meldarex.imageloader;

import android.content.Context;
import android.os.Handler;

/**
 * 处理循环计划的任务
 */
public class CycleViewPagerHandler extends Handler {

	Context context;

	public CycleViewPagerHandler(Context context) {
		this.context = context;
	}
}
