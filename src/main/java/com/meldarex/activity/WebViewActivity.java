/*
 * Shows one ingredient recommendation by id. onCreate reads the id extra, configures the WebView
 * and posts the id to the MATERIALRECOMMENDID endpoint. onResponse parses "data" with Gson into
 * the Materialre kept in m. showView then fills the title and date labels and renders the detail
 * HTML inside a wrapper with inline styles. Links clicked in the page load in the same WebView.
 */
package com.meldarex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.app.R;
import com.meldarex.model.Materialre;
import com.meldarex.util.Constant;
import com.meldarex.volley.HttpRequest;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 食材推介
 * 
 */
@ContentView(R.layout.activity_webview)
@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends BaseActivity implements Response.ErrorListener, Response.Listener<JSONObject> {
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.webview_v)
	private WebView wv;
	@ViewInject(R.id.tv_date)
	private TextView tv_date;
	private String id;
	private Materialre m;
	private HttpRequest request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		tv_title.setText(getActivityName());
		// A missing or empty extra becomes "", and the request is still sent with that empty id.
		id = getIntent().getStringExtra("id") == null || getIntent().getStringExtra("id").toString().equals("") ? "" : getIntent().getStringExtra("id").toString();

		wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		// 设置WebView属性
		wv.getSettings().setUseWideViewPort(true);
		// A wide viewport with overview mode fits the page to the screen width. The single-column
		// layout wraps text to that width.
		wv.getSettings().setLoadWithOverviewMode(true);
		wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		wv.getSettings().setJavaScriptEnabled(true);// 可用JS
		wv.setWebViewClient(new MyWebViewClient());
		getData();
	}

	private void getData() {
		showLoadingView(null, null, false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("params['id']", id);
		request = new HttpRequest(Request.Method.POST, Constant.InterfaceURL.MATERIALRECOMMENDID, null, this, this, params, this);
		mRequestQueue.add(request);
	}

	private void showView() {
		if (m != null) {
			tv_name.setText(m.getTitle() == null ? "" : m.getTitle().toString());
			tv_date.setText(m.getCreateTime() == null ? "" : m.getCreateTime().toString());
			// Images scale to full width with proportional height, and long words wrap instead of
			// widening the page.
			String linkCss = "<style type=\"text/css\"> img {width:100%;height:auto;}body {word-wrap:break-word;font-family:Arial;}</style>";
			// The detail is inserted as raw HTML between the style header and the closing tags.
			String html = "<html><header>" + linkCss +"</header>"+ m.getDetail() + "</body></html>";
			// loadDataWithBaseURL (null base) takes the string as-is, without URL-escaping. The
			// charset is given as UTF-8.
			wv.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		}
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected String getActivityName() {
		return "食材推介";
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loadUrl keeps link navigation inside this WebView.
			view.loadUrl(url);
			return true;
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}

	@Override
	public void onResponse(JSONObject response) {
		hideLoadingView();
		try {
			Gson gson = new Gson();
			int code = response.getInt("code");
			if (code > 0) {
				// If data is the JSON literal null, Gson yields null, m stays null and showView is
				// skipped.
				m = gson.fromJson(response.getString("data"), Materialre.class);
				if (m != null) {
					showView();
				}
			} else {
				showToastMsgShort(response.getString("msg"));
			}
		} catch (JSONException e) {
			showToastMsgShort("数据解析失败");
		} catch (Exception e) {
			showToastMsgShort("数据解析失败");
		}
	}

	@OnClick({ R.id.left_image })
	public void onClick(View v) {

		if (null == v)
			return;

		switch (v.getId()) {

			case R.id.left_image:
				finish();
				break;

			default:
				break;
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Network errors only hide the loading view, with no message shown.
		hideLoadingView();

	}
}
