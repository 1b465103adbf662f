/*
 * Lets a signed-in user set a new password with an SMS code. Tapping the code button stamps
 * lastSendMsgTime, runs a one-second countdown on mHandler and posts a code request through
 * GetMobileCode. Submitting checks the three fields in ckReg, then posts the phone, new password
 * and code. The countdown start time is static, so a new instance opened within 60 seconds resumes
 * the countdown in initView. A successful change logs the user out and returns to the main
 * screen's index tab.
 */
package com.meldarex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.app.MainActivity;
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
 * 修改密码
 * 
 */
@SuppressLint("NewApi")
@ContentView(R.layout.activity_updatepsw)
public class UpdatePswActivity extends BaseActivity implements View.OnClickListener,Response.ErrorListener,Response.Listener<JSONObject>{
	
	
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.edt_newpsws)
	private EditText edt_newpsws;
	@ViewInject(R.id.edt_code)
	private EditText edt_code;
	@ViewInject(R.id.tv_code)
	private TextView tv_code;
	@ViewInject(R.id.tv_phone)
	private TextView tv_phone;
	@ViewInject(R.id.edt_newpsw)
	private EditText edt_newpsw;
	@ViewInject(R.id.tv_help_phone)
	private TextView tv_help_phone;
	
	private Handler mHandler;
	/**
	 * Static, so it outlives this instance. Zero means no countdown is pending;
	 * GetMobileCode resets it to 0 on code 0 or a failed request so that initView does not restart the
	 * countdown.
	 */
	private static long lastSendMsgTime = 0l; // 上次点击发送验证码按钮的时间
	private HttpRequest request;
	/**
	 * codestr, newpsw and newpsws are filled by ckReg and read by the submit branch of onClick, so
	 * ckReg must run before the request is built.
	 */
	private String codestr;
	private String newpsw;
	private String newpsws;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		tv_title.setText(getActivityName());
		tv_title.setTextColor(getResources().getColor(R.color.white));
		// The masked phone number is shown as the hint until a successful code request replaces it
		// with an input prompt.
		edt_code.setHint(StringReplace.getStrReplace(app.getUser_2().getPhone().toString()));
		tv_help_phone.setText(Html.fromHtml("未收到验证码?\n拨打<font color=red>" + getString(R.string.phone_kf) + "</font>快速获取"));
		findViewById(R.id.tv_code).setOnClickListener(this);
		findViewById(R.id.bt_submit).setOnClickListener(this);
		findViewById(R.id.tv_help_phone).setOnClickListener(this);
		mHandler = new Handler();
		// Example: 20 s after the last send the countdown resumes with 40 s left. No new code
		// request is posted from here.
		if (System.currentTimeMillis() - lastSendMsgTime < 60*1000) { 
			tv_code.setEnabled(false);
			tv_code.setPressed(false);
			mHandler.postDelayed(countDownRunnable, 10L);
		} else {
			tv_code.setEnabled(true);
			tv_code.setPressed(true);
		}
	}
	/**
	 * 获取验证码倒计时
	 */
	private Runnable countDownRunnable = new Runnable() {
		@Override
		public void run() {
			if (!UpdatePswActivity.this.isFinishing()) {
				long now = System.currentTimeMillis();
				// Integer division floors the elapsed seconds. 12.5 s after sending gives 60 - 12
				// = 48. At 0 or below the loop ends and the button is restored.
				int remaining_time = 60 - (int) ((now - lastSendMsgTime) / 1000L);
				if (remaining_time > 0) {
					tv_code.setText(String.format("(%d)秒后可重新发送", remaining_time));
					// Reposts itself every second. The isFinishing check ends the chain once the
					// activity is closing, so no views are touched after that.
					mHandler.postDelayed(countDownRunnable, 1000L);
				} else {
					tv_code.setEnabled(true);
					tv_code.setPressed(true);
					tv_code.setText("重新发送");
				}
			}
		}
	};

	
	/**
	 * Checks the code, then the password, then the repeat, and toasts only the first failure.
	 * Returns true only when all three are non-empty after trimming and both passwords match.
	 */
	private boolean ckReg(){
		newpsws = edt_newpsws.getText().toString().trim();
		codestr = edt_code.getText().toString().trim();
		newpsw = edt_newpsw.getText().toString().trim();
		if(codestr==null||codestr.equals("")){
			showToastMsgShort("验证码不能为空");
		}else if(newpsw==null||newpsw.equals("")){
			showToastMsgShort("密码不能为空");
		}else if(newpsws==null||newpsws.equals("")){
			showToastMsgShort("重复密码不能为空");
		}else if(!newpsws.equals(newpsw)){
			showToastMsgShort("2次密码不相同");
		}else{
			return true;
		}
		return false;
	}
	
	private void startCountDown() {
		tv_code.setEnabled(false);
		tv_code.setPressed(false);
		// The first tick runs after 10 ms, so the label switches to the countdown almost at once.
		mHandler.postDelayed(countDownRunnable, 10L);
		// The code request is skipped when the stored phone is an empty string. The countdown
		// still runs.
		if(!"".equals(app.getUser_2().getPhone())){
			new GetMobileCode().request(app.getUser_2().getPhone());
		}
	}
	
	/**
	 * 获取手机验证码
	 */
	class GetMobileCode implements Response.Listener<JSONObject>, Response.ErrorListener {
		public void request(String mobile) {
			request = new HttpRequest(Method.POST, Constant.InterfaceURL.PHONE_CHECKNUM_PASSWD, null, this, this,
			    getParams(mobile), UpdatePswActivity.this);
			
			mRequestQueue.add(request);
		}

		private Map<String, String> getParams(String mobile) {
			Map<String, String> params = new HashMap<String, String>();
			// Keys use the server's params['...'] form. A null user id is sent as an empty string.
			params.put("params['phone']", mobile);
			params.put("params['userId']", app.getUser_2().getId() == null ? "" : app.getUser_2().getId());
			params.put("params['platform']", "Android");
			return params;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			mHandler.removeCallbacks(countDownRunnable);
			lastSendMsgTime = 0;
			tv_code.setEnabled(true);
			tv_code.setPressed(true);
			tv_code.setText("获取验证码");
		}

		@Override
		public void onResponse(JSONObject response) {
			try {
				// If code > 0, the code was sent and the masked phone is revealed. If code < 0,
				// the countdown stops but lastSendMsgTime is kept. If code == 0, lastSendMsgTime
				// is also cleared, so a reopened screen shows no countdown.
				if (response.getInt("code") > 0) {
					tv_phone.setVisibility(View.VISIBLE);
					edt_code.setHint("请输入验证码");
					if (tv_phone.getTag() == null) {
						tv_phone.setTag(tv_phone.getText().toString());
					}
					tv_phone.setText(tv_phone.getTag() + " " + StringReplace.getStrReplace(app.getUser_2().getPhone().toString()));
				} else if(response.getInt("code") < 0) {
					showToastMsgShort(response.getString("msg"));
					mHandler.removeCallbacks(countDownRunnable);
					tv_code.setEnabled(true);
					tv_code.setPressed(true);
					tv_code.setText("重新发送");
				} else {
					showToastMsgShort(response.getString("msg"));
					mHandler.removeCallbacks(countDownRunnable);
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
				showToastMsgShort("获取数据失败");
			}
		}
	}

	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected String getActivityName() {
		return "修改密码";
	}

	@OnClick({R.id.left_image,R.id.bt_submit,R.id.tv_code})
	public void onClick(View v) {
	
		if (null == v)
			return;
		
		switch (v.getId()) {
		
			case R.id.tv_code://发送验证码
				// The time is stamped before startCountDown so the runnable measures from this
				// tap.
				lastSendMsgTime = System.currentTimeMillis();
				startCountDown();
				break;
			case R.id.left_image:
				finish();
				break;
			case R.id.bt_submit:
				// ckReg also fills codestr and newpsw, which the parameters below read.
				if(ckReg()){
					showLoadingView(null,null,false);
					Map<String, String> params= new HashMap<String, String>();
					params.put("params['phone']",app.getUser_2().getPhone());
					params.put("params['passwd']",newpsw);
					params.put("params['checkNum']",codestr);
					request = new HttpRequest(Method.POST, Constant.InterfaceURL.PRESERPASSWD, null, this, this, params,this);
					mRequestQueue.add(request);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		hideLoadingView();
	}

	@Override
	public void onResponse(JSONObject response) {
		Intent intent;
		hideLoadingView();
		try {
			int code = response.getInt("code");
			if(code>0){
				showToastMsgShort("修改成功");
				
				// app.logout runs before navigation, whichever path is taken below.
				app.logout();
				intent = new Intent();
				// With more than one tracked activity, calls app.removeTopActivity(1) and switches
				// the first one, cast to MainActivity, to the index tab. If that throws, or this
				// is the only activity, it starts MainActivity and removes and finishes this
				// screen instead.
				if(app.activities.size()>1){
					try {
						app.removeTopActivity(1);
						((MainActivity)app.activities.get(0)).showInterface(R.id.tab_index);
					} catch (Exception e) {
						intent.setClass(this,MainActivity.class);
						startActivity(intent);
						app.removeActivity(this);
						finish();
					}
				}else{
					intent.setClass(this,MainActivity.class);
					startActivity(intent);
					app.removeActivity(this);
					finish();
				}
			}else{
				showToastMsgShort(response.getString("msg"));
			}
		}  catch(JSONException e){
			showToastMsgShort("数据解析失败");
		} catch (Exception e) {
			// Any non-JSON failure, such as a ClassCastException or a null value, lands here.
			showToastMsgShort("404服务器链接失败");
		}
	}

}
