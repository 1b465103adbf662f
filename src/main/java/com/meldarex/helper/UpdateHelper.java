/*
 * Asks the server whether a newer app version exists and acts on the reply. checkUpdate posts the
 * user id, the installed versionName and the platform, and this object serves as both the success
 * and the error listener. onResponse parses the data into an Update and syncs the auth flag and
 * user type into the application. It then calls onCheckSuccess, which compares versions and shows
 * the update dialog. Both the success path and the failure path hide the activity's loading view.
 */
package com.meldarex.helper;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.meldarex.activity.BaseActivity;
import com.meldarex.application.MeldarexApplication;
import com.meldarex.model.Update;
import com.meldarex.model.User;
import com.meldarex.util.Constant;
import com.meldarex.util.DialogManager;
import com.meldarex.util.SharePreferencesManager;
import com.meldarex.volley.HttpRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateHelper implements Response.Listener<JSONObject>, Response.ErrorListener {
	
	private BaseActivity activity;
	private MeldarexApplication app;
	private static RequestQueue sRequestQueue;
	private RequestQueue mRequestQueue;
	private HttpRequest updateRequest;
	/**
	 * When false, the up-to-date and failure toasts are suppressed, but the new-version dialog
	 * still appears.
	 */
	private boolean showMessage=true;
	/**
	 * The installed versionName, read once in the constructor, is sent to the server and compared
	 * with latest_version.
	 */
	public String appVersion;
	public UpdateHelper(BaseActivity ac) {
		if(sRequestQueue==null)sRequestQueue=Volley.newRequestQueue(ac.getApplicationContext());
		mRequestQueue=sRequestQueue;
		this.activity = ac;
		app=(MeldarexApplication)activity.getApplication();
		PackageManager packageManager = activity.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(activity.getPackageName(),0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		appVersion=packInfo.versionName;
	}
	public UpdateHelper setShowMessage(boolean m) {
		showMessage=m;
		return this;
	}
	public UpdateHelper checkUpdate() {
		// The parameters are built here, so they carry the user id that is current when the
		// request is queued.
		updateRequest=new HttpRequest(Request.Method.POST,Constant.InterfaceURL.SYSTEM_VERSION,null, this, this,getParams(),activity);
		mRequestQueue.add(updateRequest);
		return this;
	}
	
	private Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("params['puser']", app.getUser_2().getId());
		params.put("params['version']", appVersion);
		params.put("params['platform']", "Android");
		return params;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		String errorMsg = error.toString();
		onCheckFailed(errorMsg);
	}

	@Override
	public void onResponse(JSONObject response) {
		Update update=null;
		try {
			int code=response.getInt("code");
			// Only a positive code yields an Update. Otherwise, or on any parse exception, update
			// stays null and onCheckSuccess only hides the loading view.
			if(code>0){
				Gson gs=new Gson();
				update=gs.fromJson(response.getString("data"), Update.class);
				SharePreferencesManager.saveToSharedPreferences(app, "update_url", update.getUrl());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		if(update!=null){
			if(update.getIsAuth()!=null&&!update.getIsAuth().equals("")){
				User user=app.getUser_2();
				user.setIsAuth(update.getIsAuth());
				app.setUser(user);
			}
			if(update.getUserType()!=null&&update.getUserType().getUserType()!=null&&!update.getUserType().getUserType().equals("")){
				User user=app.getUser_2();
				// A server user type that differs from the stored one forces logout and a return
				// to login. A matching one is written back and saved.
				if(!update.getUserType().getUserType().equals(user.getUserType())){
					app.logout();
					app.gotoLogin();
				}else
				{
					user.setUserType(update.getUserType().getUserType());
					app.setUser(user);
				}
			}
		}
		try {
			// If msg is missing, getString throws and onCheckSuccess is never reached.
			onCheckSuccess(update,response.getString("msg"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onCheckSuccess(final Update update,String msg) {
		activity.hideLoadingView();
		if(update!=null){
			// Versions are compared part by part as numbers, so 2.1 against 2.0 is positive and
			// shows the dialog, while an equal name does not.
			if (compareVersions(update.getLatest_version(),appVersion)>0) {
				Constant.Appinfo.NEW_VERSION = update.getLatest_version();// 记录最新版本号
				// Appending an empty string turns the Spanned into plain text and keeps the br tag
				// as a line break.
				DialogManager.showDialog(activity, "发现新版本", Html.fromHtml(update.getLatest_version()+":<br>"+update.getWhats_new())+"",
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startUpdate(app);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// For a mandatory update, declining or dismissing the dialog exits the
						// whole app, and any exception from exitAll is ignored.
						if("true".equals(update.getMust_update())){
							try {
								app.exitAll();
							} catch (Exception e) {
							}
						}
					}
				}).setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if("true".equals(update.getMust_update())){
							try {
								app.exitAll();
							} catch (Exception e) {
							}
						}
					}
				});
			} else if (showMessage) {
				activity.showToastMsgLong("当前已是最新版本");
			}
		}
	}
	
	private static int compareVersions(String a, String b) {
		String[] x=a.split("\\."), y=b.split("\\.");
		for (int i=0;i<Math.max(x.length,y.length);i++) {
			String p=i<x.length?x[i].trim():"0", q=i<y.length?y[i].trim():"0";
			int c;
			try {
				c=Long.valueOf(p).compareTo(Long.valueOf(q));
			} catch (NumberFormatException e) {
				c=p.compareTo(q);
			}
			if(c!=0)return c;
		}
		return 0;
	}

	public void onCheckFailed(String msg) {
		activity.hideLoadingView();
		if(showMessage)activity.showToastMsgLong("检查失败，请稍后再试");
	}
	
	public UpdateHelper startUpdate(MeldarexApplication app) {
		activity.startService(app.updateIntent);
		return this;
	}

	public UpdateHelper stopUpdate(MeldarexApplication app) {
		activity.stopService(app.updateIntent);
		return this;
	}
	
}
