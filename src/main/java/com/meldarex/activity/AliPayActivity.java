/*
 * Lets the user pick a purchase option from a list, asks the server for an Alipay order string,
 * pays it through the Alipay SDK on a worker thread and then reports the payment back to the
 * server. Tapping a row calls the adapter's setSelectedItem, which writes the outer fields
 * subject, body, total_fee and numType. The pay button and the success report later read those
 * fields. payRunnable posts the SDK result to mHandler on the main thread, and a "9000" status
 * starts AlipaySucces. Its reply either re-runs the login request or stores the new authDate and
 * closes the screen. The single request field holds whichever Volley request was started last.
 */
package com.meldarex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.app.MainActivity;
import com.meldarex.app.MerchantMainActivity;
import com.meldarex.app.R;
import com.meldarex.model.Alipay;
import com.meldarex.model.PayResult;
import com.meldarex.model.User;
import com.meldarex.util.Constant;
import com.meldarex.volley.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_alipay)
public class AliPayActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	@ViewInject(R.id.ly_v0)
	private LinearLayout ly_v0;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.pay_listivew)
	private ListView pay_listivew;
	@ViewInject(R.id.tv_date)
	private TextView tv_date;
	@ViewInject(R.id.tv_time)
	private TextView tv_time;
	private ListAdapter listAdapter;
	private HttpRequest request;
	/**
	 * Values for Message.what that mHandler switches on; payRunnable sends SDK_PAY_FLAG with the
	 * SDK result string as obj.
	 */
	protected static final int SDK_PAY_FLAG = 1;
	protected static final int SDK_CHECK_FLAG = 2;
	private ArrayList<Alipay> list;
	/**
	 * Order string taken from the ALIPAY reply's "data" key; it is written on the main thread
	 * before payThread starts and read by payRunnable.
	 */
	private String alipaygetData;

	/**
	 * These four are empty or -1 until a row is selected, and are reset on every setSelectedItem
	 * call, so an empty total_fee means nothing is chosen.
	 */
	private String subject = "";
	private String body = "";
	private String total_fee = "";
	/**
	 * 0 for the 29 option, 1 for the 199 option, -1 for none; it is sent as params['numType'], and
	 * mHandler only reports success when it is above -1.
	 */
	private int numType = -1;
	/**
	 * Read from the "ren" intent extra, default 0; any positive value switches to the single-row
	 * upgrade list and the upgrade title.
	 */
	private int ren = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getSupportActionBar() != null)
			getSupportActionBar().hide();
		ViewUtils.inject(this);
		// ren must be read before initview, which builds a different list depending on it.
		ren = getIntent().getIntExtra("ren", 0);
		initview();
		// In upgrade mode the only row is preselected, so setSelectedItem(0) fills total_fee "199"
		// and numType 1 without a tap.
		if (ren > 0) {
			listAdapter.setSelectedItem(0);
			listAdapter.notifyDataSetChanged();
		}

	}

	private void initview() {
		tv_title.setText(ren == 0 ? getActivityName() : "升级");
		tv_title.setTextColor(getResources().getColor(R.color.white));
		pay_listivew.setOnItemClickListener(this);
		list = new ArrayList<Alipay>();
		if (ren > 0) {
			// Runs once, so the upgrade list has exactly one row.
			for (int i = 0; i < 1; i++) {
				Alipay m = new Alipay();
				if (i == 0) {
					m.setTitle("升级为企业版");
					m.setMoney("199元/永久");
				}
				list.add(m);
			}
		} else {
			for (int i = 0; i < 2; i++) {
				Alipay m = new Alipay();
				if (i == 0) {
					m.setTitle("家庭版");
					m.setMoney("29元/永久");
				}
				if (i == 1) {
					m.setTitle("企业版");
					m.setMoney("199元/永久");
				}
				list.add(m);
			}
		}

		listAdapter = new ListAdapter(list);
		pay_listivew.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();

		// 根据需求设置ListView的高度
		if (listAdapter != null) {
			// Sizes the ListView to fit every row by measuring each one unconstrained; with two
			// rows of 60px and a 2px dimension per row the height becomes 60+60+2*2 = 124.
			int totalHeight = 0;
			int i_length = listAdapter.getCount();
			for (int i = 0; i < i_length; i++) {
				View listItem = listAdapter.getView(i, null, pay_listivew);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = pay_listivew.getLayoutParams();
			params.height = totalHeight
					+ (listAdapter.getCount() * (int) getResources()
							.getDimension(R.dimen._2px));
			((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
			pay_listivew.setLayoutParams(params);

		}
	}

	/**
	 * 两个日期相差的天数
	 */
	public static int daysBetween(String smdate, String bdate) {
		int days = 0;

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar cal = Calendar.getInstance();
			cal.setTime(sdf.parse(smdate));
			long time1 = cal.getTimeInMillis();
			cal.setTime(sdf.parse(bdate));
			long time2 = cal.getTimeInMillis();
			long between_days = (time2 - time1) / (1000 * 3600 * 24);
			days = Integer.parseInt(String.valueOf(between_days));
		} catch (ParseException e) {
			days = 0;
			e.printStackTrace();
		}

		return days;
	}

	private void startLogin() {

		// Cancels any pending request and shows the loading view before the login request replaces
		// the shared request field.
		stopLogin();
		Map<String, String> params = new HashMap<String, String>();
		// Re-sends the cached user's phone, password and type so the server returns an updated
		// user record after payment.
		params.put("params['phone']", app.getUser_2().getPhone());
		params.put("params['passwd']", app.getUser_2().getPasswd());
		params.put("params['userType']", app.getUser_2().getUserType());
		request = new HttpRequest(Method.POST, Constant.InterfaceURL.LOGIN,
				null, successListener, errorListener, params, AliPayActivity.this);
		mRequestQueue.add(request);

	}

	private void stopLogin() {
		showLoadingView(null, null, false);
		if (request != null) {
			request.cancel();
			request = null;
		}
	}

	/**
	 * On a code above 0, parses "data" into a User, broadcasts "9000" on EventBus, copies the
	 * cached password onto the parsed user and routes through setUserData. A non-positive code or
	 * a parse error shows the server's "msg", and the outer catch silently drops a failure to read
	 * it.
	 */
	Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
		public void onResponse(JSONObject response) {

			hideLoadingView();
			try {
				try {

					Gson gson = new Gson();
					int code = response.getInt("code");
					if (code > 0) {
						User user = gson.fromJson(response.getString("data"),
								User.class);
						if (user != null) {

							EventBus.getDefault().post("9000");
							user.setPasswd(app.getUser_2().getPasswd());
							setUserData(user);
						} else
							showToastMsgShort("服务器链接错误");
					} else {
						showToastMsgShort(response.getString("msg"));
					}
				} catch (JsonSyntaxException e) {
					showToastMsgShort(response.getString("msg"));
					e.printStackTrace();
				} catch (JSONException e) {
					showToastMsgShort(response.getString("msg"));
					e.printStackTrace();
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Stores the user and picks the next screen by userType: "1" opens MerchantMainActivity. "0"
	 * reuses the first tracked activity as MainActivity when more than one is tracked, and
	 * otherwise starts a new MainActivity. Any other type stores the user without navigating.
	 */
	public void setUserData(User user) {
		app.setUser(user);
		Intent intent = new Intent();
		if (user.getUserType().equals("1")) {

			intent.setClass(AliPayActivity.this, MerchantMainActivity.class);
			startActivity(intent);
			app.removeActivity(this);
			this.finish();
		} else if (user.getUserType().equals("0")) {
			if (app.activities.size() > 1) {
				try {
					app.removeTopActivity(1);
					((MainActivity) app.activities.get(0))
							.showInterface(R.id.tab_index);
					app.removeActivity(this);
				} catch (Exception e) {
					intent.setClass(AliPayActivity.this, MainActivity.class);
					startActivity(intent);
					app.removeActivity(this);
					this.finish();
				}
			} else {
				intent.setClass(AliPayActivity.this, MainActivity.class);
				startActivity(intent);
				app.removeActivity(this);
				this.finish();
			}
		}
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {
		public void onErrorResponse(VolleyError error) {
			AliPayActivity.this.hideLoadingView();

		}
	};

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Shows the options and tracks one selected row in parentPosition, -1 meaning none.
	 */
	class ListAdapter extends BaseAdapter {
		ArrayList<Alipay> list;
		private int parentPosition = -1;

		public ListAdapter(ArrayList<Alipay> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a row only when no recycled view is given and keeps its child views in a
		 * ViewHolder tag; the selected row gets check_true and the others check_false.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.activity_alipay_listview_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_status = (TextView) convertView
						.findViewById(R.id.tv_status);
				viewHolder.tv_money = (TextView) convertView
						.findViewById(R.id.tv_money);
				viewHolder.image_ck = (ImageView) convertView
						.findViewById(R.id.image_ck);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();

			}
			if (list != null && list.size() > 0) {
				viewHolder.tv_status
						.setText(list.get(position).getTitle() != null ? list
								.get(position).getTitle().toString() : "");
				viewHolder.tv_money
						.setText(list.get(position).getMoney() != null ? list
								.get(position).getMoney().toString() : "");

				if (parentPosition == position) {
					viewHolder.image_ck
							.setBackgroundResource(R.drawable.check_true);
				} else {
					viewHolder.image_ck
							.setBackgroundResource(R.drawable.check_false);
				}
			}
			return convertView;
		}

		public class ViewHolder {
			private TextView tv_status;
			private TextView tv_money;
			private ImageView image_ck;

		}

		/**
		 * Clears the purchase fields first, so tapping the already-selected row deselects it and
		 * leaves total_fee empty. Tapping a different row selects it: in upgrade mode any position
		 * yields 199 with numType 1, and in normal mode row 0 yields 29/0 and row 1 yields 199/1.
		 */
		public void setSelectedItem(int position) {
			subject = "";
			body = "";
			total_fee = "";
			numType = -1;

			if (parentPosition != position) {
				parentPosition = position;
				if (ren > 0) {
					subject = "企业永久";// 升级时默认为永久企业版
					body = "企业永久";// 升级时默认为永久企业版
					total_fee = "199";
					numType = 1;
				} else {

					if (position == 0) {
					subject = "家庭永久";
					body = "家庭永久";
					total_fee = "29";
					numType = 0;
					}
					if (1 == position) {
					subject = "企业永久";
					body = "企业永久";
					total_fee = "199";
					numType = 1;
				}
				}

			} else {

				parentPosition = -1;

			}

		}
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected String getActivityName() {
		return "购买注册密码";
	}

	@Override
	@OnClick({ R.id.left_image, R.id.btn_pay })
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.left_image:
				finish();
				break;
			case R.id.btn_pay:
				// Blocks payment while no row is selected, because total_fee is empty then.
				if (total_fee != null && total_fee.equals("")) {
					showToastMsgShort("请选择购买种类");
					return;
				}
				// Sends the cached user's id as the buyer together with the selected option's
				// fields.
				new AlipaySubmit().request(app.getUser_2().getId(), subject,
						total_fee, body);
				break;

			}
		}
	}

	/**
	 * 支付接口
	 */
	class AlipaySubmit implements Response.Listener<JSONObject>,
			Response.ErrorListener {
		/**
		 * Shows the loading view and overwrites the shared request field with the order request;
		 * this object handles both the reply and errors.
		 */
		public void request(String puser, String subject, String fee, String body) {
			showLoadingView(null, null, false);
			request = new HttpRequest(Method.POST, Constant.InterfaceURL.ALIPAY,
					null, this, this, getParams(puser, subject, fee, body),
					AliPayActivity.this);
			mRequestQueue.add(request);
		}

		private Map<String, String> getParams(String puser, String subject,
				String fee, String body) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("params['puser']", puser); // 购买人id
			params.put("params['subject']", subject); // 购买标题
			params.put("params['total_fee']", fee); // 购买金额
			params.put("params['body']", body); // 购买描述
			return params;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			AliPayActivity.this.hideLoadingView();

		}

		@Override
		public void onResponse(JSONObject response) {
			AliPayActivity.this.hideLoadingView();
			/**
			 * data 为提交给支付宝的订单信息
			 */
			try {
				// A missing "data" key throws JSONException and shows the parse-failure toast; an
				// empty value shows the submit-failure toast.
				if (!response.getString("data").equals("")) {
					alipaygetData = response.getString("data");

					// PayTask.pay blocks until payment ends, so it runs on a separate thread.
					Thread payThread = new Thread(payRunnable);
					payThread.start();
					// alipaygetData 发送给支付宝 完成支付
				} else
					showToastMsgShort("提交失败");
			} catch (JSONException e) {
				e.printStackTrace();
				showToastMsgShort("数据解析失败");
			} catch (Exception e) {
				e.printStackTrace();
				showToastMsgShort("数据解析失败");
			}
		}
	}

	/**
	 * Alipay支付成功给服务器的接口
	 */
	class AlipaySucces implements Response.Listener<JSONObject>,
			Response.ErrorListener {
		/**
		 * Reports a completed payment with the user id and numType; this object handles both the
		 * reply and errors.
		 */
		public void request() {
			showLoadingView(null, null, false);
			request = new HttpRequest(Method.POST, Constant.InterfaceURL.PPAYSUCCES,
					null, this, this, getParams(),
					AliPayActivity.this);
			mRequestQueue.add(request);
		}

		private Map<String, String> getParams() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("params['userId']", app.getUser_2().getId());
			params.put("params['numType']", numType + "");
			return params;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			AliPayActivity.this.hideLoadingView();

		}

		@Override
		public void onResponse(JSONObject response) {
			AliPayActivity.this.hideLoadingView();
			try {
				// Without upgrade mode it logs in again so successListener reloads the user. In
				// upgrade mode it copies data.authDate onto the cached user, broadcasts "9000" and
				// closes the screen.
				if (response.getInt("code") > 0) {
					if (ren < 1)
						startLogin();
					else {
						String authDate = response.getJSONObject("data")
								.getString("authDate");
						User user = app.getUser_2();
						user.setAuthDate(authDate);
						app.setUser(user);
						showToastMsgShort("支付成功");
						EventBus.getDefault().post("9000");
						finish();
					}

				} else
					showToastMsgShort("提交失败");

			} catch (JSONException e) {
				e.printStackTrace();
				showToastMsgShort("数据解析失败");
			} catch (Exception e) {
				e.printStackTrace();
				showToastMsgShort("数据解析失败");
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Redraws every row so only the newly selected row shows the checked image.
		listAdapter.setSelectedItem(position);
		listAdapter.notifyDataSetChanged();
	}

	Runnable payRunnable = new Runnable() {

		@Override
		public void run() {
			// 构造PayTask 对象
			PayTask alipay = new PayTask(AliPayActivity.this);
			// 调用支付接口，获取支付结果
			String result = alipay.pay(alipaygetData, true);

			// Handing the result to mHandler moves the toasts and the follow-up request back to
			// the thread that created the handler.
			Message msg = new Message();
			msg.what = SDK_PAY_FLAG;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * Parses the SDK result string with PayResult and branches on its status: "9000" shows success
	 * and reports it to the server, "8000" shows pending, and any other status shows failure.
	 * Exceptions in this branch are swallowed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				try {
					PayResult payResult = new PayResult((String) msg.obj);

					String resultStatus = payResult.getResultStatus();

					// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
					if (TextUtils.equals(resultStatus, "9000")) {
						Toast.makeText(AliPayActivity.this, "支付成功",
								Toast.LENGTH_SHORT).show();

						if (numType > -1)
							new AlipaySucces().request();

					} else {
						// 判断resultStatus 为非“9000”则代表可能支付失败
						// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
						if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(AliPayActivity.this, "支付结果确认中",
									Toast.LENGTH_SHORT).show();

						} else {
							// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
							Toast.makeText(AliPayActivity.this, "支付失败",
									Toast.LENGTH_SHORT).show();

						}
					}
				} catch (Exception e) {
				}
				break;
			}
			// Shows msg.obj appended to a fixed prefix.
			case SDK_CHECK_FLAG: {
				Toast.makeText(AliPayActivity.this, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};
}
