/*
 * Lets the logged-in user set a new payment password using an SMS code. Tapping tv_code stamps the
 * static lastSendMsgTime and disables the button. It then starts a one-second countdown on
 * mHandler, and submit posts the user's phone to PHONE_CODE. The submit button validates the code
 * and password in ckReg, then posts them with the phone to UPDATEPAYPASSWD, and the reply arrives
 * in onResponse. Because lastSendMsgTime is static, it outlives the activity, so a screen reopened
 * within 60 seconds resumes the countdown in initView.
 */
package com.meldarex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.app.R;
import com.meldarex.util.Constant;
import com.meldarex.util.StringReplace;
import com.meldarex.volley.HttpRequest;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改支付密码
 * 
 */
@ContentView(R.layout.activity_updatepaypsw)
@SuppressLint("NewApi")
public class UpdatePayPswActivity extends BaseActivity implements View.OnClickListener, Response.ErrorListener, Response.Listener<JSONObject>{
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.edt_code)
	private EditText edt_code;
	@ViewInject(R.id.edt_newpsw)
	private EditText edt_newpsw;
	@ViewInject(R.id.tv_help_phone)
	private TextView tv_help_phone;
	@ViewInject(R.id.tv_phone)
	private TextView tv_phone;
	/**
	 * Filled by ckReg from the trimmed input fields; the submit branch of onClick reads them only
	 * after ckReg has returned true.
	 */
	private String payPasswd;
	private String codestr;
	@ViewInject(R.id.tv_code)
	private TextView tv_code;
	
	private Handler mHandler;
	/**
	 * Milliseconds of the last code request, shared by all instances; 0 means none, which the code
	 * == 0 reply or a failed request restores so that a reopened screen does not resume the
	 * countdown.
	 */
	private static long lastSendMsgTime = 0;
	private Runnable countDownRunnable = new Runnable() {
		@Override
		public void run() {
			// Stops rescheduling once the activity is finishing, which ends the loop.
			if (!isFinishing()) {
				long now = System.currentTimeMillis();
				// Whole seconds elapsed, truncated: a request 23.4 s ago gives 23, so 37 seconds
				// remain and the label shows (37); once 60 or more have passed, the button is
				// re-enabled instead.
				int remaining_time = (int)((now - lastSendMsgTime) / 1000);
				remaining_time = 60 - remaining_time;
				
				if (remaining_time > 0) {
					tv_code.setText(String.format("(%d)秒后可重新发送", remaining_time));
					mHandler.postDelayed(countDownRunnable, 1000);	// 每秒执行一次runnable. 
				} else {
					tv_code.setEnabled(true);
					tv_code.setPressed(true);
					tv_code.setText("重新发送");
				}
			}
		}
	};

	private HttpRequest request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initView();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		tv_title.setText(getActivityName());
		tv_title.setTextColor(getResources().getColor(R.color.white));
		edt_code.setHint(StringReplace.getStrReplace(app.getUser_2().getPhone().toString()));
		tv_help_phone.setText(Html.fromHtml("未收到验证码?\n拨打"+"<font color=red>"+getString(R.string.phone_kf)+"</font>"+"快速获取"));
		findViewById(R.id.tv_code).setOnClickListener(this);
		findViewById(R.id.bt_submit).setOnClickListener(this);		//提交
		findViewById(R.id.tv_help_phone).setOnClickListener(this);
		
		// mHandler must exist before startCountDown posts to it; a send within the last 60 seconds
		// restarts the countdown without requesting a new code.
		mHandler = new Handler();
		long currentTime = System.currentTimeMillis();
		if (currentTime - lastSendMsgTime < 60*1000 ) {
			startCountDown();
		} else {
			tv_code.setEnabled(true);
			tv_code.setPressed(true);
		}
	}

	/**
	 * 检查注册条件
	 */
	private boolean ckReg() {
		// The verification code is checked before the password, so when both are empty only the
		// code message appears.
		codestr = edt_code.getText().toString().trim();
		payPasswd = edt_newpsw.getText().toString().trim();
		if (codestr == null || codestr.equals("")) {
			showToastMsgShort("验证码不能为空");
			return false;
		} else if (payPasswd == null || payPasswd.equals("")) {
			showToastMsgShort("支付密码不能为空");
			return false;
		}
		return true;
	}
	
	private void startCountDown() {
		tv_code.setEnabled(false);
		tv_code.setPressed(false);
		mHandler.postDelayed(countDownRunnable, 10);	// 10毫秒后执行runnable. 
	}
	
	private void submit(String mobile){
		Map<String, String> params = new HashMap<String, String>();
		params.put("params['phone']", mobile);
		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					int code = response.getInt("code");
					// A positive code shows tv_phone with the masked number appended to its
					// original text, so it is never repeated; a negative code stops the
					// countdown but keeps lastSendMsgTime; zero also clears it.
					if (code > 0) {
						tv_phone.setVisibility(View.VISIBLE);
						if (tv_phone.getTag() == null) {
							tv_phone.setTag(tv_phone.getText().toString());
						}
						tv_phone.setText(tv_phone.getTag()+" "+StringReplace.getStrReplace(app.getUser_2().getPhone().toString()));
						edt_code.setHint("请输入验证码");
					}else if(code < 0 ){
						showToastMsgShort(response.getString("msg"));
						mHandler.removeCallbacks(countDownRunnable);
						tv_code.setEnabled(true);
						tv_code.setPressed(true);
						tv_code.setText("重新发送");
					}else {
						showToastMsgShort(response.getString("msg"));
						mHandler.removeCallbacks(countDownRunnable);
						lastSendMsgTime = 0;
						tv_code.setEnabled(true);
						tv_code.setPressed(true);
						tv_code.setText("获取验证码");
					}
				}catch (JSONException e) {
					e.printStackTrace();
					showToastMsgShort("数据解析失败");
				} catch (Exception e) {
					e.printStackTrace();
					showToastMsgShort("获取数据失败");
				}
			}
		};
		// A failed send hides the loading view and stops the countdown so a code can be requested
		// again.
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoadingView();
				mHandler.removeCallbacks(countDownRunnable);
				lastSendMsgTime = 0;
				tv_code.setEnabled(true);
				tv_code.setPressed(true);
				tv_code.setText("获取验证码");
			}
		};
		request = new HttpRequest(Request.Method.POST, Constant.InterfaceURL.PHONE_CODE, null, responseListener, errorListener, params, this);
		mRequestQueue.add(request);
	}
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * 设置Context
	 */
	protected Context getContext() {
		return this;
	}

	/**
	 * 设置ActivityName
	 */
	protected String getActivityName() {
		return "修改支付密码";
	}

	@OnClick({R.id.left_image,R.id.tv_code,R.id.bt_submit})
	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.left_image:
				finish();
				break;
			case R.id.tv_code:
				// Stamped before startCountDown so that the first tick computes about 60 seconds
				// remaining.
				lastSendMsgTime = System.currentTimeMillis();
				startCountDown();
				// A code is requested here unless the stored phone is empty.
				if (!"".equals(app.getUser_2().getPhone())) {
					submit(app.getUser_2().getPhone());
				}
				break;
			case R.id.bt_submit://提交	
				if (ckReg()) {
					showLoadingView(null, null, false);
					Map<String, String> params = new HashMap<String, String>();
					params.put("params['phone']", app.getUser_2().getPhone());
					params.put("params['payPasswd']", payPasswd);
					params.put("params['checkNum']", codestr);
					// This request uses the activity's own onResponse and onErrorResponse, unlike
					// the code request in submit.
					request = new HttpRequest(Request.Method.POST,
							Constant.InterfaceURL.UPDATEPAYPASSWD, null, this, this,
							params, this);
					mRequestQueue.add(request);
				}
				break;
			}
		}

	}
	
	@Override
	public void onResponse(JSONObject response) {
		hideLoadingView();
		try {
			int code = response.getInt("code");
			// Any positive code counts as success and closes the screen; otherwise the server's
			// msg is shown and the inputs stay for another try.
			if (code > 0) {
				showToastMsgShort("修改成功");
				finish();
			} else {
				showToastMsgShort(response.getString("msg"));
			}
		} catch (JSONException e) {
			showToastMsgShort("数据解析失败");
		} catch (Exception e) {
			showToastMsgShort("404服务器链接失败");
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Only clears the loading view; no message is shown for a network failure.
		hideLoadingView();
	}
}
