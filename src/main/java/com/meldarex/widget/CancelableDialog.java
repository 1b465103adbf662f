/*
 * Uses the same message dialog layout as CanceShowDialog, but a tap on the button goes to a
 * CancelableInterface instead of closing the dialog. setInitdate and setdialog_out need the views
 * found in onCreate, so they work only after show().
 */
package com.meldarex.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.meldarex.app.R;
import com.meldarex.interfaces.CancelableInterface;

public class CancelableDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private Window win;
	private WindowManager.LayoutParams lp;
	private View view;
	private TextView off_diss, title;
	/**
	 * Receives every button click; it must be non-null, because onClick calls it without a check.
	 */
	private CancelableInterface cancelableInterface;

	public CancelableDialog(Context context, CancelableInterface ai) {
		super(context, R.style.theme_dialog);
		this.context = context;
		this.cancelableInterface = ai;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		view = LayoutInflater.from(context).inflate(R.layout.view_cancedialog,
				null);
		win = this.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		setContentView(view);
		// The back key can still close the dialog, and that path does not notify
		// cancelableInterface.
		setCancelable(true);
		initViews();
	}

	/**
	 * 初始化控件
	 */
	public void initViews() {
		off_diss = (TextView) findViewById(R.id.dialog_out);
		title = (TextView) findViewById(R.id.dialog_title);
		off_diss.setOnClickListener(this);

	}

	public void setInitdate(String str) {
		title.setText(str == null || str.equals("") ? "" : str);
	}

	public void setdialog_out(String str) {
		off_diss.setText(str == null || str.equals("") ? "" : str);
	}

	/**
	 * 在对话框销毁时调用
	 */
	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * 显示
	 */
	@Override
	public void show() {
		super.show();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			// Passes the clicked view id with a fixed 0; closing the dialog is left to the
			// listener.
			cancelableInterface.onCkCancelable(view.getId(), 0);
		}
	}

}
