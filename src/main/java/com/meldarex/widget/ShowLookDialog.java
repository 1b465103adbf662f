/*
 * Shows a full-window dialog with a delete image and two text views. All three go through one
 * click handler that passes the clicked id and the constructor's number to AdapterInterface.onCk.
 * Closing after a click is left to the receiver, though the back key also cancels the dialog.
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

import com.meldarex.app.R;
import com.meldarex.interfaces.AdapterInterface;

public class ShowLookDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private View view;
	private ImageView image_delete;
	private TextView tv_v2;
	private TextView tv_v3;
	private Window win;
	private WindowManager.LayoutParams lp;
	private AdapterInterface adapterInterface;
	private int viewid;
	public ShowLookDialog(Context context, AdapterInterface adapterInterface, int v) {
		// Uses the showlook_dialog style rather than theme_dialog.
		super(context, R.style.showlook_dialog);
		this.context = context;
		this.adapterInterface = adapterInterface;
		this.viewid = v;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		view = LayoutInflater.from(context).inflate(R.layout.view2_dialog, null);
		win = getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		lp = win.getAttributes();
		// MATCH_PARENT in both directions, together with zero decor padding, lets the layout cover
		// the whole window.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		win.setAttributes(lp);
		this.setContentView(view);
		this.setCancelable(true);
		initViews();
	}

	/**
	 * findViewById only finds these after setContentView, so this must run from onCreate or later.
	 */
	public void initViews() {
		image_delete = (ImageView) findViewById(R.id.image_delete);
		tv_v2 = (TextView) findViewById(R.id.tv_v2);
		tv_v3 = (TextView) findViewById(R.id.tv_v3);
		image_delete.setOnClickListener(this);
		tv_v2.setOnClickListener(this);
		tv_v3.setOnClickListener(this);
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
