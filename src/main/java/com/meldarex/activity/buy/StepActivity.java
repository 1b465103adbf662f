/*
 * Refund-request screen for one purchase plan. onCreate reads the purchasePlan and amount extras,
 * defaulting each to an empty string, and shows the amount. Tapping tv_licence opens a picker of
 * three reason labels that writes the chosen label back into tv_licence. Submit runs ck, then
 * setData, which turns the label into a reason code and posts it with the comment text. A positive
 * reply code posts "1002" on the EventBus and closes the screen.
 */
package com.meldarex.activity.buy;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.BaseActivity;
import com.meldarex.app.R;
import com.meldarex.util.Constant;
import com.meldarex.volley.HttpRequest;
import com.meldarex.widget.SelectDeptPopWindows;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@ContentView(R.layout.activity_step)
public class StepActivity extends BaseActivity implements Response.ErrorListener,Response.Listener<JSONObject>{
	
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_amount)
	private TextView tv_amount;
	@ViewInject(R.id.tv_licence)
	private TextView tv_licence;
	@ViewInject(R.id.edt_comment)
	private EditText edt_comment;
	
	private String amount;
	private String purchasePlan;
	private HttpRequest request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		tv_title.setText(getActivityName());
		// Defaulting missing extras to empty strings lets the later equals checks run without a
		// null test.
		purchasePlan=getIntent().getStringExtra("purchasePlan")!=null?getIntent().getStringExtra("purchasePlan"):"";
		amount=getIntent().getStringExtra("amount")!=null?getIntent().getStringExtra("amount"):"";
		if (!amount.equals("")) {
			DecimalFormat decimalFormat=new DecimalFormat("######0.00");
			// Float.valueOf prints the shortest float form, so an amount of "12.50" shows as 12.5;
			// a non-numeric amount would throw here.
			tv_amount.setText(""+Float.valueOf(amount));
		}
	}
	
	/**
	 * Does nothing when purchasePlan is empty. The reason code follows the picker order, 0 to 2,
	 * and is sent only when the label matches one of the three strings exactly. Method 1 is POST
	 * in Volley's Request.Method constants.
	 */
	private void setData() {
		if (purchasePlan != null && !purchasePlan.equals("")) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("params['purchasePlan']", purchasePlan);
			if(tv_licence.getText().toString().equals("我自己去采购了")) {
				map.put("params['reason']", "0");
			}
			if(tv_licence.getText().toString().equals("信息错误,重新修改")) {
				map.put("params['reason']", "1");
			}
			if(tv_licence.getText().toString().equals("其它原因,不买了")) {
				map.put("params['reason']", "2");
			}
			map.put("params['detail']", edt_comment.getText().toString());
			showLoadingView(null, null, true);
			request = new HttpRequest(1, Constant.InterfaceURL.BUY_PREFUND,
					null, this, this, map, this);
			mRequestQueue.add(request);
		}
	}
	
	/**
	 * Checks the reason first and then the comment, and shows a toast only for the first missing
	 * field.
	 */
	private boolean ck() {
		boolean is = false;
		if (tv_licence.getText().toString().equals("")) {
			this.showToastMsgShort("请选择退款原因");
		}else if (edt_comment.getText().toString().equals("")) {
			this.showToastMsgShort("请填写退款说明");
		}else {
			is = true;
		}
		return is;
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
	}


	@Override
	protected Context getContext() {
		return this;
	}

	@OnClick({ R.id.left_image,R.id.tv_licence,R.id.bt_submit })
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.left_image:
				finish();
				break;
			case R.id.tv_licence:
				// These labels must stay identical to the strings setData compares against, or no
				// reason code is sent.
				List<String> list = new ArrayList<String>();
				list.add("我自己去采购了");
				list.add("信息错误,重新修改");
				list.add("其它原因,不买了");
				SelectDeptPopWindows depts_select = new SelectDeptPopWindows(
						StepActivity.this,
						new SelectDeptPopWindows.SelectDeptListener() {
							@Override
							public void select(String dept_id, String dept_name) {
								tv_licence.setText(dept_name);
							}
						}, list);
				depts_select.show();
				break;
			case R.id.bt_submit:
				if(ck()) {
					setData();
				}
				break;
			}
		}
	}

	@Override
	protected String getActivityName() {
		return "申请退款";
	}

	@Override
	public void onResponse(JSONObject response) {
		hideLoadingView();
		try {
			int code = response.getInt("code");
			if (code > 0) {
				showToastMsgShort("退款成功，钱已退回至伙食费钱包");
				// Subscribers elsewhere receive the string "1002" through the default EventBus
				// before this screen finishes.
				EventBus.getDefault().post(Constant.CollectDetailCode.ORDERDETAIL);
				finish();
			} else {
				showToastMsgShort(response.getString("msg"));
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Network failure only closes the loading view; the form stays filled, so the user can
		// submit again.
		hideLoadingView();
	}

	
	
}
