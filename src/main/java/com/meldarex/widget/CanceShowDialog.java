/*
 * Shows a small untitled message dialog with a title text and one button; tapping the button only
 * closes it. setInitdate and setdialog_out use views that onCreate finds, so call them after
 * show().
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

public class CanceShowDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private Window win;
	private WindowManager.LayoutParams lp;
	private View view;
	private TextView off_diss, title;

	public CanceShowDialog(Context context) {
		super(context, R.style.theme_dialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		view = LayoutInflater.from(context).inflate(R.layout.view_cancedialog,
				null);
		win = this.getWindow();
		// Removing the decor padding and using WRAP_CONTENT sizes the window to the inflated
		// layout.
		win.getDecorView().setPadding(0, 0, 0, 0);
		lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		setContentView(view);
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
		// A null or empty input shows an empty title.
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
			// Any click on the listened button closes the dialog, and no result is reported.
			dismiss();
		}
	}

}
