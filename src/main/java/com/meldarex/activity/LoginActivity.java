/*
 * Signs a user in by phone and password, through a WeChat authorization code, or through QQ, and
 * then sends them on to a screen chosen from the returned user record. Phone login is checked in
 * onLogin and posted to the login endpoint. WeChat login trades a code held in TencentData for an
 * access token in getData, then calls wxstartLogin with the openid. Both paths share request_login
 * and successListener. QQ login goes through the Tencent SDK listeners and a Handler that moves
 * user info and the avatar onto the main thread. setUserData posts a JPush alias through
 * mHandlerAlias, which retries after a timeout.
 */
package com.meldarex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.buy.UserDataActivity;
import com.meldarex.app.MainActivity;
import com.meldarex.app.MerchantMainActivity;
import com.meldarex.app.R;
import com.meldarex.model.TencentCode;
import com.meldarex.model.TencentData;
import com.meldarex.model.TencentId;
import com.meldarex.model.User;
import com.meldarex.model.WxCode;
import com.meldarex.util.Constant;
import com.meldarex.util.Util;
import com.meldarex.volley.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:（登录）
 */
@ContentView(R.layout.activity_login)
@SuppressLint("NewApi")
public class LoginActivity extends BaseActivity {

	public static String TAG = "LoginActivity";
	
	public static QQAuth mQQAuth;
	private static Tencent mTencent;
	public static String openidString;
	public static String nicknameString;
	public static String ptoho;
	public static String province;
	public static String city;
	public Bitmap bitmap = null;
	public ImageView userlogo;
	
	@ViewInject(R.id.edt_login_username)
	private EditText userphone;
	@ViewInject(R.id.edt_login_password)
	private EditText userpaswd;
	@ViewInject(R.id.tv_v1)
	private TextView tv_v1;

	private String userphonestr;
	private String password;

	/**
	 * Gates both login senders. It is set true on every resume by initView and false after a
	 * successful login, so a second login request is not sent until the activity resumes again.
	 */
	private boolean loginbl;

	/**
	 * Holds whichever request is in flight, whether the WeChat token exchange or a login call, so
	 * stopLogin can cancel it before a new one starts.
	 */
	private HttpRequest request_login;
	/**
	 * Filled by getData from the WeChat token response. A non-empty openid here adds the openid
	 * extra for UserDataActivity and is reused when CodeRegisterActivity returns result 4001.
	 */
	public  WxCode wxcodeData;
	/**
	 * Collects QQ nickname, city, avatar URL and province in mHandler. onLogin replaces it with a
	 * fresh instance on every phone-login attempt.
	 */
	private TencentCode tencentCode = new TencentCode();
	private IWXAPI mWeixinAPI;
	
	private static String GET_REQUEST_ACCESS_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		ViewUtils.inject(this);
		
		// Created before any resume so getData and successListener never see a null wxcodeData.
		wxcodeData = new WxCode();
		// Listens for the "finish" broadcast for the whole life of the activity. onDestroy
		// unregisters it only if onReceive has not already done so.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("finish");
		registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the shared Volley queue, which drops pending login callbacks so they do not run
		// against a destroyed activity.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}

		if (app.activities.size() > 0) {
			app.removeActivity(this);
		}
		if (broadcastReceiver != null)
			unregisterReceiver(broadcastReceiver);
	}

	private void initView() {
		loginbl = true;
		// Runs on every resume, so a WeChat code left in TencentData is exchanged once. getData
		// clears it on success, so later resumes skip the exchange. Any exception here is
		// swallowed.
		try {
			if(
					TencentData.getWxcode() != null
					&&!TencentData.getWxcode().toString().equals("")){
				getData(TencentData.getWxcode().toString());
			}
		} catch (Exception e) {
		}
	}

	private void getData(String code) {
		// Sends the app credentials, the one-time code and the grant type as query parameters on a
		// GET to the WeChat OAuth token URL.
		Map<String, String> params= new HashMap<String, String>();
		//应用唯一凭证，验证密钥
		params.put("APPID", "YOUR_WX_APP_ID");
		params.put("SECRET", "YOUR_WX_APP_SECRET");
		//填写第一步获取code参数
		params.put("CODE", code);
		//填authorization_code
		params.put("grant_type", "authorization_code");
		showLoadingView(null, null, false );
		request_login = new HttpRequest(Method.GET,
				GET_REQUEST_ACCESS_TOKEN, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {

							hideLoadingView();
							// If the response has no access_token key, getString throws, and the
							// catch shows the same failure toast as an empty token.
							if(response.getString("access_token")!=null 
									&& !response.getString("access_token").equals("")){
								wxcodeData.setAccess_token(response.getString("access_token").toString());
								wxcodeData.setOpenid(response.getString("openid").toString());
								wxcodeData.setRefresh_token(response.getString("refresh_token").toString());
								wxcodeData.setExpires_in(response.getInt("expires_in"));
								wxcodeData.setScope(response.getString("scope").toString());
								// Clears the stored code before logging in, so a later onResume
								// does not reuse a code that has already been spent.
								TencentData.setWxcode("");
								wxstartLogin(response.getString("openid").toString());
							}else{
								showToastMsgShort("获取微信数据失败!");
							}
							
							
						} catch (Exception e) {
							showToastMsgShort( "获取微信数据失败!");
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Failed token requests only hide the spinner and show no message.
						hideLoadingView();
					}
				},params, this );
		mRequestQueue.add( request_login);
	}
	
	public void onLogin() {
		tencentCode = new TencentCode();
		userphonestr = userphone.getText().toString().trim();
		password = userpaswd.getText().toString();
		
		// The checks run in order and the first failure wins. For example, "1381234567" (10
		// digits) gets the too-short toast, while "12812345678" passes the length check but fails
		// validationPhone.
		if (userphonestr == null || userphonestr.equals("")) {
			showToastMsgShort( "请输入手机号");
		} else if (userphonestr.length()<11) {
			showToastMsgShort( "请输入正确的手机号");
		} else if (validationPhone(userphonestr)== false) {
			showToastMsgShort( "手机号格式不正确");
		} else if (password == null || password.equals("")) {
			showToastMsgShort( "请输入密码");

		} else {

			startLogin(userphonestr, password);
		}

	}
	
	public void setUserData(User user){
		
		Intent intent = new Intent();
		// Only "1" (merchant) and "0" (regular user) are handled; any other user type leaves the
		// screen open with no navigation.
		if (user.getUserType().equals("1")) {
			mHandlerAlias.sendMessage(mHandlerAlias.obtainMessage(MSG_SET_ALIAS,app.getUser_2().getPhone()));
				intent.setClass(this, MerchantMainActivity.class);
				startActivity(intent);
				app.removeActivity(this);
				finish();

			} else if (user.getUserType().equals("0")) {
				mHandlerAlias.sendMessage(mHandlerAlias.obtainMessage(MSG_SET_ALIAS,app.getUser_2().getPhone()));
				// When other activities sit above MainActivity at index 0, it pops the top one and
				// switches MainActivity to its home tab instead of starting a new instance. If
				// that fails, for example because index 0 is not a MainActivity and the cast
				// throws, it falls back to starting MainActivity.
				if (app.activities.size() > 1) {
					try {
						app.removeTopActivity(1);
						((MainActivity) app.activities.get(0)).showInterface(R.id.tab_index);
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
	/*
	 * 登录 接口
	 */
	private void startLogin(String userphone, String password) {
		// Cancels any earlier request and shows the spinner first, so at most one login call is
		// tracked at a time.
		stopLogin();
		Map<String, String> params = new HashMap<String, String>();
		params.put("params['phone']", userphone);
		params.put("params['passwd']", password);
		if (loginbl) {
			request_login = new HttpRequest(Method.POST, Constant.InterfaceURL.LOGIN,
					null, successListener, errorListener, params, this);
			mRequestQueue.add(request_login);
		}
	}
	
	/*
	 * wx 登录 接口
	 */
	private void wxstartLogin(String openid) {
		stopLogin();
		Map<String, String> params = new HashMap<String, String>();
		params.put("params['wxopenid']", openid);
		//wx 登录不用输入用户名和密码
		params.put("params['userType']", app.getUser_2().getUserType());
		if (loginbl) {
			request_login = new HttpRequest(Method.GET, Constant.InterfaceURL.LOGIN,
					null, successListener, errorListener, params, this);
			mRequestQueue.add(request_login);
		}
	}
	
	private void stopLogin() {
		showLoadingView(null, null, false);
		if (request_login != null) {
			request_login.cancel();
			request_login = null;
		}
	}

	Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			hideLoadingView();
			try {
				try {
					Gson gson = new Gson();
					int code = response.getInt("code");
					// A positive "code" means success, and "data" is parsed into a User. Otherwise
					// the server's "msg" is shown. Parse errors also show "msg", and if reading
					// "msg" itself throws, the outer catch shows a generic failure toast.
					if (code > 0) {
						User user = gson.fromJson(response.getString("data"), User.class);
						if (user != null) {
							showToastMsgShort( "登录成功");
							loginbl = false;
							// Stores the password typed into the form. For WeChat logins this is
							// whatever the field last held, and may be null.
							user.setPasswd(password);
							app.setUser(user);
							Intent intent = new Intent();
							// Routing priority: isFull "1" opens UserDataActivity and closes this
							// screen. Otherwise isAuth "1" opens CodeRegisterActivity for request
							// 4000 and keeps this screen. Otherwise setUserData picks the main
							// screen.
							if(user.getIsFull()!=null && user.getIsFull().equals("1") ){
								intent.setClass(LoginActivity.this, UserDataActivity.class);
								intent.putExtra("activitytitle", "login");
								if(
									wxcodeData.getOpenid() != null 
									&& !wxcodeData.getOpenid().toString().equals("")){
									intent.putExtra("openid", wxcodeData.getOpenid().toString());
								
								}
								startActivity(intent);
								app.removeActivity(LoginActivity.this);
								finish();
							}else if(user.getIsAuth()!=null && user.getIsAuth().equals("1") ){
								intent.setClass(LoginActivity.this, CodeRegisterActivity.class);
								startActivityForResult(intent, 4000);
							}else{
								setUserData(user);
							}
						}
					} else {
						showToastMsgShort(response.getString("msg"));
					}
				}catch (JsonSyntaxException e) {
					showToastMsgShort(response.getString("msg"));
					e.printStackTrace();
				} catch (JSONException e) {
					showToastMsgShort(response.getString("msg"));
					e.printStackTrace();
				}
			} catch (Exception e) {
				showToastMsgShort("登录失败");
			}
		}
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			hideLoadingView();
		}
	};

	/**
	 * Accepts exactly 11 digits starting with 1 whose second digit is 3, 4, 5, 7 or 8. For
	 * example, "15912345678" matches and "16912345678" does not. An empty string returns false
	 * without running the matcher.
	 */
	public boolean validationPhone(String phone) {
		Pattern p = Pattern.compile("(^1[34578]\\d{9}$)");
		Matcher m;
		boolean b = false;
		if (!phone.isEmpty()) {
			m = p.matcher(phone);
			b = m.matches();
		}
		return b;
	}

	@Override
	protected void onResume() {
		// initView runs before super.onResume, so loginbl is reset and any pending WeChat code is
		// handled on every return to this screen.
		initView();
		super.onResume();
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected String getActivityName() {
		return "登录";
	}

	@OnClick({ R.id.btn_login, R.id.tv_reg, R.id.tv_psw,R.id.image_qqlogin,R.id.image_wxlogin})
	public void onClick(View v) {
		if (v != null) {
			Intent intent;
			switch (v.getId()) {
			case R.id.btn_login:
				onLogin();
				break;
			case R.id.tv_reg:
				intent = new Intent(this, RegisterActivity.class);
				startActivity(intent);
				break;
			case R.id.tv_psw:
				intent = new Intent(this, ForgetPswActivity.class);
				startActivity(intent);
				break;
			case R.id.image_qqlogin:
				LoginQQ();
				break;
			case R.id.image_wxlogin:
				// The WeChat API object is created once and reused. Authorization is only
				// requested if the WeChat app is installed, and the result is not handled here but
				// picked up later through TencentData in initView.
				if(mWeixinAPI==null){
					mWeixinAPI = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
				}
				if (!mWeixinAPI.isWXAppInstalled()) {
					showToastMsgShort("请先安装微信应用");
				} else {
					
					mWeixinAPI.registerApp("YOUR_WX_APP_ID");
					final SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					req.state = "wechat_sdk_login_test";
					mWeixinAPI.sendReq(req);
				}
				break;
			}
		}
	}
	
	//调用QQ登录接口
	public void LoginQQ(){
		mAppid = TencentId.APP_ID;
		mQQAuth = QQAuth.createInstance(mAppid, getApplicationContext());
		
		// Recreates the static mTencent on every QQ login tap; initOpenidAndToken and
		// BaseUiListener depend on it being set by this call.
		mTencent = Tencent.createInstance(mAppid, this);
		mTencent.login(this, "all", loginListener);
	}

    private String mAppid;

    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
            initOpenidAndToken(values);
            
        }
    };
    
    
    /**
     * Applies the token, expiry and openid to mTencent only when all three are non-empty. A
     * missing key throws and is silently ignored, leaving mTencent unchanged.
     */
    public static void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			}
		} catch (Exception e) {
		}
	}
    
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            // A null response or an empty JSON object counts as failure. Otherwise doComplete runs
            // first, so the token is set on mTencent before getQQToken is read below.
            if (null == response) {
            	showToastMsgShort("登录失败");
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
            	showToastMsgShort("登录失败");
                return;
            }
            doComplete(jsonResponse);
            try {
            	openidString=jsonResponse.getString("openid");
            	tv_v1.setText(openidString);
            	TencentData.setQqopenid(openidString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            QQToken qqToken = mTencent.getQQToken();
            UserInfo info = new UserInfo(getApplicationContext(), qqToken);
            info.getUserInfo(new IUiListener() {
                @Override
                public void onComplete(final Object response) {

					// The SDK callback posts the raw user info to mHandler as what 0. The avatar
					// download runs on a separate thread, and its result is posted as what 1, so
					// all view updates happen on the main thread.
					Log.e(TAG, "---------------111111");
					Message msg = new Message();
					msg.obj = response;
					msg.what = 0;
					mHandler.sendMessage(msg);
					
					Log.e(TAG, "-----111---" + response.toString());
					// 在后台线程中加载头像
					new Thread() {
						@Override
						public void run() {
							JSONObject json = (JSONObject) response;
							try {
								bitmap = Util.getbitmap(json
										.getString("figureurl_qq_2"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Posts even when the download failed, and then bitmap may be null or
							// hold an earlier value. The handler skips null bitmaps.
							Message msg = new Message();
							msg.obj = bitmap;
							msg.what = 1;
							mHandler.sendMessage(msg);
						}
					}.start();
				
				
                }

                @Override
                public void onError(UiError uiError) {
                }

                @Override
                public void onCancel() {
                }
            });
        }


        protected void doComplete(JSONObject values) {

        }
        

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
        }
    }
    
    Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// For what 0, the profile fields are copied only if "nickname" is present. If any of
			// the other three keys is missing, the copy stops partway. For what 1, the avatar is
			// shown only if userlogo has been set.
			if (msg.what == 0) {
				JSONObject response = (JSONObject) msg.obj;
				showToastMsgShort(response+"");
				if (response.has("nickname")) {
					try {
						tencentCode.setNickname(response.getString("nickname"));
						tencentCode.setCity(response.getString("city"));
						tencentCode.setFigureurl_2(response.getString("figureurl_2"));
						tencentCode.setProvince(response.getString("province"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}else if (msg.what == 1) {
				Bitmap bitmap = (Bitmap) msg.obj;
				if (bitmap != null && userlogo != null) {
					userlogo.setImageBitmap(bitmap);
				}
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "-->onActivityResult " + requestCode  + " resultCode=" + resultCode);
		// These two request codes are passed to the QQ SDK with loginListener, so the QQ login
		// result reaches BaseUiListener.
		if (requestCode == 11101 ||
			requestCode == 10102) {
			Tencent.onActivityResultData(requestCode,resultCode,data,loginListener);
		}
		// Returning from CodeRegisterActivity with result 4001 retries the WeChat login using the
		// openid saved in wxcodeData.
		if (requestCode == 4000
				&& resultCode == 4001) {
			wxstartLogin(wxcodeData.getOpenid());
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Unregisters before re-broadcasting "finish", so this receiver does not receive its
			// own broadcast while the broadcast can still reach other registered receivers.
			unregisterReceiver(this);
			// 已注销，onDestroy 中不再重复注销
			broadcastReceiver = null;

			Intent i = new Intent();
			i.setAction("finish");
			sendBroadcast(i);
			app.removeActivity(LoginActivity.this);
			((Activity) context).finish();
		}
	};
	
  

	// Alias
	private static final int MSG_SET_ALIAS = 1001;
	
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.v(TAG, logs);
				break;

			// On this code the alias is queued again through mHandlerAlias after 1000 * 60 = 60000
			// ms. Other failures are only logged.
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.v(TAG, logs);

				mHandlerAlias.sendMessageDelayed(mHandlerAlias.obtainMessage(
						MSG_SET_ALIAS, alias), 1000 * 60);
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.v(TAG, logs);
			}
		}

	};

	/**
	 * Runs on the main thread and turns each MSG_SET_ALIAS message, whose obj is the alias string,
	 * into a JPush setAliasAndTags call with no tags, reporting back to mAliasCallback.
	 */
	private final Handler mHandlerAlias = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;

			default:
			}
		}
	};
	
	
}
