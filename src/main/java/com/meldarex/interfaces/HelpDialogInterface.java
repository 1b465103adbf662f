/*
 * A callback that supplies a position, a type and an accompanying content string.
 */
package com.meldarex.interfaces;

public interface HelpDialogInterface {
	public void onCk(int positon, int type, String content);
}
