/*
 * Builds the app's Volley JSON requests. GET targets get their URL from
 * createUrlForMethodGet with the params, and createParams adds login entries to every
 * request. Timeout, server, network and parse failures show a toast before the caller's error
 * listener runs. A reply whose code is NOT_LOGIN finishes every tracked activity, and then the
 * caller's listener still runs. The static app field comes from the first activity passed in and
 * is shared by all requests.
 */
package com.meldarex.volley;

import android.app.Activity;

import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.meldarex.application.MeldarexApplication;
import com.meldarex.util.ToastManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpRequest extends RequestBase {
	/**
	 * Hides RequestBase.app. It is set once by createParams and read by deliverResponse.
	 */
	private static MeldarexApplication app;

    public HttpRequest(int method, String url, JSONObject jsonObject,Response.Listener<JSONObject> listener,Response.ErrorListener errorListener,final Map<String, String> params, Activity ac) {
        // Arguments are evaluated left to right, so a GET URL is built from params before
        // createParams adds the userId and platform entries to that map.
        super(method, method == Method.POST ? url : createUrlForMethodGet(url, params), jsonObject, listener,new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Only these four error types get a toast; any other VolleyError is logged and
				// forwarded without a message.
				if (error instanceof TimeoutError) {
					showToastMsg(ac, "连接超时，请保持网络畅通");
				} else if (error instanceof ServerError) {
					showToastMsg(ac, "连接失败，服务器可能正在休息~，请稍后再试");
				} else if (error instanceof NetworkError) {
					showToastMsg(ac, "连接失败，请确保网络处于打开状态");
				} else if (error instanceof ParseError) {
					showToastMsg(ac, "数据格式错误，请联系管理员");
				}
				error.printStackTrace();
				if (errorListener != null) {
					errorListener.onErrorResponse(error);
				}
			}
		}, createParams(params, ac));
    }

    /**
     * Appends the params to the url as a UTF-8 encoded query string; a null value is sent empty.
     */
    private static String createUrlForMethodGet(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char sep = url.contains("?") ? '&' : '?';
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                sb.append(sep);
                sep = '&';
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
                sb.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    public static Map<String, String> createParams(Map<String, String> map, Activity ac) {
        // The caller's map is changed in place and the same object is returned; a null map becomes
        // a new empty HashMap.
        Map<String, String> params = map;
        if (params == null)
            params = new HashMap<String, String>();
        if (app == null) {
            if (ac != null) {
                app = (MeldarexApplication) ac.getApplication();
            }
        }
        if (app != null && app.isLogined())
        {
        	// A null user id is sent as an empty string.
        	params.put("params['userId']", app.getUser_2().getId()==null?"":app.getUser_2().getId() );
        	params.put("params['platform']", "Android");
        }
        return params;
    }

    protected void deliverResponse(JSONObject response) {
    	if (response != null) {
			try {
				// A reply without a string "code" throws here, the exception is ignored, and the
				// response still reaches the listener.
				String code=response.getString("code");
				if ("NOT_LOGIN".equals(code)) {
					if (app != null && app.activities != null) {
						for (int i = 0; i < app.activities.size(); i++) {
							app.activities.get(i).finish();
						}
					}
				}
			} catch (Exception e) {
			}
		}
        super.deliverResponse(response);
    }

    private static void showToastMsg(Activity ac, String msg) {
    	// No toast is shown for a null activity or one that is already finishing.
    	if (ac != null && !ac.isFinishing()) {
			ToastManager.showShortToast(ac, msg);
		}
    }
}
