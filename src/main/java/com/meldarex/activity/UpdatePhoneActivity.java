/*
 * Changes the account's phone number in two stages tracked by codephone. While codephone is true,
 * tv_code sends a code to the stored number through PHONE_CODE, and submit verifies it against
 * PHONE_OLDCHECKNUM. A positive reply clears the form and sets codephone to false. In the second
 * stage the code goes to the number typed in edt_phone through PHONE_CHECKNUM, and submit posts
 * that number and code to UPDATEPHONE. After that the app's user gets the new phone, an EventBus
 * string is posted and the screen closes. Replies to code sends go to the inner GetMobileCode
 * listener, while replies to submit go to the activity's own onResponse.
 */
package com.meldarex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.app.R;
import com.meldarex.model.User;
import com.meldarex.util.Constant;
import com.meldarex.util.StringReplace;
import com.meldarex.volley.HttpRequest;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改手机号码
 * 
 */
@ContentView(R.layout.activity_updatephone)
@SuppressLint("NewApi")
public class UpdatePhoneActivity extends BaseActivity implements Response.ErrorListener, Response.Listener<JSONObject>{
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.edt_phone)
	private EditText edt_phone;
	@ViewInject(R.id.edt_code)
	private EditText edt_code;
	@ViewInject(R.id.tv_help_phone)
	private TextView tv_help_phone;
	@ViewInject(R.id.tv_code)
	private TextView tv_code;
	@ViewInject(R.id.bt_submit)
	private Button bt_submit;
	/**
	 * The real stored number in the first stage, since edt_phone shows only a masked copy; in the
	 * second stage ckReg overwrites it with the typed number.
	 */
	private String userphone;
	private String codestr;
	/**
	 * True while the old number is being verified; onResponse sets it false once, and nothing sets
	 * it back.
	 */
	private boolean codephone = true;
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
		// edt_phone gets the masked form, so in the first stage the request and checks use
		// userphone, not the field.
		edt_phone.setText(StringReplace.getStrReplace(app.getUser_2().getPhone().toString()));
		tv_help_phone.setText(Html.fromHtml("未收到验证或者手机号不用/丢失?\n请联系客服电话"+"<font color=red>"+getString(R.string.phone_kf)+"</font>"));
		userphone=app.getUser_2().getPhone().toString();
		tv_code.setEnabled(true);
		tv_code.setPressed(true);
	}

	/**
	 *发送短信验证码
	 */
	private void startCountDown() {
		tv_code.setEnabled(false);
		tv_code.setPressed(false);
        // No countdown here: tv_code stays disabled until a GetMobileCode callback re-enables it.
        new GetMobileCode().request(codephone?userphone:edt_phone.getText().toString().trim());
	}
	
	
	class GetMobileCode implements Response.Listener<JSONObject>, Response.ErrorListener {

        /**
         * The endpoint is picked from codephone at send time, and the request is stored in the
         * activity's shared request field.
         */
        public void request(String mobile) {
            request = new HttpRequest(Request.Method.POST,
					codephone ? Constant.InterfaceURL.PHONE_CODE : Constant.InterfaceURL.PHONE_CHECKNUM, null, this, this, getParams(mobile), UpdatePhoneActivity.this);
			mRequestQueue.add(request);
        }

        private Map<String, String> getParams(String mobile) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("params['phone']", mobile);
            return params;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // A network failure hides the loading view and re-enables tv_code so a code can be
            // requested again.
            hideLoadingView();
            tv_code.setEnabled(true);
            tv_code.setPressed(true);
        }

        @Override
        public void onResponse(JSONObject response) {
            hideLoadingView();
            try {
                // Every reply re-enables tv_code; only a zero code resets its label to the initial
                // get-code text, while positive and negative codes offer a resend.
                if (response.getInt("code") > 0) {
                	showToastMsgShort("验证码已发送");
                	tv_code.setEnabled(true);
        			tv_code.setPressed(true);
        			tv_code.setText("重新发送");
                } else if (response.getInt("code") < 0) {
                    showToastMsgShort(response.getString("msg"));
                    tv_code.setEnabled(true);
        			tv_code.setPressed(true);
        			tv_code.setText("重新发送");
                } else {
                    showToastMsgShort(response.getString("msg"));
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
    }


	/**
	 * 检查注册条件
	 */
	private boolean ckReg() {
		// In the second stage the typed number replaces userphone before validation; in the first
		// stage the stored number is what gets checked.
		if (!codephone){
			userphone = edt_phone.getText().toString().trim();
		}
		codestr = edt_code.getText().toString().trim();
		if (userphone == null || userphone.equals("")) {
			showToastMsgShort("请输入手机号");
			return false;
			
		}else if (userphone.length() < 11) {
			showToastMsgShort("请输入11位手机号");
			return false;
		}else if(!validationPhone(userphone)){
			showToastMsgShort("手机号格式错误");
			return false;
		}else if (codestr == null || codestr.equals("")) {
			showToastMsgShort("验证码不能为空");
			return false;
		}
		return true;
	}

	/**
	 * 验证手机格式
	 */
	public boolean validationPhone(String phone) {
		// Requires exactly 11 digits, with a leading 1 and a second digit of 3, 4, 5, 7 or 8:
		// 13800138000 matches, 12800138000 does not.
		String REGEX_PHONE = "(^1[34578]\\d{9}$)";
		Pattern p = Pattern.compile(REGEX_PHONE);
		boolean isMatch = false;
		if (!phone.isEmpty()) {
			Matcher m = p.matcher(phone);
			isMatch = m.matches();
		}
		return isMatch;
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
		return "修改手机号码";
	}

	@OnClick({R.id.bt_submit,R.id.left_image,R.id.tv_code})
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.left_image:
				finish();
				break;
			case R.id.tv_code://发送验证码
				// The typed number is validated only in the second stage; in the first stage the
				// stored number is sent without these checks.
				if (!codephone){
					if (edt_phone.getText().toString() == null
							|| "".equals(edt_phone.getText().toString())) {
						showToastMsgShort("请输入手机号码");
						return;
					} else if (edt_phone.getText().toString().length() < 11) {
						showToastMsgShort("请输入正确手机号码");
						return;
					} else if(!validationPhone(edt_phone.getText().toString())){
						showToastMsgShort("手机号码格式不正确");
						return;
					}
				}
				startCountDown();
				break;
				
			case R.id.bt_submit:// 确认修改或者绑定
				if (ckReg()) {
					showLoadingView(null, null, false);
					Map<String, String> params = new HashMap<String, String>();
					params.put("params['phone']", userphone);
					params.put("params['checkNum']", codestr);
					// The same button verifies the old number or binds the new one, chosen by
					// codephone, and both replies reach onResponse.
					request = new HttpRequest(Request.Method.POST,
							codephone ? Constant.InterfaceURL.PHONE_OLDCHECKNUM : Constant.InterfaceURL.UPDATEPHONE, null,
							this, this, params, this);
					mRequestQueue.add(request);
				}
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onResponse(JSONObject response) {
		hideLoadingView();
		try {
			int code = response.getInt("code");
			if (code > 0) {
				// codephone still holds the stage the request was sent in, since only this branch
				// changes it.
				if (!codephone){
					// The user object from the app takes the new number and is stored back through
					// setUser before the event is posted and the screen finishes.
					User user = app.getUser_2();
					user.setPhone(userphone);
					app.setUser(user);
					showToastMsgShort("修改成功");
					EventBus.getDefault().post(Constant.CollectDetailCode.SETTING);
					finish();
				}else {
					// Switches the form to new-number entry; the fields are cleared so the masked
					// old number and the used code are not resubmitted.
					tv_title.setText("绑定新手机");
					edt_phone.setText("");
					edt_phone.setHint("请输入新手机号码");
					edt_code.setText("");
					edt_code.setHint("请输入验证码");
					bt_submit.setText("确认绑定");
					tv_code.setText("发送验证码");
					codephone = false;
				}
			} else {
				showToastMsgShort(response.getString("msg"));
			}
		} catch (JSONException e) {
			showToastMsgShort("数据解析失败");
		} catch (Exception e) {
			showToastMsgShort("服务器链接失败");
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Only the loading view is cleared; the stage and fields are unchanged, so submit can be
		// retried.
		hideLoadingView();
	}
}
