/*
 * Base of every screen: a support FragmentActivity that registers itself with the application's
 * activity list (exitAll and removeTopActivity walk it) and with EventBus (subclasses override
 * onEventMainThread), owns a Volley queue, and shows a loading dialog and toasts.
 */
package com.meldarex.activity;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.meldarex.application.MeldarexApplication;
import com.meldarex.interfaces.BaseInterface;

import de.greenrobot.event.EventBus;

public abstract class BaseActivity extends FragmentActivity implements BaseInterface {

	protected MeldarexApplication app;
	protected RequestQueue mRequestQueue;
	private ProgressDialog loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MeldarexApplication) getApplication();
		app.addActivity(this);
		mRequestQueue = Volley.newRequestQueue(this);
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		hideLoadingView();
		EventBus.getDefault().unregister(this);
		app.removeActivity(this);
		mRequestQueue.stop();
		super.onDestroy();
	}

	/**
	 * 收到 EventBus 消息（字符串代码），子类按需处理
	 */
	public void onEventMainThread(Object event) {
	}

	/**
	 * The theme has no action bar, so this is null; callers check before hiding it.
	 */
	public ActionBar getSupportActionBar() {
		return getActionBar();
	}

	@Override
	public void showLoadingView(DialogInterface.OnDismissListener onDismissListener,
			DialogInterface.OnCancelListener onCancelListener) {
		showLoadingView(onDismissListener, onCancelListener, true);
	}

	public void showLoadingView(DialogInterface.OnDismissListener onDismissListener,
			DialogInterface.OnCancelListener onCancelListener, boolean cancelable) {
		if (isFinishing()) {
			return;
		}
		if (loadingView == null) {
			loadingView = new ProgressDialog(this);
			loadingView.setMessage("加载中...");
		}
		loadingView.setCancelable(cancelable);
		loadingView.setOnDismissListener(onDismissListener);
		loadingView.setOnCancelListener(onCancelListener);
		if (!loadingView.isShowing()) {
			loadingView.show();
		}
	}

	@Override
	public void hideLoadingView() {
		if (loadingView != null && loadingView.isShowing()) {
			loadingView.dismiss();
		}
	}

	@Override
	public void showToastMsgLong(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void showToastMsgShort(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	protected abstract Context getContext();

	protected abstract String getActivityName();
}
