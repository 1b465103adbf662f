/*
 * Base of every fragment: a support Fragment with the application, a Volley queue, EventBus
 * registration (subclasses override onEventMainThread), a loading dialog and toasts. lazyLoad runs
 * when a pager shows the fragment (setUserVisibleHint) once its view exists.
 */
package com.meldarex.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.meldarex.application.MeldarexApplication;
import com.meldarex.interfaces.BaseInterface;

import de.greenrobot.event.EventBus;

public abstract class BaseFragment extends Fragment implements BaseInterface {

	protected MeldarexApplication app;
	protected RequestQueue mRequestQueue;
	private ProgressDialog loadingView;
	/**
	 * Set once the host activity has finished onCreate; it stops setUserVisibleHint, which a pager
	 * may call earlier, from running lazyLoad before the views exist.
	 */
	private boolean viewCreated;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The application context is cast, so the app must run as MeldarexApplication.
		app = (MeldarexApplication) context.getApplicationContext();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each fragment owns its own request queue, which onDestroy stops.
		mRequestQueue = Volley.newRequestQueue(getActivity());
		// Registered from onCreate until onDestroy, so events still arrive while a pager keeps the
		// fragment off screen.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		viewCreated = true;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Runs lazyLoad each time the fragment becomes visible after creation, so a subclass
		// reloads on every return to its page.
		if (isVisibleToUser && viewCreated) {
			lazyLoad();
		}
	}

	@Override
	public void onDestroy() {
		// The dialog is dismissed before teardown so it does not outlive the fragment.
		hideLoadingView();
		EventBus.getDefault().unregister(this);
		mRequestQueue.stop();
		super.onDestroy();
	}

	/**
	 * 收到 EventBus 消息（字符串代码），子类按需处理
	 */
	public void onEventMainThread(Object event) {
	}

	@Override
	public void showLoadingView(DialogInterface.OnDismissListener onDismissListener,
			DialogInterface.OnCancelListener onCancelListener) {
		showLoadingView(onDismissListener, onCancelListener, true);
	}

	public void showLoadingView(DialogInterface.OnDismissListener onDismissListener,
			DialogInterface.OnCancelListener onCancelListener, boolean cancelable) {
		// Without an attached, running activity there is no window for the dialog, so the call
		// does nothing.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		// The dialog is built once and reused; later calls only replace its cancelability and
		// listeners.
		if (loadingView == null) {
			loadingView = new ProgressDialog(getActivity());
			loadingView.setMessage("加载中...");
		}
		loadingView.setCancelable(cancelable);
		loadingView.setOnDismissListener(onDismissListener);
		loadingView.setOnCancelListener(onCancelListener);
		// Show is skipped for a dialog already on screen, so repeated calls keep a single dialog.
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
		// A detached fragment has no context for a toast, so the message is dropped.
		if (getActivity() != null) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void showToastMsgShort(String msg) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 可见时加载数据
	 */
	protected abstract void lazyLoad();

	protected abstract String getFragmentName();
}
