/*
 * Runs the registration screen: the form is checked, a registration request is posted, and on
 * success the same phone and password are used to log in, then the user is routed by the fields of
 * the returned user. The code button records the send time in a static field, starts a 60-second
 * countdown on mHandler and posts a verification-code request. A separate chain fetches a WeChat
 * access token and then the user profile into wxcodeData. The code, register and login requests
 * all share request_login, so stopLogin cancels whichever of them was posted last.
 */
package com.meldarex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.meldarex.activity.buy.UserDataActivity;
import com.meldarex.app.MainActivity;
import com.meldarex.app.MerchantMainActivity;
import com.meldarex.app.R;
import com.meldarex.model.TencentData;
import com.meldarex.model.User;
import com.meldarex.model.WxCode;
import com.meldarex.util.Constant;
import com.meldarex.volley.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
@ContentView(R.layout.activity_register)
@SuppressLint("NewApi")
public class RegisterActivity extends BaseActivity {
	
	/**
	 * Static, so it outlives this activity instance: reopening the screen within 60 seconds
	 * resumes the countdown. A value of 0 means no recent send.
	 */
	private static long lastSendMsgTime = 0;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.edt_phone)
	private EditText edt_phone;
	@ViewInject(R.id.edt_code)
	private EditText edt_code;
	@ViewInject(R.id.edt_password)
	private EditText edt_password;
	@ViewInject(R.id.edt_confirm_password)
	private EditText edt_confirm_password;
	@ViewInject(R.id.tv_code)
	private TextView tv_code;
	
	/**
	 * These four fields are filled by ckReg and read again later: userphone and password feed
	 * startLogin, and password is copied onto the logged-in User.
	 */
	private String userphone;
	private String password;
	private String code;
	private String confirm_password;
	/**微信获取数据请求的地址拼接参数*/
	private static String GET_REQUEST_ACCESS_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token";
	
	private static String GET_REQUEST_USER_INFO = "https://api.weixin.qq.com/sns/userinfo";
		
	/**
	 * Holds the WeChat requests; request_login is shared by the code, register and login requests.
	 */
	private HttpRequest request;
	private HttpRequest request_login;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initView, because every ViewInject field stays null until injection.
		ViewUtils.inject(this);
		initView();
	}
	
	
	private void initView() {	
		// Created before any WeChat callback can write into it.
		wxcodeData = new WxCode();
		/** 判断是不是否来自微信登陆*/
		try{
			// A non-empty WeChat code switches the title from the activity name to "完善资料".
			if(TencentData.getWxcode() == null || TencentData.getWxcode().toString().equals("")){
				tv_title.setText(getActivityName());
			}else{
				tv_title.setText("完善资料");
			}
		}catch(Exception e){
			
		}
		tv_title.setTextColor(getResources().getColor(R.color.white));
		// Must exist before startCountDown, which posts countDownRunnable to it.
		mHandler = new Handler();
		// Example: a code sent 20 seconds ago gives 20000 < 60000, so the countdown resumes and
		// shows 40 seconds left.
		if (System.currentTimeMillis() - lastSendMsgTime < 60000) {
			startCountDown();
		} else {
			tv_code.setEnabled(true);
			tv_code.setPressed(true);
		}
	}
	
	
	/**
	 * 通过 微信 appid与secret 以 CODE 和 grant_type 后去ACCESS_TOKEN,openid,等
	 * */
	private void getData(String code){
		// 请求微信服务器，获取数据
		Map<String,String> params=new HashMap<String,String>();
		params.put("APPID", "YOUR_WX_APP_ID");
		params.put("SECRET", "YOUR_WX_APP_SECRET");
		params.put("CODE", code);
		params.put("grant_type","authorization_code");
		showLoadingView(null, null, false);
		// A reply without access_token makes getString throw JSONException, which lands in the
		// catch and shows the failure toast. Otherwise the token fields are stored and the profile
		// request follows with the token and openid.
		request = new HttpRequest(Method.GET, GET_REQUEST_ACCESS_TOKEN, null, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try{
					hideLoadingView();
					if(response.getString("access_token") == null || response.getString("access_token").equals("")){
						showToastMsgShort("获取微信数据失败!");
					}else{
						wxcodeData.setAccess_token(response.getString("access_token").toString());
						wxcodeData.setOpenid(response.getString("openid").toString());
						wxcodeData.setRefresh_token(response.getString("refresh_token").toString());
						wxcodeData.setExpires_in(response.getInt("expires_in"));
						wxcodeData.setScope(response.getString("scope").toString());
						getDataCode(response.getString("access_token").toString(),response.getString("openid").toString());
					}
				}catch(Exception e){
					showToastMsgShort("获取微信数据失败!");
				}
			
			}
			},   new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoadingView();
					}
				},params,RegisterActivity.this);
		mRequestQueue.add(request);
    }
	
	
	
	
	/**
	 * 获取微信用户信息
	 * */
	private void getDataCode(String access_token,String openid){
		Map<String,String> params=new HashMap<String,String>();
		params.put("access_token", access_token);
		params.put("openid", openid);
		showLoadingView(null, null, false);
		request = new HttpRequest(Method.GET, GET_REQUEST_USER_INFO, null, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try{
					hideLoadingView();
					// Any missing profile key, such as unionid, throws and shows the failure
					// toast; fields copied before that key stay set on wxcodeData.
					if(response.getString("openid") == null || response.getString("openid").equals("")){
						showToastMsgShort("获取微信数据失败!");
					}else{
						wxcodeData.setNickname(response.getString("nickname").toString());
						wxcodeData.setSex(response.getInt("sex"));
						wxcodeData.setProvince(response.getString("province").toString());
						wxcodeData.setCity(response.getString("city").toString());
						wxcodeData.setCountry(response.getString("country").toString());
						wxcodeData.setHeadimgurl(response.getString("headimgurl").toString());
						wxcodeData.setUnionid(response.getString("unionid").toString());
					}
				}catch(Exception e){
					showToastMsgShort("获取微信数据失败!");
				}
			
			}
			},   new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoadingView();
					}
				},params,RegisterActivity.this);
		mRequestQueue.add(request); 
	}
	
	
	/**
	 * 校验注册
	 */
	private boolean ckReg() {
		// Checks run in a fixed order and only the first failure is shown. Example: phone
		// "13800138000", code "1234", password and confirmation "abcdef" returns true. Password
		// "abc" shows "密码不能小于6位" and returns false.
		boolean flag = false;
		userphone = edt_phone.getText().toString().trim();
		code = edt_code.getText().toString().trim();
		password = edt_password.getText().toString().trim();
		confirm_password = edt_confirm_password.getText().toString().trim();		
		if (userphone != null && !userphone.equals("")){
			// Input shorter than 11 characters is rejected here. Longer input reaches
			// validationPhone and fails its exact 11-digit pattern.
			if(userphone.length()<11){
				showToastMsgShort("请输入11位手机号");
			}else{
				if(validationPhone(userphone)){
					if (code != null && !code.equals("")) {
						if (password != null && !password.equals("")) {
							if (password.length()>=6) {
								if (confirm_password != null
										&& !confirm_password.equals("")) {
									if (confirm_password.length()>=6) {
										if(password.equals(confirm_password)){
											flag = true;
										}else{
											showToastMsgShort("两次密码不能不相同");
										}
										
									} else {
										showToastMsgShort("确认密码不能小于6位");
									}
								} else {
									showToastMsgShort("确认密码不能为空");
								}
							} else {
								showToastMsgShort("密码不能小于6位");
							}
						} else {
							showToastMsgShort("密码不能为空");
						}
					} else {
						showToastMsgShort("验证码不能为空");
					}
				}else{
					showToastMsgShort("手机号格式错误");
				}
			}
		}else{
			showToastMsgShort("请输入手机号");
		}
		return flag;
	}

	public void onReg() {
		// The RegisterSubmit request starts only when ckReg passes, so userphone, password and
		// code are already filled in.
		if (ckReg()) {
			//注册
			new RegisterSubmit().request(userphone,password,code);
		}
	}
	
	public void setUserData(User mUser){
		Intent intent = new Intent();
		// "1" opens the merchant home and "0" opens the buyer home; both finish this screen. Any
		// other value leaves the user here.
		if(mUser.getUserType().equals("1")){//商家
			intent.setClass(this, MerchantMainActivity.class);
			startActivity(intent);
			finish();
		}else if(mUser.getUserType().equals("0")){//采购商
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * A single instance serves as both the success and error listener of the registration POST.
	 */
	class RegisterSubmit implements Response.Listener<JSONObject>,Response.ErrorListener {
		public void request(String phone,String passwd,String checkNum) {
			showLoadingView(null, null, false);
			request_login = new HttpRequest(Method.POST, Constant.InterfaceURL.PREGISTER, null,
					this, this, getParams(phone,passwd,checkNum), RegisterActivity.this);
			mRequestQueue.add(request_login);
		}
		private Map<String, String> getParams(String phone,String passwd,String checkNum) {
			Map<String, String> params = new HashMap<String, String>();
			// The registration always sends user type "0".
			params.put("params['userType']", "0");
			params.put("params['phone']", phone);
			params.put("params['passwd']", passwd);
			params.put("params['checkNum']", checkNum);
			return params;
		}
		@Override
		public void onErrorResponse(VolleyError error) {
			hideLoadingView();
		}

		@Override
		public void onResponse(JSONObject response) {
			hideLoadingView();
			try {
				// A positive code means the account was created, and a login follows at once using
				// the fields kept from ckReg. Otherwise the server's msg is shown.
				if (response.getInt("code") > 0) {
					showToastMsgShort("注册成功!");
					startLogin(userphone, password);
					} else {
					tv_code.setPressed(true);
					showToastMsgShort(response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToastMsgShort("数据解析失败");
				}
			}
		}
	
	/*************** 获取手机验证码 ******************/
	private Runnable countDownRunnable = new Runnable() {
		@Override
		public void run() {
			// Stops ticking once the activity is finishing, so no more callbacks are posted.
			if (!isFinishing()) {
				long now = System.currentTimeMillis();
				// Whole seconds left, truncated. Example: 15.7 seconds elapsed gives 15, so the
				// label shows 45. The runnable reposts itself each second until the value reaches
				// 0 or below.
				int remaining_time = 60
						- (int) ((now - lastSendMsgTime) / 1000);
				if (remaining_time > 0) {
					tv_code.setText(String.format("(%d)秒后可重新发送", remaining_time));
					mHandler.postDelayed(countDownRunnable, 1000);
				} else {
					tv_code.setEnabled(true);
					tv_code.setPressed(true);
					tv_code.setText("重新发送");
				}
			}
		}
	};
	/**
	 * Posts the phone number for a verification code. Its reply decides whether the running
	 * countdown is kept.
	 */
	class GetMobileCode implements Response.Listener<JSONObject>,
			Response.ErrorListener {
		public void request(String mobile) {
			request_login = new HttpRequest(Method.POST,
					Constant.InterfaceURL.PHONE_CHECKNUM, null, this, this,
					getParams(mobile), RegisterActivity.this);
			mRequestQueue.add(request_login);
		}

		private Map<String, String> getParams(String mobile) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("params['phone']", mobile);
			return params;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			hideLoadingView();
			mHandler.removeCallbacks(countDownRunnable);
			tv_code.setEnabled(true);
			tv_code.setPressed(true);
			lastSendMsgTime = 0;
			tv_code.setText("获取验证码");
		}

		@Override
		public void onResponse(JSONObject response) {
			hideLoadingView();
			try {
				// Positive: the code was sent and the countdown continues. Negative: the countdown
				// stops and the label says "重新发送", but lastSendMsgTime is kept. Zero:
				// lastSendMsgTime is also reset to 0, so reopening the screen does not resume the
				// countdown, and the label returns to "获取验证码".
				if (response.getInt("code") > 0) {
					showToastMsgShort("验证码已发送");
				} else if (response.getInt("code") < 0) {
					showToastMsgShort(response.getString("msg"));
					mHandler.removeCallbacks(countDownRunnable);
					tv_code.setEnabled(true);
					tv_code.setPressed(true);
					tv_code.setText("重新发送");
				} else {
					showToastMsgShort(response.getString("msg"));
					mHandler.removeCallbacks(countDownRunnable);
					tv_code.setEnabled(true);
					tv_code.setPressed(true);
					lastSendMsgTime = 0;
					tv_code.setText("获取验证码");

				}

			} catch (JSONException e) {
				e.printStackTrace();
				showToastMsgShort("数据解析失败");
			} catch (Exception e) {
				e.printStackTrace();
				showToastMsgShort("获取数据失败");
			}
		}
	}

	/**
	 * Disables the button and starts the first tick after 10 ms. It reads lastSendMsgTime, so
	 * callers set that first. A code request is posted only when the trimmed phone field is not
	 * empty.
	 */
	private void startCountDown() {
		tv_code.setEnabled(false);
		tv_code.setPressed(false);
		mHandler.postDelayed(countDownRunnable, 10);		
				
				if (!"".equals(edt_phone.getText().toString().trim())) {
					new GetMobileCode().request(edt_phone.getText().toString()
							.trim());
	
		}
		

	}
	
	
	/**
	 * Login reply handler. A positive code means the "data" string is parsed into a User, given
	 * the typed password and stored on app. isFull "1" opens UserDataActivity with activitytitle
	 * "register" and finishes this screen. Otherwise isAuth "1" opens CodeRegisterActivity without
	 * finishing, and anything else goes to setUserData.
	 */
	Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			hideLoadingView();
			try {
				try {
					Gson gson = new Gson();
					int code = response.getInt("code");
					if (code > 0) {
						User mUser = gson.fromJson(response.getString("data"),
								User.class);
						if (mUser != null) {
							loginbl = false;
							mUser.setPasswd(password);
							app.setUser(mUser);
							Intent intent = new Intent();
							if (mUser.getIsFull() != null && mUser.getIsFull().equals("1")) {//未完善资料
								intent.setClass(RegisterActivity.this, UserDataActivity.class);
								intent.putExtra("activitytitle", "register");
								startActivity(intent);
								finish();
							} else {
								if (mUser.getIsAuth() != null && mUser.getIsAuth().equals("1")) {//未完善商家资料
									intent.setClass(RegisterActivity.this, CodeRegisterActivity.class);
									startActivity(intent);
								} else {
									setUserData(mUser);
								}
							}
						}
					} else {
						showToastMsgShort(response.getString("msg"));
					}

				} catch (JsonSyntaxException e) {
					// A parse failure shows the server msg. If msg itself is missing, the outer
					// catch absorbs that exception.
					showToastMsgShort(response.getString("msg"));
					e.printStackTrace();
				} catch (JSONException e) {
					showToastMsgShort(response.getString("msg"));
					e.printStackTrace();
				}
			} catch (Exception e) {
			}
		}
	};

	private boolean loginbl = true;

	/**
	 * Cancels any earlier request_login and shows the loading view before the login POST is
	 * queued.
	 */
	private void startLogin(String username, String password) {
		loginbl = true;
		stopLogin();
		Map<String, String> params = new HashMap<String, String>();
		params.put("params['phone']", username);
		params.put("params['passwd']", password);
		if (loginbl) {
			request_login = new HttpRequest(Method.POST, Constant.InterfaceURL.LOGIN,
					null, successListener, errorListener, params, this);
			mRequestQueue.add(request_login);
		}
	}

	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			hideLoadingView();
		}
	};

	private void stopLogin() {
		// Shows the loading view here, so every login attempt opens with it and a listener later
		// hides it.
		showLoadingView(null, null, false);
		if (request_login != null) {
			request_login.cancel();
			request_login = null;
		}
	}
	

	public boolean validationPhone(String phone) {
		// Matches exactly 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more.
		// "13800138000" passes and "12800138000" fails. Empty input returns false without
		// matching.
		Pattern p = Pattern.compile("(^1[34578]\\d{9}$)");
		boolean flag = false;
		if (!phone.isEmpty()) {
			Matcher m = p.matcher(phone);
			flag = m.matches();
		}
		return flag;
	}

	
    /** 微信json数据*/
    public WxCode wxcodeData;


	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mRequestQueue != null) {
			// Stops the queue's dispatchers so queued requests are no longer processed after the
			// screen is destroyed.
			mRequestQueue.stop();
		}
	}


	@Override
	protected Context getContext() {
		return this;
	}


	@Override
	protected String getActivityName() {
		return "注册";
	}
	
	
	/**
	 * Bound through the xUtils OnClick annotation during ViewUtils.inject.
	 */
	@OnClick({R.id.left_image,R.id.btn_login,R.id.tv_code})
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.left_image:
				finish();
				break;
			case R.id.btn_login:
				onReg();
				break;
			case R.id.tv_code:
				// Repeats ckReg's phone checks on the untrimmed text. Only when they pass is the
				// send time recorded before startCountDown runs.
				if (edt_phone.getText().toString() == null
						|| "".equals(edt_phone.getText().toString())) {
					showToastMsgShort("请输入手机号码");
				} else if (edt_phone.getText().toString().length() < 11) {
					showToastMsgShort("请输入正确手机号码");
				} else if (!validationPhone(edt_phone.getText().toString())) {
					showToastMsgShort("手机号码格式不正确");
				} else {
					lastSendMsgTime = System.currentTimeMillis();
					startCountDown();
				}
				break;
				
			default:
				break;
			}
		}
	}
		
		
		/** 验证码倒计时用的handler */
	    private Handler mHandler;
		
		@Override
		public void onEventMainThread(Object obj) {
			super.onEventMainThread(obj);
			// The event "1001" closes this screen.
			if (obj.equals(Constant.CollectDetailCode.REGISTER)) {
				finish();
			}
		}

}
