/*
 * The Volley request behind UploadHttp. Its parts would come from MultipartRequestParams, which
 * nothing fills, so no body is written. The caller turns the reply into a JSONObject by
 * overriding parseNetworkResponse, and the result goes to the listener. Like the other requests
 * it waits up to 60 seconds and is never retried.
 */
package com.meldarex.util;

import android.app.Activity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONObject;

public abstract class MultipartRequest extends Request<JSONObject> {

	private final Response.Listener<JSONObject> mListener;

	public MultipartRequest(int method, Activity context, String url, MultipartRequestParams params,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.mListener = listener;
		setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
}
