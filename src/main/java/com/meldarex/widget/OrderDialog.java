/*
 * Edits an amount with plus and minus buttons and confirms it through HelpDialogInterface.
 * setInitdate gives the start value, which is stored as a float in sumamounts. Each button press
 * changes it by one, and runamountprice writes the rounded value into the edit field. Confirm
 * sends the field's current text, so typed edits are sent even though they never update
 * sumamounts.
 */
package com.meldarex.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.meldarex.app.R;
import com.meldarex.interfaces.HelpDialogInterface;

public class OrderDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private Window win;
	private WindowManager.LayoutParams lp;
	private View view;
	private TextView off_diss, comit,tv_price;
	private EditText edt_amount_price;
	private HelpDialogInterface adapterInterface;
	private int viewid;
	/**
	 * The working value for the buttons; it is set by setInitdate and changed only by the plus and
	 * minus clicks.
	 */
	private float sumamounts;

	public OrderDialog(Context context, HelpDialogInterface ai, int vid) {
		super(context, R.style.theme_dialog);
		this.context = context;
		this.adapterInterface = ai;
		this.viewid = vid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		view = LayoutInflater.from(context).inflate(R.layout.dialog_order,
				null);
		win = this.getWindow();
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
		comit = (TextView) findViewById(R.id.dialog_confirm);
		off_diss = (TextView) findViewById(R.id.dialog_out);
		tv_price = (TextView) findViewById(R.id.tv_price);
		edt_amount_price = (EditText) findViewById(R.id.edt_amount_price);
		findViewById(R.id.image_add_amount_price).setOnClickListener(
				this);
		findViewById(R.id.image_delete_amount_price).setOnClickListener(
				this);
		comit.setOnClickListener(this);
		off_diss.setOnClickListener(this);
	}

	public void setInitdate(String str) {
		tv_price.setText(str == null && str.equals("") ? "" : str);
		edt_amount_price.setText(str == null && str.equals("") ? "" : str);
		// str must parse as a float. Call this after show(), because the views come from onCreate.
		sumamounts = Float.valueOf(str);
	}
	

	private void runamountprice() {
		float amounts = sumamounts;
		// Rounds to two decimals and shows float text, so 3 becomes "3.0".
		amounts = (float) Math.round(amounts * 100) / 100;
		edt_amount_price.setText(amounts + "");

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
			switch (view.getId()) {
			case R.id.image_delete_amount_price:
				// Decrement only runs while the value is above 1, so from 3 it stops at 1, but 1.5
				// still becomes 0.5.
				if (sumamounts>1) {
					sumamounts -= 1;
					runamountprice();
				}
				break;
			case R.id.image_add_amount_price:
				// Replaces any typed text in the field with the button-driven value.
				sumamounts +=1;
				runamountprice();
				break;
			case R.id.dialog_out:
				dismiss();
				break;
			case R.id.dialog_confirm:
				// The first argument is the confirm button's id, not a selection index as in
				// HelpDialog. The dialog is not closed here.
				adapterInterface.onCk(view.getId(), viewid, edt_amount_price.getText().toString().trim());
				break;
			}

		}
	}

}
