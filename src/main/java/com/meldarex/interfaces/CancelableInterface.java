package com.meldarex.interfaces;

/**
 * 用于Fragment，Dialog等容器与组件交互操作
 */
public interface CancelableInterface {
	/**
	 * 交互
	 * 
	 * @param positon
	 *            触发对象
	 * @param type
	 *            触发类型
	 */
	public void onCkCancelable(int positon, int type);
}
