/*
 * Lets the logged-in user reset their data on the server a limited number of times. The submit
 * button shows the remaining count from app.getUser_2(). getData posts an empty INITDATA request
 * only while that count is above zero. A successful reply carries the new count, which is stored
 * on the user, passed back through app.setUser and redrawn on the button.
 */
package com.meldarex.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.app.R;
import com.meldarex.model.User;
import com.meldarex.util.Constant;
import com.meldarex.volley.HttpRequest;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_initalise)
public class InitialiseActivity extends BaseActivity implements
		Response.ErrorListener, Response.Listener<JSONObject> {
	@ViewInject(R.id.btn_submit)
	private Button btn_submit;
	@ViewInject(R.id.tv_kf)
	private TextView tv_kf;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	private HttpRequest request;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		tv_title.setText(getActivityName());
		// The count is drawn once here and redrawn only after a successful reply.
		btn_submit.setText("确认删除所有数据(" + app.getUser_2().getInitCount() + ")");
		tv_kf.setText("客服联系："+getString(R.string.phone_kf));
	}
	private void getData() {
		Map<String, String> map=new HashMap<String, String>();
		showLoadingView(null, null, false);
		// The map stays empty, so the request carries no parameters.
		request = new HttpRequest(Method.POST,Constant.InterfaceURL.INITDATA, null, this, this, map, this);
		mRequestQueue.add(request);
	}
	@Override
	public void onResponse(JSONObject response) {
		try {
			// Hidden first so the loading view goes away even when parsing then fails.
			hideLoadingView();
			int code = response.getInt("code");
			if (code > 0) {
				// initCount arrives as a string. A non-numeric value makes Integer.valueOf throw
				// NumberFormatException, which the Exception branch catches with the same
				// parse-failure toast.
				String tishi_money=response.getJSONObject("data").getString("initCount");
				User user=app.getUser_2();
				user.setInitCount(Integer.valueOf(tishi_money));
				app.setUser(user);
				btn_submit.setText("确认删除所有数据(" + app.getUser_2().getInitCount() + ")");
				showToastMsgShort("初始化成功");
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
		hideLoadingView();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	protected Context getContext() {
		return this;
	}
	@OnClick({R.id.left_image, R.id.btn_submit, R.id.btn_out })
	public void onClick(View view) {
		if (view != null) {
			switch (view.getId()) {
			case R.id.left_image:
				finish();
				break;
			case R.id.btn_submit:
				// Checked on the client, so at zero only a toast is shown and no request is sent.
				if(app.getUser_2().getInitCount() > 0){
					getData();
				}else{
					showToastMsgShort("您已用完可初始化次数，如您觉得必要，可联系客服。");
				}
				break;
			// Both this button and the back arrow just close the screen.
			case R.id.btn_out:
				finish();
				break;
			}
		}
	}
	@Override
	protected String getActivityName() {
		return "初始化";
	}
}
