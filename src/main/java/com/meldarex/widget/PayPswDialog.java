/*
 * Asks for a six-digit payment password in a dialog that the back key cannot close. The
 * PasswordView reports every edit through onTextChanged and the finished entry through
 * onComplete, both of which store it in paypsw. Confirm
 * sends the entry to HelpDialogInterface only when at least six characters are held; otherwise a
 * toast asks for the password. The text button reports a cancel with an empty string, and the
 * close image dismisses without any callback.
 */
package com.meldarex.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldarex.app.R;
import com.meldarex.interfaces.HelpDialogInterface;
import com.meldarex.view.PasswordView;

public class PayPswDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private Window win;
	private WindowManager.LayoutParams lp;
	private View view;
	private TextView off_diss, comit;
	private ImageView ima_out;
	private PasswordView passwordView;
	private HelpDialogInterface adapterInterface;
	private int viewid;
	/**
	 * Holds the current entry and is null until the first edit or completion. Every later edit
	 * replaces it through onTextChanged.
	 */
	private CharSequence paypsw;
	public PayPswDialog(Context context, HelpDialogInterface ai, int vid) {
		super(context, R.style.theme_dialog);
		this.context = context;
		this.adapterInterface = ai;
		this.viewid = vid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		view = LayoutInflater.from(context).inflate(R.layout.dialog_paypsw,
				null);
		win = this.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		setContentView(view);
		// With false, neither the back key nor outside taps close the dialog, so only ima_out or
		// the listener ends it.
		setCancelable(false);
		initViews();
	}

	/**
	 * 初始化控件
	 */
	public void initViews() {
		comit = (TextView) findViewById(R.id.dialog_confirm);
		off_diss = (TextView) findViewById(R.id.dialog_out);
		ima_out  = (ImageView) findViewById(R.id.ima_out);
		comit.setOnClickListener(this);
		off_diss.setOnClickListener(this);
		ima_out.setOnClickListener(this);
		
		passwordView = (PasswordView) findViewById(R.id.edt_paypsw);
		passwordView
				.setOnEditTextContentListener(new PasswordView.EditTextContentListener() {
					@Override
					public void onTextChanged(CharSequence text) {
						paypsw = text;
					}

					@Override
					public void onComplete(CharSequence text) {
						if(text!=null){
							paypsw = text;
						}
					}
				});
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
			case R.id.dialog_out:
				// The cancel is reported with an empty value, and closing the dialog is left to
				// the listener.
				adapterInterface.onCk(view.getId(), viewid,"");
				break;
			case R.id.dialog_confirm:
				// A null or shorter-than-six entry is rejected here; the dialog stays open in both
				// branches.
				if(paypsw==null || paypsw.equals("") || paypsw.length()<6){
					Toast.makeText(context, "请输入6位数支付密码", Toast.LENGTH_SHORT).show();
				}else{				
					adapterInterface.onCk(view.getId(), viewid, ""+paypsw);
				}
				break;
			case R.id.ima_out:
				dismiss();
				break;
			}

		}
	}

}
