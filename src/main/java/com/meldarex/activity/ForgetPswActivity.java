/*
 * Handles password recovery by phone. The user asks for an SMS verification code, waits through a
 * 60-second resend countdown, then submits phone, code and a new password. The code button checks
 * the phone, stamps the static lastSendMsgTime and calls startCountDown, which disables the
 * button, schedules countDownRunnable on mHandler and fires the GetMobileCode POST.
 * GetMobileCode's reply either leaves the countdown running or cancels it. The submit button runs
 * ckReg and then posts the reset request, whose reply goes to the activity's own onResponse.
 */
package com.meldarex.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.app.R;
import com.meldarex.util.Constant;
import com.meldarex.volley.HttpRequest;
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

@ContentView(R.layout.activity_forgetpsw)
@TargetApi(9)
public class ForgetPswActivity extends BaseActivity implements
		Response.Listener<JSONObject>, Response.ErrorListener {
	@ViewInject(R.id.edt_phone)
	private EditText edt_phone;
	@ViewInject(R.id.edt_code)
	private EditText edt_code;
	@ViewInject(R.id.tv_code)
	private TextView tv_code;
	@ViewInject(R.id.edt_password)
	private EditText edt_password;
	@ViewInject(R.id.edt_confirm_password)
	private EditText edt_confirm_password;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	/**
	 * Trimmed copies of the form fields, filled by ckReg and then read by the btn_login branch to
	 * build the reset request, so ckReg must run first.
	 */
	private String userphone;
	private String codestr;
	private String newpsw;
	private String confirm_password;
	private HttpRequest request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		// Binds the @ViewInject fields and the @OnClick handler; initView uses tv_title and
		// tv_code, so it must come after this call.
		ViewUtils.inject(this);
		initView();
	}
	private void initView() {
		tv_title.setText(getActivityName());
		tv_title.setTextColor(getResources().getColor(R.color.white));
		mHandler = new Handler();
		// lastSendMsgTime is static and outlives this activity, so reopening the screen within 60
		// seconds of a send (for example 20 s later) resumes the countdown at about 40.
		if ((System.currentTimeMillis() - lastSendMsgTime) < 60 * 1000) {
			startCountDown();
		} else {
			tv_code.setEnabled(true);
			tv_code.setPressed(true);
		}
	}
	/**
	 * Checks the form in a fixed order and stops at the first failure with one toast: phone
	 * present, at least 11 characters, matching validationPhone, code present, password present
	 * and at least 6 characters, confirmation present and equal to the password. Returns true only
	 * when every check passes.
	 */
	private boolean ckReg() {
		boolean flag = false;
		userphone = edt_phone.getText().toString().trim();
		codestr = edt_code.getText().toString().trim();
		newpsw = edt_password.getText().toString().trim();
		confirm_password = edt_confirm_password.getText().toString().trim();
		if (userphone == null || userphone.equals("")) {
			this.showToastMsgShort("请输入手机号");
		} else if (userphone.length() < 11) {
			this.showToastMsgShort("请输入11位手机号");
		}else if (!validationPhone(userphone)) {
			this.showToastMsgShort("手机号格式错误");
		} else if (codestr == null || codestr.equals("")) {
			this.showToastMsgShort("验证码不能为空");
		} else if (newpsw == null || newpsw.equals("")) {
			this.showToastMsgShort("密码不能为空");
		} else if (newpsw.length() < 6) {
			this.showToastMsgShort("密码不能小于6位");
		} else if (confirm_password == null || confirm_password.equals("")) {
			this.showToastMsgShort("确认密码不能为空");
		} else if (!newpsw.equals(confirm_password)) {
			this.showToastMsgShort("两次密码不相同");
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * Time in milliseconds of the last code request, or 0 after a reply with code 0 or a failed
	 * request; every instance of this screen shares one 60-second window.
	 */
	private static long lastSendMsgTime = 0;

	private void startCountDown() {
		tv_code.setEnabled(false);
		tv_code.setPressed(false);

		// The first tick runs after 10 ms, so the label switches to the countdown almost at once.
		mHandler.postDelayed(countDownRunnable, 10);
		// Sends the code request only when the phone field is not blank; resuming from initView on
		// an empty form starts the timer without a request.
		if (!"".equals(edt_phone.getText().toString().trim()))
			new GetMobileCode().request(edt_phone.getText().toString().trim());
	}
	/*** 验证手机格式 */
	public boolean validationPhone(String cellphone) {
		/* 正则 */
		Pattern p = Pattern.compile("(^1[34578]\\d{9}$)");
		// The pattern accepts exactly 11 digits: a 1, then 3, 4, 5, 7 or 8. For example
		// 13800000000 matches, while 12800000000 or any 12-digit string does not. An empty string
		// returns false without matching.
		boolean b;
		if (!cellphone.isEmpty()) {
			Matcher m = p.matcher(cellphone);
			b = m.matches();
		} else {
			b = false;
		}

		return b;
	}
	// Countdown hander
	private Handler mHandler;
	/* 设置60秒重发短信 */
	private Runnable countDownRunnable = new Runnable() {
		@Override
		public void run() {
			// Stops once the activity is finishing, which ends the reposting. The remaining time
			// is recomputed from the clock on each tick, so a late tick still shows the right
			// value: with lastSendMsgTime 12,300 ms ago, 12300 / 1000 is 12 and the label shows
			// 48.
			if (!isFinishing()) {
				long now = System.currentTimeMillis();
				int seconds = 60 - (int) ((now - lastSendMsgTime) / 1000);

				if (seconds > 0) {
					tv_code.setText(String.format("(%d)秒后可重新发送",
							seconds));
					mHandler.postDelayed(countDownRunnable, 1000);
				} else {
					// It's time to send sms again
					tv_code.setEnabled(true);
					tv_code.setPressed(true);
					tv_code.setText("重新发送");
				}
			}
		}
	};
	@Override
	public void onStop() {
		
		super.onStop();
	}
	class GetMobileCode implements Response.Listener<JSONObject>, Response.ErrorListener {
		public void request(String phoneStr) {
			request = new HttpRequest(Method.POST,
					Constant.InterfaceURL.PHONE_CHECKNUM_PASSWD, null, this, this,
					getParams(phoneStr), ForgetPswActivity.this);
			mRequestQueue.add(request);
		}
		private Map<String, String> getParams(String phoneStr) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("params['phone']", phoneStr);
			return map;
		}
		@Override
		public void onErrorResponse(VolleyError arg0) {
			mHandler.removeCallbacks(countDownRunnable);
			tv_code.setEnabled(true);
			tv_code.setPressed(true);
			lastSendMsgTime = 0;
			tv_code.setText("获取验证码");
		}
		@Override
		public void onResponse(JSONObject obj) {
			try {
				// A positive code keeps the countdown running. A negative code cancels it and
				// re-enables the button but keeps lastSendMsgTime, so reopening within the window
				// resumes the count. A code of 0 also cancels it, clears lastSendMsgTime to 0 and
				// restores the initial label.
				if (obj.getInt("code") > 0) {
					showToastMsgShort("验证码发送成功");
				} else if (obj.getInt("code") < 0) {
					showToastMsgShort(obj.getString("msg"));
					mHandler.removeCallbacks(countDownRunnable);
					tv_code.setEnabled(true);
					tv_code.setPressed(true);
					tv_code.setText("重新发送");
				} else {
					showToastMsgShort(obj.getString("msg"));
					mHandler.removeCallbacks(countDownRunnable);
					tv_code.setEnabled(true);
					tv_code.setPressed(true);
					lastSendMsgTime = 0;
					tv_code.setText("获取验证码");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showToastMsgShort("数据解析失败");
			}catch (Exception e) {
				e.printStackTrace();
				showToastMsgShort("获取数据失败");
			}
		}
	}
	@OnClick({ R.id.left_image, R.id.btn_login, R.id.tv_code })
	public void onClick(View view) {
		if (view != null) {
			switch (view.getId()) {
			case R.id.left_image:
				finish();
				break;
			case R.id.tv_code:
				// Uses the untrimmed text, unlike ckReg, so surrounding spaces count toward the
				// length and make the pattern fail.
				if (edt_phone.getText().toString() != null
						&& !"".equals(edt_phone.getText().toString())) {
					if (edt_phone.getText().toString().length() < 11) {
						this.showToastMsgShort("请输入正确手机号码");
					} else if (!validationPhone(edt_phone.getText().toString())) {
						this.showToastMsgShort("手机号码格式不正确");
					} else {
						// Stamped before startCountDown so that the first tick computes 60 seconds
						// left.
						lastSendMsgTime = System.currentTimeMillis();
						startCountDown();
					}
				} else {
					this.showToastMsgShort("请输入手机号码");
				}
				break;
			case R.id.btn_login:
				if (ckReg()) {
					// The loading view stays up until onResponse or onErrorResponse hides it.
					showLoadingView(null, null, false);
					Map<String, String> map=new HashMap<String, String>();
					map.put("params['phone']", userphone);
					map.put("params['passwd']", newpsw);
					map.put("params['checkNum']", codestr);
					request = new HttpRequest(Method.POST,
							Constant.InterfaceURL.PRESERPASSWD, null, this, this, map,
							this);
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
			// A positive code means the password was reset, so the screen closes; any other code
			// shows the server's msg text and keeps the form.
			if (code > 0) {
				showToastMsgShort("找回密码成功");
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
		// Hides the loading view without a toast, leaving the form filled in.
		hideLoadingView();
	}
	@Override
	protected Context getContext() {
		return this;
	}
	@Override
	protected String getActivityName() {
		return "找回密码";
	}
}
