/*
 * Base Volley request that turns a response body into a JSONObject and hands it to a single
 * listener. Form parameters come from the map given to the constructor. Each request waits up to
 * 60 seconds and is never retried.
 */
package com.meldarex.volley;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.meldarex.application.MeldarexApplication;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBase extends Request<JSONObject> {
	protected static Context context;
	protected static MeldarexApplication app;
    protected Response.Listener<JSONObject> mListener;
    protected Map<String, String> params;
    protected String tag = "RequestBase";
    
    public RequestBase(int method, String url, JSONObject jsonObject,Response.Listener<JSONObject> listener,Response.ErrorListener errorListener,Map<String, String> params) {
        super(method, url, errorListener);
        this.mListener = listener;
        this.params = params;
        // The timeout is 60000 ms with zero retries and a backoff multiplier of 1.0, so a silent
        // server gives one TimeoutError after a minute.
        setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        Log.d(tag,url);
    }
    
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }
    
    @Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		Response<JSONObject> resp;

		try {
			// The body is decoded with the charset named in the response headers.
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			
			// Below API 14 a leading byte order mark is cut off, so the text handed to JSONObject
			// starts at the JSON itself.
			if (Build.VERSION.SDK_INT < 14) {
				if (jsonString != null) {
					if (jsonString.startsWith("\ufeff"))// jsonString中有\ufeff字符
						jsonString = jsonString.substring(1);// 从第二个字符开始截取
				}
			}
			
			// Bad encodings and invalid JSON both become a ParseError response instead of
			// throwing.
			resp = Response.success(new JSONObject(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));

		} catch (UnsupportedEncodingException e) {
			resp = Response.error(new ParseError(e));
		} catch (JSONException je) {
			resp = Response.error(new ParseError(je));
		}
		return resp;
	}

    @Override
    protected void deliverResponse(JSONObject response) {
        // mListener is called without a null check, so every request needs a listener.
        mListener.onResponse(response);
    }

}
