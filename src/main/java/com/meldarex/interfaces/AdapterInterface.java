/*
 * A callback that an adapter uses to pass a position and a type upward.
 */
package com.meldarex.interfaces;

/**
 * 用于adapter与activity交互
 */
public interface AdapterInterface {
	public void onCk(int position, int type);
}
