/*
 * Receives the chosen string together with its index among the choices.
 */
package com.meldarex.interfaces;

public interface SelectStringListerning {

	//获取选择值
	public void getSelectString(String selectString,int index);
}
