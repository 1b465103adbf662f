/*
 * Receives the clicked view and its list position for right-side button clicks.
 */
package com.meldarex.interfaces;

import android.view.View;

/**
 * 
 * item中右侧按钮点击事件接口
 *
 */
public interface IOnItemRightClickListener {
	void onRightClick(View v, int position);
}
