/*
 * Works like the titled click-forwarding dialog but uses the check-phone layout, with only a
 * confirm view and an out view. Every click sends the view id and the constructor's number to
 * AdapterInterface.onCk, and nothing here dismisses the dialog.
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

public class ShowDialogCheckPhone extends Dialog implements View.OnClickListener{
	private Context context;
	private View view;
	private TextView off_diss;
	private TextView comit;
	private Window win;
	private WindowManager.LayoutParams lp;
	private AdapterInterface adapterInterface;
	private int viewid;
	public ShowDialogCheckPhone(Context context, AdapterInterface adapterInterface, int v) {
		super(context, R.style.theme_dialog);
		this.context = context;
		this.adapterInterface = adapterInterface;
		this.viewid = v;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		view = LayoutInflater.from(context).inflate(R.layout.view_dialog_checkphone, null);
		win = getWindow();
		// Zero decor padding plus WRAP_CONTENT width and height make the window exactly as large
		// as the inflated layout.
		win.getDecorView().setPadding(0, 0, 0, 0);
		lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		this.setContentView(view);
		// The back key cancels the dialog without any call to adapterInterface.
		this.setCancelable(true);
		initViews();
	}

	public void initViews() {
		comit = (TextView) findViewById(R.id.dialog_confirm);
		off_diss = (TextView) findViewById(R.id.dialog_out);
		comit.setOnClickListener(this);
		off_diss.setOnClickListener(this);
	}


	public void setInitdate(String con) {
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
		// A click on either view lands here, and the id tells which one was pressed.
		if (v != null){
			adapterInterface.onCk(v.getId(), viewid);
		}
	}
}
