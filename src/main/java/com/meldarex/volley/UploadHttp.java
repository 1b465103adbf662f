/*
 * Sends multipart uploads through Volley and parses each reply into a JSONObject. Each uploadHttps
 * call builds a new UploadHttp, which uses one request queue shared by all instances, then adds the
 * request to that queue.
 */
package com.meldarex.volley;

import android.app.Activity;
import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.meldarex.util.MultipartRequest;
import com.meldarex.util.MultipartRequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadHttp {
	/**
	 * Set in the constructor to the queue shared between all uploads.
	 */
	private RequestQueue imageRequestQueue;

	private static RequestQueue sharedQueue;

	public UploadHttp(Context context) {
		synchronized (UploadHttp.class) {
			if (sharedQueue == null) {
				sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
			}
			imageRequestQueue = sharedQueue;
		}
	}

	public static void uploadHttps(int method, final Activity context, String url,
			MultipartRequestParams parameter,   Response.Listener<JSONObject> listener,Response.ErrorListener errorListener) {
		MultipartRequest multipartRequest = new MultipartRequest(method, context,
				url, parameter, listener, errorListener) {

			@Override
			protected Response<JSONObject> parseNetworkResponse(
					NetworkResponse response) {
				Response<JSONObject> resp;
				try {
					// new String(bytes) uses the platform default charset, not the header charset
					// that RequestBase uses.
					String jsonString = new String(response.data);
					resp = Response.success(new JSONObject(jsonString),
							HttpHeaderParser.parseCacheHeaders(response));

				} catch (JSONException je) {
					// Invalid JSON becomes a ParseError, which is delivered to errorListener.
					resp = Response.error(new ParseError(je));
				}
				return resp;
			}
		};
		UploadHttp p = new UploadHttp(context);
		p.imageRequestQueue.add(multipartRequest);
	}
}
