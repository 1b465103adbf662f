/*
 * Completes registration by submitting a registration code, then logs the user in again and routes
 * them to the main screen for their type. The login button runs onReg, which validates input;
 * RegisterSubmit then posts the code with the user id, and on success posts the "1001" event and
 * calls startLogin. startLogin logs in by WeChat openid when one was passed in, else by the stored
 * phone and password. successListener stores the returned user and calls setUserData. Both
 * requests use the request field, and startLogin cancels whatever it still holds before sending.
 */
package com.meldarex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.sell.RenewActivity;
import com.meldarex.app.MainActivity;
import com.meldarex.app.MerchantMainActivity;
import com.meldarex.app.R;
import com.meldarex.model.User;
import com.meldarex.util.Constant;
import com.meldarex.volley.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册码注册
 */
@ContentView(R.layout.activity_coderegister)
@SuppressLint({"NewApi"})
public class CodeRegisterActivity extends BaseActivity {

	@ViewInject(R.id.edt_reg_password)
	private EditText edt_reg_password;
	private HttpRequest request;
	private String regpassword;
	private String openid;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// A missing or empty openid makes startLogin fall back to phone and password login.
		openid = getIntent().getStringExtra("openid") != null && !getIntent().getStringExtra("openid").toString().equals("") ? getIntent()
				.getStringExtra("openid").toString() : "";
		tv_title.setText(getActivityName());
		tv_title.setTextColor(getResources().getColor(R.color.white));
	}

	private boolean ckReg() {
		// trim makes a code of only spaces count as empty; the user id check stops a code from
		// being sent without an id.
		regpassword = edt_reg_password.getText().toString().trim();
		if (regpassword == null || regpassword.equals("")) {
			showToastMsgShort("请输入注册码");
			return false;
		}
		if (app.getUser_2().getId() == null || app.getUser_2().getId().equals("")) {
			showToastMsgShort("缺少参数");
			return false;
		}
		return true;
	}

	private void startLogin() {
		// stopLogin both shows the loading view and cancels any request still held in the shared
		// field, here the finished registration request.
		stopLogin();
		Map<String, String> map = new HashMap<String, String>();
		if (openid != null && !openid.toString().equals("")) {
			map.put("params['wxopenid']", openid);
		} else {
			map.put("params['phone']", app.getUser_2().getPhone());
			map.put("params['passwd']", app.getUser_2().getPasswd());
		}
		// userType is always sent as "0"; routing in setUserData uses the userType in the server's
		// reply.
		map.put("params['userType']", "0");

		request = new HttpRequest(Method.POST, Constant.InterfaceURL.LOGIN, null, successListener, errorListener, map,
				this);
		mRequestQueue.add(request);
	}

	Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject jsonObject) {
			hideLoadingView();
			try {
				try {

					Gson gson = new Gson();
					int code = jsonObject.getInt("code");
					if (code > 0) {
						User user = gson.fromJson(jsonObject.getString("data"), User.class);
						if (user != null) {

							// The password held before this login is copied onto the returned user
							// before it replaces the app user, so the app user keeps it.
							user.setPasswd(app.getUser_2().getPasswd());

							app.setUser(user);

							// An isAuth of "1" only shows a toast and keeps this screen open; any
							// other value, including null, posts "1001" and navigates.
							if (user.getIsAuth() != null && user.getIsAuth().equals("1")) {
								showToastMsgShort("支付失败");
							} else {
								EventBus.getDefault().post(Constant.CollectDetailCode.REGISTER);
								setUserData(user);
							}
						} else {
							showToastMsgShort("服务器链接错误");
						}
					} else {
						showToastMsgShort(jsonObject.getString("msg"));
					}
				} catch (JsonSyntaxException e) {
					// Parse errors still read msg from the response; if that key is missing too,
					// the outer catch ignores it, and the loading view was already hidden above.
					showToastMsgShort(jsonObject.getString("msg"));
					e.printStackTrace();
				} catch (JSONException e) {
					showToastMsgShort(jsonObject.getString("msg"));
					e.printStackTrace();
				}
			} catch (Exception e) {

			}
		}
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			hideLoadingView();

		}
	};

	private void stopLogin() {
		showLoadingView(null, null, false);
		if (request != null) {
			request.cancel();
			request = null;
		}
	}

	// Routes by userType: "1" opens MerchantMainActivity, "0" returns to or starts MainActivity,
	// and any other value leaves this screen as it is. getUserType() must be non-null or equals
	// throws.
	public void setUserData(User user) {
		Intent intent = new Intent();
		// 关闭旧注册页面
		if (user.getUserType().equals("1")) {
			intent.setClass(this, MerchantMainActivity.class);
			startActivity(intent);
			app.removeActivity(this);
			finish();
		} else if (user.getUserType().equals("0")) {

			// With more than one tracked activity, removeTopActivity(1) is called and
			// activities.get(0) is cast to MainActivity and switched to tab_index; if the cast or
			// call throws, a new MainActivity is started instead.
			if (app.activities.size() > 1) {
				try {
					app.removeTopActivity(1);
					((MainActivity) app.activities.get(0)).showInterface(R.id.tab_index);
					app.removeActivity(this);
				} catch (Exception e) {
					intent.setClass(this, MainActivity.class);
					startActivity(intent);
					app.removeActivity(this);
					finish();
				}
			} else {
				intent.setClass(this, MainActivity.class);
				startActivity(intent);
				app.removeActivity(this);
				finish();
			}
		}

	}

	/***
	 * 发送请求到服务器
	 **/
	class RegisterSubmit implements Response.Listener<JSONObject>, Response.ErrorListener {
		public void request(String regpassword) {
			showLoadingView(null, null, false);
			request = new HttpRequest(Method.POST, Constant.InterfaceURL.USER_PREGNUM, null, this, this,
					getParams(regpassword), CodeRegisterActivity.this);
			mRequestQueue.add(request);
		}

		private Map<String, String> getParams(String regpassword) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("params['regNum']", regpassword);
			params.put("params['userId']", app.getUser_2().getId());
			return params;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			hideLoadingView();
		}

		@Override
		public void onResponse(JSONObject jsonObject) {
			hideLoadingView();
			try {
				int code = jsonObject.getInt("code");
				// Only a positive code continues to startLogin; otherwise the server's msg is
				// shown and the user stays here to retry.
				if (code > 0) {
					EventBus.getDefault().post(Constant.CollectDetailCode.REGISTER);
					showToastMsgShort("注册成功!");

				} else {
					showToastMsgShort(jsonObject.getString("msg"));
					return;
				}
				startLogin();
			} catch (JSONException e) {
				e.printStackTrace();
				showToastMsgShort("数据解析错误");
			} catch (Exception e) {
				showToastMsgShort("数据解析错误");
			}
		}
	}

	public void onReg() {
		if (ckReg()) {
			RegisterSubmit registerSubmit = new RegisterSubmit();
			registerSubmit.request(regpassword);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected String getActivityName() {
		return "完成注册";
	}

	@OnClick({ R.id.btn_login, R.id.btn_pay, R.id.left_image })
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.btn_login:
				onReg();
				break;
			case R.id.btn_pay:
				// Pay routes by the current user type: "0" goes to AliPayActivity with extra "ren"
				// set to 0, any other type to RenewActivity.
				if (app.getUser_2().getUserType().equals("0")) {
					Intent intent_feemsg = new Intent(CodeRegisterActivity.this, AliPayActivity.class);
					intent_feemsg.putExtra("ren", 0);
					startActivity(intent_feemsg);
				} else {
					Intent intent_feemsg = new Intent(CodeRegisterActivity.this, RenewActivity.class);
					startActivity(intent_feemsg);
				}
				break;
			case R.id.left_image:
				// Back starts MainActivity rather than only closing, so leaving without a code
				// still lands on the main screen.
				startActivity(new Intent(CodeRegisterActivity.this, MainActivity.class));
				finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onEventMainThread(Object object) {
		super.onEventMainThread(object);
		// A "9000" string event closes this screen; any other event is handled only by the base
		// class.
		if (object.equals("9000")) {
			finish();
		}
	}
}
