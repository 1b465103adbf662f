/*
 * Lets the user change the withdrawal Alipay account after confirming an SMS code sent to their
 * stored phone. Tapping tv_code records the send time in the static lastSendMsgTime. It then calls
 * startCountDown, which disables the button, starts a one-second countdown loop on mHandler, and
 * posts the code request through submit. Because the timestamp is static, a new instance opened
 * within 60 s resumes the countdown in initView. bt_submit validates the fields with ckReg and
 * posts phone, code, account, real name and user id; onResponse finishes with result 1001 on
 * success.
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
 * @Description {修改提现支付宝账号}
 */
@ContentView(R.layout.activity_updatepayname)
@SuppressLint("NewApi")
public class UpdatePayNameActivity extends BaseActivity implements
		View.OnClickListener, Response.ErrorListener, Response.Listener<JSONObject> {

	/**
	 * Static, so it outlives any one instance of this activity within the process. The value 0
	 * means no countdown is pending.
	 */
	private static long lastSendMsgTime = 0;
	@ViewInject(R.id.tv_code)
	private TextView tv_code;
	@ViewInject(R.id.edt_code)
	private EditText edt_code;

	private Handler mHandler;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.edt_payaccount)
	private EditText edt_payaccount;
	@ViewInject(R.id.edt_realname)
	private EditText edt_realname;
	// 检查输入的内容是否为空
	private String codestr, payaccount, realName;

	@ViewInject(R.id.tv_phone)
	private TextView tv_phone;
	@ViewInject(R.id.tv_help_phone)
	private TextView tv_help_phone;

	// 数据请求
	private HttpRequest request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {

		tv_title.setText(getActivityName());
		tv_title.setTextColor(getResources().getColor(R.color.white));
		// The hint shows the masked phone until a code request succeeds, which replaces it with an
		// input prompt.
		edt_code.setHint(StringReplace.getStrReplace(app.getUser_2().getPhone().toString()));
		tv_help_phone.setText(Html.fromHtml("未收到验证码?" + "\n" + "拨打<font color=red>"
				+ this.getString(R.string.phone_kf) + "</font>快速获取"));
		findViewById(R.id.tv_code).setOnClickListener(UpdatePayNameActivity.this);
		findViewById(R.id.bt_submit).setOnClickListener(
				UpdatePayNameActivity.this);
		findViewById(R.id.tv_help_phone).setOnClickListener(
				UpdatePayNameActivity.this);
		// The handler must exist before the countdown is posted to it.
		mHandler = new Handler();
		// 已发送过短信
		if (System.currentTimeMillis() - lastSendMsgTime < 60000) {
			tv_code.setEnabled(false);
			tv_code.setPressed(false);
			mHandler.postDelayed(countDownRunnable, 10);
		} else {
			tv_code.setEnabled(true);
			tv_code.setPressed(true);
		}
	}

	/**
	 * Checks the code, then the real name, then the account. The first empty one shows a toast and
	 * returns false. The trimmed values stay in the fields for the bt_submit branch to send.
	 */
	private boolean ckReg() {
		boolean flag = false;
		codestr = edt_code.getText().toString().trim();
		payaccount = edt_payaccount.getText().toString().trim();
		realName = edt_realname.getText().toString().trim();
		if (codestr == null || codestr.equals("")) {
			showToastMsgShort("验证码不能为空");
		} else if (realName == null || realName.equals("")) {
			showToastMsgShort("真实姓名不能为空");
		} else if (payaccount == null || payaccount.equals("")) {
			showToastMsgShort("支付账号不能为空");
		} else {
			flag = true;
		}
		return flag;
	}

	private Runnable countDownRunnable = new Runnable() {
		@Override
		public void run() {
			// Stops reposting once the activity is finishing, so the loop ends with the screen.
			if (!isFinishing()) {
				long now = System.currentTimeMillis();
				// Example: 15,400 ms after the send, integer division gives 15, so 45 is shown. At
				// 60,000 ms or more the result is 0 or less and the button is re-enabled.
				int remaining_time = 60 - (int) ((now - lastSendMsgTime) / 1000);
				if (remaining_time > 0) {
					tv_code.setText(String.format("(%d)秒后可重新发送",
							remaining_time));
					// Reposts itself every second until the time runs out or a failed request
					// removes it.
					mHandler.postDelayed(countDownRunnable, 1000);
				} else {
					tv_code.setEnabled(true);
					tv_code.setPressed(true);
					tv_code.setText("重新发送");
				}
			}
		}
	};

	// 开始倒计时
	private void startCountDown() {
		tv_code.setEnabled(false);
		tv_code.setPressed(false);
		// The first tick comes after 10 ms, so the label changes almost at once. At that point the
		// elapsed time rounds to 0 and 60 is shown.
		mHandler.postDelayed(countDownRunnable, 10);
		// The code request is sent only when the stored phone is non-empty; the countdown runs
		// either way.
		if (!"".equals(app.getUser_2().getPhone())) {
			submit(app.getUser_2().getPhone());
		}
	}

	/**
	 * Posts the phone to the SMS-code endpoint. The result goes to the inner listener, and network
	 * errors go to the inner error listener, which stops the countdown.
	 */
	private void submit(String mobile) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("params['phone']", mobile);
		request = new HttpRequest(Request.Method.POST, Constant.InterfaceURL.PHONE_CODE,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// There are three outcomes. A positive code reveals tv_phone and
							// appends the masked phone to its original text. A negative code stops
							// the countdown but keeps the timestamp. Zero also stops it and resets
							// the timestamp.
							if (response.getInt("code") > 0) {
								tv_phone
										.setVisibility(android.view.View.VISIBLE);
								// 替换hint
								edt_code.setHint("请输入验证码");
								if (tv_phone.getTag() == null) {
									tv_phone.setTag(tv_phone.getText().toString());
								}
								tv_phone.setText(tv_phone.getTag()
										+ " "
										+ StringReplace.getStrReplace(app.getUser_2()
												.getPhone().toString()));
							} else if (response.getInt("code") < 0) { // 短信发送出错返回错误
								// 显示数据获取错误
								showToastMsgShort(response.getString("msg"));
								mHandler.removeCallbacks(countDownRunnable);
								tv_code.setEnabled(true);
								tv_code.setPressed(true);
								tv_code.setText("重新发送");
							} else {
								// 显示数据获取错误
								showToastMsgShort(response.getString("msg"));
								mHandler.removeCallbacks(countDownRunnable);
								// Resetting to 0 means a reopened screen will not resume the
								// countdown, unlike the negative-code branch, which keeps the
								// timestamp.
								lastSendMsgTime = 0;
								tv_code.setEnabled(true);
								tv_code.setPressed(true);
								tv_code.setText("获取验证码");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showToastMsgShort("数据解析失败");
						} catch (Exception e) {
							e.printStackTrace();
							// 显示数据获取错误
							showToastMsgShort("获取数据失败");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoadingView();
						mHandler.removeCallbacks(countDownRunnable);
						lastSendMsgTime = 0;
						tv_code.setEnabled(true);
						tv_code.setPressed(true);
						tv_code.setText("获取验证码");
					}
				}, params, this);
		// 执行网络请求
		mRequestQueue.add(request);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected Context getContext() {

		return UpdatePayNameActivity.this;
	}

	@Override
	protected String getActivityName() {
		return "提现支付宝账号";
	}

	@OnClick({ R.id.tv_code, R.id.bt_submit,
			R.id.left_image })
	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			// 监听获取验证码
			case R.id.tv_code:
				// The timestamp must be set before startCountDown, because the countdown loop
				// measures the elapsed time from it.
				lastSendMsgTime = System.currentTimeMillis();
				startCountDown();
				break;
			// 提交修改
			case R.id.bt_submit:
				if (ckReg()) {
					showLoadingView(null, null, false);
					Map<String, String> params = new HashMap<String, String>();
					// The phone and user id come from the logged-in user; the other three values
					// were captured by ckReg just before.
					params.put("params['phone']", app.getUser_2().getPhone());
					params.put("params['checkNum']", codestr);
					params.put("params['alipayaccount']", payaccount);
					params.put("params['realName']", realName);
					params.put("params['userId']", app.getUser_2().getId());

					request = new HttpRequest(Request.Method.POST,
							Constant.InterfaceURL.UPDATEPAYNAME, null,
											UpdatePayNameActivity.this, UpdatePayNameActivity.this, params,
								this);
					mRequestQueue.add(request);
				}
				break;
			case R.id.left_image:
				finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onResponse(JSONObject response) {
		hideLoadingView();
		int code;
		try {
			code = response.getInt("code");
			if (code > 0) {
				showToastMsgShort("修改成功");
				// Returns result code 1001 with the launching intent before closing.
				setResult(1001, getIntent());
				finish();
			} else {
				showToastMsgShort(response.getString("msg"));
			}
		} catch (JSONException e) {
			showToastMsgShort("数据解析失败");
		} catch (Exception e) {
			// Any other failure, such as a null response, shows this message instead of the
			// parse-error one.
			showToastMsgShort("404服务器链接失败");
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Handles network failure for the submit request; it only hides the spinner and shows no
		// message.
		hideLoadingView();
	}

}
