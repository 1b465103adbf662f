/*
 * Confirms payment for a purchase plan, lets the user add whole units of extra price, and pays
 * either through Alipay or from a wallet balance. Intent extras supply the plan, message, receive
 * time, base amount and balance, and sumamounts holds the total that either payment request sends.
 * On the Alipay path the server returns an order string in "data". A worker thread passes that
 * string to PayTask.pay and posts the result to mHandler, which reads its result status. Both
 * paths post "1003" on EventBus and finish when payment succeeds.
 */
package com.meldarex.activity.buy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.BaseActivity;
import com.meldarex.app.R;
import com.meldarex.model.PayResult;
import com.meldarex.util.Constant;
import com.meldarex.volley.HttpRequest;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_payconfirm)
public class PayConfirmActivity extends BaseActivity implements
		android.view.View.OnClickListener, Response.ErrorListener {
	/**
	 * Message codes for mHandler: SDK_PAY_FLAG carries the Alipay result string, and
	 * SDK_CHECK_FLAG only toasts its obj.
	 */
	protected static final int SDK_CHECK_FLAG = 2;
	protected static final int SDK_PAY_FLAG = 1;
	@ViewInject(R.id.left_image)
	private ImageView left_image;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_count)
	private TextView tv_count;
	@ViewInject(R.id.tv_counts)
	private TextView tv_counts;
	@ViewInject(R.id.edt_amount_price)
	private TextView edt_amount_price;
	@ViewInject(R.id.image_delete_amount_price)
	private ImageView image_delete_amount_price;
	@ViewInject(R.id.image_add_amount_price)
	private ImageView image_add_amount_price;
	@ViewInject(R.id.alipay)
	private RadioButton alipay;
	@ViewInject(R.id.balance)
	private RadioButton balance;
	@ViewInject(R.id.radiogroup)
	private RadioGroup radiogroup;
	private RadioButton checkRadioButton;
	/**
	 * 0 means Alipay, which is the default; 1 means wallet balance.
	 */
	private int selectPosition = 0;
	/**
	 * Extra units added with the plus and minus buttons; they never go below 0.
	 */
	private int price = 0;
	private float amount = 0;
	private String purchasePlan, msg, datetime;
	private String amounts, balances;
	/**
	 * Total that is sent as total_fee; it starts equal to the base amount.
	 */
	private float sumamounts;
	private HttpRequest request;
	private String alipaygetData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// initview only touches views, so it can run before the extras are read.
		initview();
		purchasePlan = getIntent().getStringExtra("purchasePlan") != null ? getIntent()
				.getStringExtra("purchasePlan").toString() : "";
		msg = getIntent().getStringExtra("msg") != null ? getIntent()
				.getStringExtra("msg").toString() : "";
		datetime = getIntent().getStringExtra("datetime") != null ? getIntent()
				.getStringExtra("datetime").toString() : "";
		amounts = getIntent().getStringExtra("amount") != null ? getIntent()
				.getStringExtra("amount").toString() : "";
		balances = getIntent().getStringExtra("balance") != null ? getIntent()
				.getStringExtra("balance").toString() : "";
		// Without an amount extra, amount and sumamounts stay 0. A non-numeric value makes
		// Float.valueOf throw.
		if (!amounts.equals("")) {
			setCount(amounts);
		}
	}

	private void initview() {
		tv_title.setText(getActivityName());
		tv_title.setTextColor(getResources().getColor(R.color.white));
		// 关闭按钮
		left_image.setImageResource(R.drawable.down_arrow3);
		radiogroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@SuppressLint("HandlerLeak")
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The choice is decided by the checked button's text: "支付宝" gives 0, and
						// any other text gives 1.
						checkRadioButton = (RadioButton) group
								.findViewById(checkedId);
						if (checkRadioButton.getText().equals("支付宝")) {
							selectPosition = 0;
							alipay.setChecked(true);
							balance.setChecked(false);
						} else {
							selectPosition = 1;
							balance.setChecked(true);
							alipay.setChecked(false);
						}
					}
				});
	}

	/**
	 * 给金额赋值
	 */
	private void runamountprice() {
		// Rounds to two decimals. For example, amount 12.35 with price 2 gives round(1435.0)/100 =
		// 14.35.
		edt_amount_price.setText("￥" + price);
		sumamounts = Math.round((amount + price) * 100) / (float) 100;
		tv_counts.setText("￥" + sumamounts);
	}

	/**
	 * 给金额赋值
	 * 
	 * @param amountText 总额
	 */
	public void setCount(String amountText) {
		// Sets the base amount and restarts the total at it; only onCreate calls this.
		amount = Float.valueOf(amountText);
		sumamounts = amount;
		tv_count.setText(amountText == null && amountText.equals("") ? "￥0"
				: "￥" + amountText);
		tv_counts.setText(amountText == null && amountText.equals("") ? "￥0"
				: "￥" + amountText);
	}

	/**
	 * 支付宝支付业务
	 */
	Runnable payRunnable = new Runnable() {
		@Override
		public void run() {
			// PayTask.pay blocks, so it runs on the thread started in submitData. Its result
			// string reaches the main thread through mHandler.
			PayTask alipay = new PayTask(PayConfirmActivity.this);
			String result = alipay.pay(alipaygetData, true);
			Message msg = new Message();
			msg.what = PayConfirmActivity.SDK_PAY_FLAG;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and can show toasts and finish.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				try {
					PayResult payResult = new PayResult((String) msg.obj);
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为“9000”则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						showToastMsgShort("支付成功");
						EventBus.getDefault().post(Constant.CollectDetailCode.HELPMY);
						finish();
					} else {
						// “8000”代表支付结果还在等待确认
						if (TextUtils.equals(resultStatus, "8000")) {
							showToastMsgShort("支付结果确认中");
						} else {
							// 其他值判断为支付失败
							showToastMsgShort("支付失败");
						}
					}
				} catch (Exception e) {
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				showToastMsgShort("检查结果为：" + msg.obj);
				break;
			}
			default:
				break;
			}
		};
	};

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
		return "确认支付";
	}

	@OnClick({ R.id.left_image, R.id.bt_out, R.id.bt_confirm,
			R.id.image_delete_amount_price, R.id.image_add_amount_price })
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.left_image:
				finish();
				break;
			case R.id.bt_out:
				finish();
				break;
			case R.id.image_delete_amount_price:
				// Minus stops at 0; plus has no upper limit.
				if (price > 0) {
					price--;
					runamountprice();
				}
				break;
			case R.id.image_add_amount_price:
				price++;
				runamountprice();
				break;
			case R.id.bt_confirm:
				// The balance path compares the total with the balance parsed from the intent, and
				// an empty balance counts as insufficient. For example, total 20.5 against balance
				// 18 shows the toast and sends nothing.
				if (selectPosition > 0) {
					// 余额支付
					if (balances != null && !balances.equals("")) {
						float bc = Float.valueOf(balances);
						if (sumamounts > bc) {
							showToastMsgShort("钱包余额不足,请选择使用支付宝");
							return;
						}
						submitBalance(sumamounts + "");
					} else {
						showToastMsgShort("钱包余额不足,请选择使用支付宝");
					}
				} else {
					//支付宝支付
					submitData(sumamounts + "");
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 提交获取加密信息
	 */
	private void submitData(String strcount) {
		// Sends the user id, the fixed subject "pd", the total as float text (for example
		// "14.35"), the receive time, the message and the plan.
		Map<String, String> params = new HashMap<String, String>();
		params.put("params['puser']", app.getUser_2().getId());
		params.put("params['subject']", "pd");
		params.put("params['total_fee']", strcount);
		params.put("params['receiveTime']", datetime);
		params.put("params['msg']", msg);
		params.put("params['purchasePlan']", purchasePlan);
		showLoadingView(null, null, false);
		request = new HttpRequest(Method.POST, Constant.InterfaceURL.PAYORDER_PCREATE,
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						hideLoadingView();
						try {
							String data = response.getString("data");
							// Only a non-empty "data" string starts the Alipay thread.
							if (!data.equals("")) {
								alipaygetData = response.getString("data");
								if (alipaygetData != null
										&& !alipaygetData.equals("")) {
									Thread payThread = new Thread(payRunnable);
									payThread.start();
								} else {
									showToastMsgShort("生成订单失败");
								}
							} else {
								showToastMsgShort("提交失败");
							}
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

	/**
	 * 提交余额支付
	 */
	private void submitBalance(String strcount) {
		// Sends the same parameters as submitData to PAYORDER_BALANCE. A code above 0 means the
		// payment is done, so no Alipay step follows.
		Map<String, String> params = new HashMap<String, String>();
		params.put("params['puser']", app.getUser_2().getId());
		params.put("params['subject']", "pd");
		params.put("params['total_fee']", strcount);
		params.put("params['receiveTime']", datetime);
		params.put("params['msg']", msg);
		params.put("params['purchasePlan']", purchasePlan);
		showLoadingView(null, null, false);
		request = new HttpRequest(Method.POST, Constant.InterfaceURL.PAYORDER_BALANCE,
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						hideLoadingView();
						try {
							int code = response.getInt("code");
							if (code > 0) {
								showToastMsgShort("支付成功");
								EventBus.getDefault().post(Constant.CollectDetailCode.HELPMY);
								finish();
							} else {
								String msg = response.getString("msg");
								showToastMsgShort(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showToastMsgShort("数据解析失败");
						} catch (Exception e) {
							e.printStackTrace();
							showToastMsgShort("未知错误");
						}
					}
				}, this, params, this);
		mRequestQueue.add(request);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Shared error listener for both requests; it only hides the loading view.
		hideLoadingView();
	}
}
