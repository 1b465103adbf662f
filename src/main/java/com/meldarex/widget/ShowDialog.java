/*
 * Shows a small titled confirm dialog whose two buttons only report clicks. Each click passes the
 * clicked view's id and the number given to the constructor to AdapterInterface.onCk, and the
 * receiver decides what happens, dismissing included. The text views exist only after onCreate has
 * run on the first show(), so setInitdate, setConfirm and setOff_diss must be called after show().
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
import com.meldarex.interfaces.AdapterInterface;

public class ShowDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private View view;
	private TextView title;
	private TextView off_diss;
	private TextView comit;
	private Window win;
	private WindowManager.LayoutParams lp;
	private AdapterInterface adapterInterface;
	private int viewid;
	/**
	 * v is sent back unchanged with every click, so one AdapterInterface can tell its dialogs
	 * apart.
	 */
	public ShowDialog(Context context, AdapterInterface adapterInterface, int v) {
		super(context, R.style.theme_dialog);
		this.context = context;
		this.adapterInterface = adapterInterface;
		this.viewid = v;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		view = LayoutInflater.from(context).inflate(R.layout.view_dialog, null);
		win = getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		this.setContentView(view);
		this.setCancelable(true);
		initViews();
	}

	public void initViews() {
		comit = (TextView) findViewById(R.id.dialog_confirm);
		off_diss = (TextView) findViewById(R.id.dialog_out);
		title = (TextView) findViewById(R.id.dialog_title);
		comit.setOnClickListener(this);
		off_diss.setOnClickListener(this);
	}


	public void setInitdate(String con) {
		// Null and empty input both leave the title empty, and the same holds for the two setters
		// below.
		title.setText(con == null||con.equals("") ? "" : con);
	}
	public void setConfirm(String con) {
		comit.setText(con == null||con.equals("") ? "" : con);
	}
	public void setOff_diss(String con) {
		off_diss.setText(con == null||con.equals("") ? "" : con);
	}


	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void show() {
		super.show();
	}


	@Override
	public void onClick(View v) {
		if (v != null){
			adapterInterface.onCk(v.getId(), viewid);
		}
	}
}
