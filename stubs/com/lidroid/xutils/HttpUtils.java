/*
 * Stand-in for xUtils 2 (not served): HttpUtils, which sends one request with HttpURLConnection on a
 * background thread and answers its RequestCallBack on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	private static final int TIMEOUT_MS = 15000;

	public HttpUtils() {
	}

	/**
	 * POST sends params as a urlencoded form, or as multipart/form-data when a file was added
	 * (the app sends only POST). The body (UTF-8) reaches onSuccess for a status below
	 * 300; an IO error or a status >= 300 reaches onFailure.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// In this stub, only onSuccess or onFailure ever reaches the callback; xUtils
					// also calls the callback's onStart before sending.
					final String body = execute(url, params);
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<String>(body));
						}
					});
				} catch (final HttpException e) {
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					});
				}
			}
		}, "HttpUtils").start();
	}

	private static String execute(String url, RequestParams params)
			throws HttpException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			// In this stub every request is sent as POST and the method passed to send is ignored,
			// unlike xUtils, which sends the method given.
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			byte[] body;
			if (params != null && params.hasFiles()) {
				String boundary = "----HttpUtils" + System.currentTimeMillis();
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				params.writeMultipart(buffer, boundary);
				body = buffer.toByteArray();
			} else {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				body = (params != null ? params.toFormString() : "").getBytes("UTF-8");
			}
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			int status = conn.getResponseCode();
			if (status >= 300) {
				throw new HttpException("HTTP " + status + " " + conn.getResponseMessage());
			}
			return read(conn.getInputStream());
		} catch (IOException e) {
			throw new HttpException(e.toString(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
