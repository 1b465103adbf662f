package com.meldarex.interfaces;

/**
 * 
 * 滚轮点击事件
 *
 */
public interface OnWheelClickListener {
	/**
	 * 
	 * @param item 点击的值
	 */
	public void onClick(Object item);
}
