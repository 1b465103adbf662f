/*
 * Shows the settings screen and sends each row tap either to another screen or to an action done
 * in place. onCreate fills the masked phone and version label and changes the layout for user type
 * "1". Most taps in onClick build an Intent that is started once at the end. The share row instead
 * posts a request, and onResponse later opens the share panel from the returned payload. Logout
 * clears the session and rebuilds the activity stack. Events from onEventMainThread refresh the
 * phone label or close the screen.
 */
package com.meldarex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.buy.AboutActivity;
import com.meldarex.activity.buy.FeedbackActivity;
import com.meldarex.activity.buy.UserDataActivity;
import com.meldarex.activity.sell.RenewActivity;
import com.meldarex.activity.sell.SellUserdataActivity;
import com.meldarex.app.R;
import com.meldarex.helper.UpdateHelper;
import com.meldarex.model.Shares;
import com.meldarex.shareSDK.ShowShare;
import com.meldarex.util.Constant;
import com.meldarex.util.StringReplace;
import com.meldarex.volley.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description {设置界面}
 * @Activity_name {SettingActivity }
 */
@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity implements View.OnClickListener,
		Response.ErrorListener, Response.Listener<JSONObject> {

	@ViewInject(R.id.tv_versionName)
	private TextView tv_versionName;
	private HttpRequest request;
	/**
	 * Holds the share payload most recently parsed in onResponse; it stays null until a share
	 * request succeeds.
	 */
	private Shares shares;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_phone)
	private TextView tv_phone;
	@ViewInject(R.id.rl_v9)
	private RelativeLayout rl_v9;
	@ViewInject(R.id.rl_alipay)
	private RelativeLayout rl_alipay;
	@ViewInject(R.id.view_v1)
	private ImageView view_v1;
	@ViewInject(R.id.tv_userdata)
	private TextView tv_userdata;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		tv_title.setText(getActivityName());
		// The phone label is set only when a user is logged in and has a non-empty phone;
		// otherwise the layout's default text stays.
		if (app.getUser_2()!=null&&!app.getUser_2().getPhone().equals("")) {
			tv_phone.setText(StringReplace.getStrReplace(app.getUser_2().getPhone()));
		}
		// A user of type "1" loses the rows rl_v9 and rl_alipay, and the user-data row is
		// relabelled as shop info with the store icon.
		if (app.getUser_2()!=null&&app.getUser_2().getUserType().equals("1")) {
			rl_v9.setVisibility(View.GONE);
			rl_alipay.setVisibility(View.GONE);
			tv_userdata.setText("店铺信息");
			view_v1.setBackground(getResources().getDrawable(R.drawable.store));
		}
		tv_versionName.setText("当前版本号:"+Constant.Appinfo.INTERFACE_VERSION);
	}

	@Override
	public void onStop() {
		
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected Context getContext() {

		return SettingActivity.this;
	}

	@Override
	protected String getActivityName() {
		return "设置";
	}

	@OnClick({ R.id.rl_v1, R.id.rl_v2, R.id.rl_v3, R.id.rl_v4, R.id.rl_v5,
			R.id.rl_v7, R.id.rl_v8, R.id.rl_paypsw, R.id.bt_out_login,
			R.id.left_image,R.id.rl_vs,R.id.rl_payname,R.id.rl_alipay,R.id.rl_v9})
	@Override
	public void onClick(View v) {
		// Each case either builds an intent for the single startActivity call at the end, or acts
		// directly and leaves intent null.
		if (v != null) {
			Intent intent=null;
			switch (v.getId()) {
			case R.id.rl_v1:
				// Type "0" opens UserDataActivity; any other type, or no logged-in user, opens
				// SellUserdataActivity. Both get "activitytitle" set to "setting".
				if (app.getUser_2()!=null&&app.getUser_2().getUserType().equals("0")) {
					 intent = new Intent(SettingActivity.this,
							UserDataActivity.class);
					intent.putExtra("activitytitle", "setting");
				}else {
					intent=new Intent(this,SellUserdataActivity.class);
					intent.putExtra("activitytitle", "setting");
				}
				break;
			case R.id.rl_v9:
				 intent = new Intent(SettingActivity.this,
				 InitialiseActivity.class);
				break;
			case R.id.rl_v2://分享app地址
				// Nothing opens here; the share panel appears later from onResponse once the
				// server payload arrives.
				getData();
				
				break;
			case R.id.rl_v3:
				intent = new Intent(SettingActivity.this,
						FeedbackActivity.class);
				break;
			case R.id.rl_v7:
				 intent = new Intent(SettingActivity.this,
						UpdatePhoneActivity.class);
				break;
			case R.id.rl_v4:
				intent = new Intent(SettingActivity.this,
						UseHelpActivity.class);
				break;
			case R.id.rl_v5:
				intent = new Intent(SettingActivity.this,
						AboutActivity.class);
				break;
			case R.id.rl_v8:
				intent = new Intent(SettingActivity.this,
						UpdatePswActivity.class);
				break;
			case R.id.rl_paypsw:
				intent = new Intent(SettingActivity.this,
						UpdatePayPswActivity.class);
				break;
			case R.id.rl_payname:
				intent = new Intent(SettingActivity.this,
						UpdatePayNameActivity.class);
				break;
			case R.id.rl_alipay:
				// Uses the same "0" test as rl_v1: type "0" goes to AliPayActivity with "ren" set
				// to 1, and every other case goes to RenewActivity.
				if (app.getUser_2()!=null&&app.getUser_2().getUserType().equals("0")) {
					 intent = new Intent(SettingActivity.this,
								AliPayActivity.class);
					intent.putExtra("ren",1);
				}else {
					intent=new Intent(SettingActivity.this, RenewActivity.class);
				}
				break;
			case R.id.bt_out_login:
				app.logout();
				showToastMsgShort("退出成功");
				// With other activities stacked, it finishes all of them, this one included, then
				// opens LoginActivity. Each call has its own try, so a failure in one does not block
				// the next. If this is the only activity, finishing is enough.
				if (app.activities.size() > 1) {
					try {
						app.removeTopActivity(app.activities.size() - 1);
					} catch (Exception e) {

					}
					try {
						app.activities.get(0).finish();
					} catch (Exception e) {

					}
					intent = new Intent(this, LoginActivity.class);
				} else {
					finish();
				}
				break;
			case R.id.rl_vs:
				// The update check runs in UpdateHelper, so intent stays null.
				new UpdateHelper(SettingActivity.this).checkUpdate();
				break;
			case R.id.left_image://返回
				finish();
				break;
			default:
				break;
			}
			// A null intent means the case already did its work or only closed the screen.
			if (intent!= null) {
				startActivity(intent);
			}

		}
	}

	/**
	 * Posts an empty parameter map to the share endpoint. This activity is both listener and error
	 * listener, so onResponse or onErrorResponse always clears the loading view shown here.
	 */
	private void getData() {
		Map<String, String> params = new HashMap<String, String>();

		// 显示加载数据对话框
		showLoadingView(null, null, false);
		// 获取网络数据
		request = new HttpRequest(Request.Method.POST,
				Constant.InterfaceURL.SHARE, null,
				SettingActivity.this, SettingActivity.this, params, this);
		// 执行网络请求
		mRequestQueue.add(request);

	}

	@Override
	public void onResponse(JSONObject response) {
		int code;
		try {
			// The view is hidden first, so the spinner closes even when parsing below throws.
			hideLoadingView();
			Gson gson = new Gson();
			code = response.getInt("code");
			// A positive code means the share data is under "data". Zero or a negative code shows
			// the server's "msg" instead.
			if (code > 0) {
				// 将json格式对象解析成Shares实体类对象
				shares = gson.fromJson(response.getString("data"),
						new TypeToken<Shares>() {
						}.getType());
				// ShowShare gets the title, content, image and download URL, with null for the
				// remaining argument.
				if (shares!= null) {
					ShowShare.showShare(SettingActivity.this,
							shares.getTitle(), shares.getContent(),
							shares.getImage(), shares.getDownloadUrl(), null,
							true);
				}
			} else {
				showToastMsgShort(response.getString("msg"));
			}
		} catch (JSONException e) {
			showToastMsgShort("数据解析失败");
		} catch (Exception e) {
			showToastMsgShort("数据解析失败");
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// A network failure only hides the spinner; no message is shown.
		hideLoadingView();
	}
	@SuppressLint("NewApi")
	@Override
	public void onEventMainThread(Object event) {
		super.onEventMainThread(event);
		// Re-reads the phone from the app user so a change made on another screen shows here. An
		// event equal to "403" closes this screen instead.
		if (event.equals(Constant.CollectDetailCode.SETTING)) {//更新电话
			if (app.getUser_2()!=null&&!app.getUser_2().getPhone().equals("")) {
				tv_phone.setText(StringReplace.getStrReplace(app.getUser_2().getPhone()));
			}
		}else if (event.equals(Constant.CollectDetailCode.SETTING_FINSH)) {
			finish();
		}
	}

}
