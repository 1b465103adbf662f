package com.meldarex.interfaces;

import android.widget.LinearLayout;

import com.meldarex.view.WheelView;

/**
 * 
 * Wheel changed listener interface.
 * <p>      滚轮选择变化监听
 * The onLayChanged() method is called whenever current wheel positions
 * is changed:
 * <li> New Wheel position
 * <li> Wheel position is moving
 */
public interface OnWheelChangedListener {
	/**
	 * Callback method to be invoked when current item changed
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed
	 * @param oldValue
	 *            the old wheel position
	 * @param newValue
	 *            the new wheel position
	 */
	 void onLayChanged(WheelView wheel,int oldValue,int newValue,LinearLayout wheel_mills);
}
