/*
 * Binds a phone number and password to the user id passed in the intent. Tapping tv_code validates
 * the phone, stamps the static lastSendMsgTime, starts a 60-second countdown on the button and
 * asks for an SMS code through GetMobileCode. Tapping btn_login runs ckReg and sends the fields
 * through RegisterSubmit. Because lastSendMsgTime is static, reopening the screen within 60
 * seconds resumes the countdown. A successful submit stores the phone and password on the app user
 * and returns result 2001. A -21 reply opens a dialog whose clicks come back through onCk.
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.app.R;
import com.meldarex.interfaces.AdapterInterface;
import com.meldarex.model.User;
import com.meldarex.model.WxCode;
import com.meldarex.util.Constant;
import com.meldarex.volley.HttpRequest;
import com.meldarex.widget.ShowDialog;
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

@SuppressLint("NewApi")
@ContentView(R.layout.activity_phoneregister)
public class PhoneRegisterActivity extends BaseActivity implements  AdapterInterface{
	@ViewInject(R.id.edt_phone)
	private EditText edt_phone;//手机号
	@ViewInject(R.id.edt_password)
	private EditText edt_password;//密码
	@ViewInject(R.id.edt_confirm_password)
	private EditText edt_confirm_password;//确认密码
	@ViewInject(R.id.edt_code)
	private EditText edt_code;//验证码
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_code)
	private TextView tv_code;
	/**
	 * Filled by ckReg just before a submit and reused by RegisterSubmit on success to update the
	 * user and the result intent.
	 */
	private String userphone,password,confirm_password,code,checkNum,userid;
	private HttpRequest request;
	private HttpRequest request_login;
	private ShowDialog showDialog;
	public WxCode wxcodeData;
	private boolean loginbl=true;
    /**
     * Shared by every instance of this screen. A value of 0 means no code is pending, so no
     * countdown resumes.
     */
    private static long lastSendMsgTime = 0;
    private Handler mHandler;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		wxcodeData=new WxCode();
		tv_title.setText(getActivityName());
		tv_title.setTextColor(getResources().getColor(R.color.white));
		// An absent or empty extra becomes an empty string, which is still sent as userId on
		// submit.
		userid=getIntent().getStringExtra("userid")!=null&&!getIntent().getStringExtra("userid").toString().equals("")?getIntent().getStringExtra("userid").toString():"";
		tv_title.setTextColor(getResources().getColor(R.color.white));
    	mHandler = new Handler();
    	// Resumes the countdown if a code was requested less than 60 s ago, even from an earlier
    	// instance of this screen.
    	if (System.currentTimeMillis() - lastSendMsgTime < 60000) {
    		startCountDown();
    	} else {
			tv_code.setEnabled(true);
			tv_code.setPressed(true);
		}
	}
	
	/**
	 * Runs the checks in order and shows a toast for the first failure only. It returns true only
	 * when the phone, code and both passwords all pass and the two passwords match.
	 */
	private boolean ckReg(){
		boolean bl=false;
		userphone=edt_phone.getText().toString().trim();
		code=edt_code.getText().toString().trim();
		password=edt_password.getText().toString().trim();
		confirm_password=edt_confirm_password.getText().toString().trim();
		if (userphone==null||userphone.equals("")) {
			showToastMsgShort("请输入手机号");
		}else if(userphone.length()<11){
			showToastMsgShort("请输入11位手机号");
		}else if(!validationPhone(userphone)){
			showToastMsgShort("手机号格式错误");
		}else if(code==null||code.equals("")){
			showToastMsgShort("验证码不能为空");
		}
		
		
		else if(password==null||password.equals("")){
			showToastMsgShort("密码不能为空");
		}else if(password.length()<6){
			showToastMsgShort("密码不能小于6位");
		}else if(confirm_password==null||confirm_password.equals("")){
			showToastMsgShort("确认密码不能为空");
		}else if(confirm_password.length()<6){
			showToastMsgShort("确认密码不能小于6位");
		}else if (!password.equals(confirm_password)) {
			showToastMsgShort("两次密码不能不相同");
		}else{
			bl=true;
		}
		return bl;
	}
	
	public void onReg(){
		if (ckReg()) {
			// The entered code fills RegisterSubmit's checkNum parameter. Only phone, passwd,
			// checkNum and userid end up in the request parameters.
			new RegisterSubmit().request(userphone,password,code,checkNum);
		}
	}
	
	private void startCountDown() {
        tv_code.setEnabled(false);
        tv_code.setPressed(false);
        // The first tick runs after 10 ms so the label changes almost at once. Each tick then
        // reschedules itself every second.
        mHandler.postDelayed(countDownRunnable, 10);
        // The code is requested only when the phone field holds text. When the countdown resumes
        // on a fresh screen the field is empty, so no new code is sent.
        if (!"".equals(edt_phone.getText().toString().trim())) {
        	new GetMobileCode().request(edt_phone.getText().toString().trim());
        }
    }
	
	private Runnable countDownRunnable = new Runnable() {
		@Override
		public void run() {
			// Stops the tick loop once the activity is finishing, so it does not keep updating a
			// closing screen.
			if (isFinishing())
				return;
			long now = System.currentTimeMillis();
			// For example, a code sent 15.4 s ago gives 60 - 15 = 45 and shows "(45)秒后可重新发送". Once
			// the result reaches 0 or less, the button is re-enabled as "重新发送".
			int remaining_time = 60 - (int) ((now - lastSendMsgTime) / 1000);
			if (remaining_time > 0) {
				tv_code.setText(String.format("(%d)秒后可重新发送",
						remaining_time));
				mHandler.postDelayed(countDownRunnable, 1000);
			} else {
				tv_code.setEnabled(true);
				tv_code.setPressed(true);
				tv_code.setText("重新发送");
			}
		}

	};
	/**
	 * 验证手机号码
	 */
	  public boolean validationPhone(String str){
	        // Matches exactly 11 digits starting with 1 followed by 3, 4, 5, 7 or 8. So
	        // 13812345678 passes and 16812345678 fails.
	        Pattern p = Pattern.compile("(^1[34578]\\d{9}$)");
	        boolean flag;
	        if(!str.isEmpty()) {
	            Matcher m = p.matcher(str);
	            flag = m.matches();
	        }else{
	        	flag = false;
	        }
	        return flag;
	 }
	  Response.ErrorListener errorListener =new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			hideLoadingView();
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops mRequestQueue when the screen is destroyed, so queued requests are no longer
		// dispatched.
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
		return "完善资料";
	}
	
	@OnClick({R.id.left_image,R.id.tv_code,R.id.btn_login})
	public void onClick(View v) {
		if (v!=null) {
			switch (v.getId()) {
			case R.id.btn_login:
				onReg();
				break;
			case R.id.left_image:
				finish();
				break;
			case R.id.tv_code://获取验证码
				if (edt_phone.getText().toString()==null||"".equals(edt_phone.getText().toString())) {
					showToastMsgShort("请输入手机号码");
				}else if (edt_phone.getText().toString().length()<11) {
					showToastMsgShort("请输入正确手机号码");
					return;
				}else if (!validationPhone(edt_phone.getText().toString())) {
					showToastMsgShort("手机号码格式不正确");
					return;
				}else {
					// Stamped before startCountDown so the first tick computes the full 60
					// seconds.
					lastSendMsgTime = System.currentTimeMillis();
		        	startCountDown();
				}
				
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 获取手机验证码
	 *
	 */
	class GetMobileCode implements Response.Listener<JSONObject>,Response.ErrorListener{

		@Override
		public void onErrorResponse(VolleyError error) {
			hideLoadingView();
			mHandler.removeCallbacks(countDownRunnable);
			tv_code.setEnabled(true);
			tv_code.setPressed(true);
			lastSendMsgTime=0;
			tv_code.setText("获取验证码");
		}

		@Override
		public void onResponse(final JSONObject response) {
			hideLoadingView();
			try {
				// A positive code confirms the send. A negative code cancels the countdown and
				// turns the button gray but keeps lastSendMsgTime, so reopening within 60 s still
				// resumes the countdown. Zero also resets lastSendMsgTime so nothing resumes.
				if (response.getInt("code") > 0) {
					showToastMsgShort("验证码已发送");
				}else if (response.getInt("code") < 0) {
					showToastMsgShort(response.getString("msg"));
					mHandler.removeCallbacks(countDownRunnable);
					tv_code.setEnabled(true);
					tv_code.setPressed(true);
					tv_code.setBackgroundResource(R.color.gray);
	        		tv_code.setText("重新发送");
				} else {
					showToastMsgShort(response.getString("msg"));
					mHandler.removeCallbacks(countDownRunnable);
					tv_code.setEnabled(true);
					tv_code.setPressed(true);
					lastSendMsgTime=0;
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

		/**
		 * No loading view is shown for this request, so the hideLoadingView calls in its callbacks
		 * have nothing of their own to close.
		 */
		public void request(String mobile) {
			// request_login is shared with RegisterSubmit and always holds the latest request of
			// either kind.
			request_login = new HttpRequest(Request.Method.POST,Constant.InterfaceURL.PHONE_CHECKNUM, null, this, this, getParams(mobile),PhoneRegisterActivity.this);
			mRequestQueue.add(request_login);

		}
		private Map<String, String> getParams(String phone) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("params['phone']", phone);
			return params;
		}

	}
	
	/**
	 * 用户提交
	 * 
	 */
	class RegisterSubmit implements Response.Listener<JSONObject>, Response.ErrorListener {

		public void request(String phone,String passwd,String checkNum,String typeCode) {
			showLoadingView(null,null,false);
			request_login = new HttpRequest(Request.Method.POST, Constant.InterfaceURL.UPDATEPHONE,null, this, this, getParams(phone,passwd,checkNum,typeCode), PhoneRegisterActivity.this);
			mRequestQueue.add(request_login);
		}

		private Map<String, String> getParams(String phone,String passwd,String checkNum,String typeCode) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("params['phone']", phone);
			params.put("params['passwd']", passwd);
			params.put("params['checkNum']", checkNum);
			params.put("params['userId']", userid);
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
				// On success the app user is updated and the phone is returned in the intent under
				// "userphone" with result code 2001 before the screen closes.
				if (response.getInt("code") > 0) {
					showToastMsgShort("注册成功!");
					User user=app.getUser_2();
					user.setPhone(userphone);
					user.setPasswd(password);
					app.setUser(user);
					Intent intent=new Intent();
					intent.putExtra("userphone", userphone);
					setResult(2001, intent);
					finish();
				} else if (response.getInt("code") == -21) {
					showDialog = new ShowDialog(PhoneRegisterActivity.this,PhoneRegisterActivity.this, R.id.ly_phonebinding);
					showDialog.show();
					showDialog.setInitdate("手机号码已经被注册\n是否合并账户");
				}else {
					tv_code.setPressed(true);
					showToastMsgShort(response.getString("msg"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
				showToastMsgShort("数据解析失败");
			}

		}

	}

	@Override
	public void onCk(int id, int vid) {
		switch (id) {
		case R.id.dialog_out:
			showDialog.dismiss();
			break;
		default:
			break;
		}
		
	}
}
