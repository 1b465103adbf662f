/*
 * A common UI contract: show a loading view with dismiss and cancel listeners, hide it, and show
 * long or short toasts.
 */
package com.meldarex.interfaces;

import android.content.DialogInterface;

/**
 * 
 * @Description 可用于activity,fragment,自定义view
 */
public interface BaseInterface {

	public void showLoadingView(DialogInterface.OnDismissListener onDismissListener, DialogInterface.OnCancelListener onCancelListener);
	
	public void hideLoadingView();
	
	public void showToastMsgLong(String msg);
	
	public void showToastMsgShort(String msg);
}
