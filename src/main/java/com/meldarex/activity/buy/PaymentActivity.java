/*
 * Withdraws part of the user's balance. The launching intent supplies canCashAmount and
 * totalAmount as strings, and both are shown in a summary line. Confirm checks that the entered
 * amount is non-empty and not above canCashAmount, then posts it to the cash endpoint. A positive
 * response code returns result 1001 to the caller and closes the screen; otherwise the server's
 * msg is shown.
 */
package com.meldarex.activity.buy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.BalanceHelpActivity;
import com.meldarex.activity.BaseActivity;
import com.meldarex.app.R;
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

@ContentView(R.layout.activity_payment)
public class PaymentActivity extends BaseActivity implements View.OnClickListener,Response.ErrorListener {
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.edt_amount_price)
	private EditText edt_amount_price;
	@ViewInject(R.id.tv_cancashamount)
	private TextView tv_cancashamount;
	private HttpRequest request;
	private String totalAmount;
	private String canCashAmount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Absent extras become empty strings rather than null, so the summary text never shows
		// "null".
		canCashAmount=getIntent().getStringExtra("canCashAmount")!=null?getIntent().getStringExtra("canCashAmount").toString():"";
		totalAmount=getIntent().getStringExtra("totalAmount")!=null?getIntent().getStringExtra("totalAmount").toString():"";
		initview();
	}
	private void initview() {
		tv_title.setText(getActivityName());
		tv_title.setTextColor(getResources().getColor(R.color.white));
		tv_cancashamount.setText("可提现金额"+canCashAmount+"元,总余额"+totalAmount+"元");
		// Below 1.0 only a warning is shown; the screen stays open, and confirm still checks each
		// amount against canCashAmount.
		if(Float.valueOf(canCashAmount)<1.0F){
			showToastMsgShort("您今天可提现金额为0，请明天再操作");
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected Context getContext() {
		return this;
	}
	@Override
	protected String getActivityName() {
		return "提现";
	}
	/*
	 * 点击按钮事件
	 */
	@Override
	@OnClick({ R.id.bt_confirm,R.id.left_image,R.id.tv_gz})
	public void onClick(View v) {
		if (null != v) {
			switch (v.getId()) {
			case R.id.left_image:
				finish();
				break;
			case R.id.tv_gz:
				// Opens the withdrawal rules screen on top of this one without closing it.
				startActivity(new Intent(PaymentActivity.this,BalanceHelpActivity.class));
				break;
			case R.id.bt_confirm:
				if(edt_amount_price.getText().toString().trim().equals("")){
					showToastMsgShort("请输入提现金额");
				}else{
				// Amounts are compared as floats: with canCashAmount "50.5", an input of "60" is
				// refused while "50.5" is accepted. The request carries the trimmed text as typed,
				// not the parsed number.
				Float num;
				try {
					num = Float.valueOf(edt_amount_price.getText().toString().trim());
				} catch (NumberFormatException e) {
					showToastMsgShort("请输入正确的提现金额");
					break;
				}
				Float nums = Float.valueOf(canCashAmount);
				if(num>nums){
					showToastMsgShort("不能高于提现金额");
				}else{
					submitData(edt_amount_price.getText().toString().trim());
				}}
				break;
			}
		}
	}
	private void submitData(String strcount) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("params['amount']",strcount);
		showLoadingView(null, null, false);
		request = new HttpRequest(Request.Method.POST,
				Constant.InterfaceURL.PAYOEDER_PCASH, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						hideLoadingView();
						try {
							int code=response.getInt("code");
							// Any code of 1 or more counts as success; 0 or a negative code shows
							// the server's msg field.
							if(code>0){
								showToastMsgShort("提现成功");
								// Hands back the intent that launched this screen with code 1001;
								// leaving through the back arrow sets no result.
								PaymentActivity.this.setResult(1001,  PaymentActivity.this.getIntent());  
								finish();
							}else
							showToastMsgShort(response.getString("msg"));
						} catch (JSONException e) {
							e.printStackTrace();
							showToastMsgShort("数据解析失败");
						} catch (Exception e) {
							e.printStackTrace();
							showToastMsgShort("数据解析失败");
						}
					}
				}, this, params, this);
		mRequestQueue.add(request);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		hideLoadingView();
	}
	
}
