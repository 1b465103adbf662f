/*
 * Lets the user pick a payment option, add a whole-unit extra amount with plus and minus buttons,
 * and confirm the resulting total. setCount supplies the base amount. Each button press changes
 * price, and runamountprice recomputes and shows the rounded total. Confirm passes the chosen
 * option, the caller's view id and the total as text to HelpDialogInterface without closing the
 * dialog.
 */
package com.meldarex.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.meldarex.app.R;
import com.meldarex.interfaces.HelpDialogInterface;

public class HelpDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private Window win;
	private WindowManager.LayoutParams lp;
	private View view;
	private TextView off_diss, comit, tv_count, tv_counts, edt_amount_price;
	private ImageView image_delete_amount_price, image_add_amount_price;
	private RadioGroup radiogroup;
	private RadioButton alipay, balance, checkRadioButton;
	private HelpDialogInterface adapterInterface;
	/**
	 * Holds 0 for the first option and 1 for the other. It starts at 0 to match the alipay button
	 * that initViews checks.
	 */
	private int selectPosition = 0;
	private int viewid;
	private boolean isinputprice = false;
	/**
	 * The extra amount in whole units; onClick keeps it at 0 or above.
	 */
	private int price = 0;
	/**
	 * amount is the base from setCount. sumamounts is the total sent on confirm and stays 0 until
	 * setCount runs.
	 */
	private float amount = 0, sumamounts;

	public HelpDialog(Context context, HelpDialogInterface ai, int vid) {
		super(context, R.style.theme_dialog);
		this.context = context;
		this.adapterInterface = ai;
		this.viewid = vid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		view = LayoutInflater.from(context).inflate(R.layout.view_dialog_help,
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
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_counts = (TextView) findViewById(R.id.tv_counts);
		edt_amount_price = (TextView) findViewById(R.id.edt_amount_price);
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		alipay = (RadioButton) findViewById(R.id.alipay);
		balance = (RadioButton) findViewById(R.id.balance);
		// Checked before the listener is attached, so no change callback fires for this default.
		alipay.setChecked(true);
		image_delete_amount_price = (ImageView) findViewById(R.id.image_delete_amount_price);
		image_add_amount_price = (ImageView) findViewById(R.id.image_add_amount_price);
		image_delete_amount_price.setOnClickListener(this);
		image_add_amount_price.setOnClickListener(this);
		comit.setOnClickListener(this);
		off_diss.setOnClickListener(this);
		radiogroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					/** 选择监听 */
					@SuppressLint("HandlerLeak")
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						checkRadioButton = (RadioButton) group
								.findViewById(checkedId);
						// Any button whose label differs from the first option's text counts as
						// position 1. Both buttons are set explicitly so that only one stays
						// checked.
						if (checkRadioButton.getText().equals("支付宝")) {
							selectPosition = 0;
							alipay.setChecked(true);
							balance.setChecked(false);
						} else {
							selectPosition = 1;
							balance.setChecked(true);
							alipay.setChecked(false);
						}
					}
				});
	}

	private void runamountprice() {
		float amounts = amount + price;
		edt_amount_price.setText("￥" + price);
		// Math.round gives an int and the float division keeps two decimals, so 12.345 becomes
		// 1235 / 100 = 12.35.
		sumamounts = (float) Math.round(amounts * 100) / 100;
		tv_counts.setText("￥" + sumamounts);

	}

	public  void setCount(String str) {
		// str must be a number that Float.valueOf can parse; the text shown is str itself, not the
		// parsed value.
		amount =  Float.valueOf(str);
		sumamounts = amount;
		tv_count.setText(str == null && str.equals("") ? "￥" + 0 : "￥" + str);
		tv_counts.setText(str == null && str.equals("") ? "￥" + 0 : "￥" + str);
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
				// Minus stops at 0, so the total never falls below the base amount.
				if (price > 0) {
					price -= 1;
					runamountprice();
				}
				break;
			case R.id.image_add_amount_price:
				price += 1;
				runamountprice();
				break;
			case R.id.dialog_out:
				dismiss();
				break;
			case R.id.dialog_confirm:
				// The total goes out as float text; for example, base 12.5 plus two taps gives
				// "14.5". The dialog stays open.
				adapterInterface.onCk(selectPosition, viewid, sumamounts + "");
				break;
			}

		}
	}

}
