/*
 * Shows a confirm/cancel alert in one call and returns it, so callers can dismiss it later.
 */
package com.meldarex.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogManager {
	/**
	 * Labels are fixed; a null listener leaves that button just closing the dialog.
	 */
	public static AlertDialog showDialog(Context context, String title, String content, DialogInterface.OnClickListener sure, DialogInterface.OnClickListener cancel){
		 AlertDialog.Builder l_Diag = new AlertDialog.Builder(context);
		 l_Diag.setTitle(title).setMessage(content)
		       .setPositiveButton("确定", sure).setNegativeButton("取消", cancel);
		 AlertDialog dialog = l_Diag.create();
		 dialog.show();
		 return dialog;
	}
}
