/*
 * Opens a third-party page from a home banner: the "url" extra in a WebView, links staying inside it.
 */
package com.meldarex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.meldarex.app.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_webpage)
@SuppressLint("SetJavaScriptEnabled")
public class ThirdPartyActivity extends BaseActivity {
	@ViewInject(R.id.tv_title)
	protected TextView tv_title;
	@ViewInject(R.id.webview_v)
	protected WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		tv_title.setText(getActivityName());
		// JavaScript is switched on for every page this view loads; the SuppressLint annotation on
		// the class silences the lint warning for this call.
		wv.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient makes tapped links load inside this WebView rather than being
		// handed to an outside browser.
		wv.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		// A null or empty "url" extra loads nothing, leaving a blank page under the title bar.
		if (url != null && !url.equals("")) {
			wv.loadUrl(url);
		}
	}

	/**
	 * The back image closes the whole screen; it does not step back through the WebView's page
	 * history.
	 */
	@OnClick({ R.id.left_image })
	public void onClick(View v) {
		finish();
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected String getActivityName() {
		return "详情";
	}
}
