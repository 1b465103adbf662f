/*
 * A Volley request that posts a multipart/form-data body built from MultipartRequestParams: one
 * part per text field, then one per file with its bytes. The caller turns the reply into a
 * JSONObject by overriding parseNetworkResponse, and the result goes to the listener. Like the
 * other requests it waits up to 60 seconds and is never retried.
 */
package com.meldarex.util;

import android.app.Activity;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONObject;

public abstract class MultipartRequest extends Request<JSONObject> {

	private static final String TAG = "MultipartRequest";
	private static final String LINE_END = "\r\n";
	private static final String CHARSET = "UTF-8";

	private final String boundary = "----MeldarexBoundary" + System.currentTimeMillis();
	private final Response.Listener<JSONObject> mListener;
	private final MultipartRequestParams params;

	public MultipartRequest(int method, Activity context, String url, MultipartRequestParams params,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.mListener = listener;
		this.params = params != null ? params : new MultipartRequestParams();
		setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			for (Map.Entry<String, String> entry : params.getUrlParams().entrySet()) {
				write(bos, "--" + boundary + LINE_END);
				write(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
				write(bos, "Content-Type: text/plain; charset=" + CHARSET + LINE_END + LINE_END);
				write(bos, entry.getValue() + LINE_END);
			}
			for (Map.Entry<String, File> entry : params.getFileParams().entrySet()) {
				File file = entry.getValue();
				write(bos, "--" + boundary + LINE_END);
				write(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
						+ file.getName() + "\"" + LINE_END);
				write(bos, "Content-Type: application/octet-stream" + LINE_END + LINE_END);
				InputStream in = new FileInputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						bos.write(buffer, 0, len);
					}
				} finally {
					in.close();
				}
				write(bos, LINE_END);
			}
			write(bos, "--" + boundary + "--" + LINE_END);
		} catch (IOException e) {
			// A file that cannot be read fails the whole request.
			Log.e(TAG, "multipart body", e);
			throw new AuthFailureError("cannot read upload file", e);
		}
		return bos.toByteArray();
	}

	private static void write(ByteArrayOutputStream bos, String text) throws IOException {
		bos.write(text.getBytes(CHARSET));
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
}
