/*
 * Lets the user pick one of six fixed top-up amounts and then pay that amount through Alipay. A
 * tap in the grid highlights the cell and stores the matching amount string in sumamounts. Confirm
 * posts that amount and the user id to the order-create endpoint. The order string in the
 * response's data field goes to PayTask on a background thread, and the raw result returns to the
 * main thread through mHandler as an SDK_PAY_FLAG message. A 9000 status returns result code 1001
 * and closes the screen; any other status only shows a toast.
 */
package com.meldarex.activity.buy;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Request;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_paycreate)
public class PayCreateActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,View.OnClickListener,Response.ErrorListener {

	@ViewInject(R.id.gv_v1)
	private GridView gridView;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.left_image)
	private ImageView left_image;
	@ViewInject(R.id.image_add_amount_price)
	private ImageView image_add_amount_price;
	private GridViewAdapter adapter;
	private HttpRequest request;
	private List<String> mList;
	/**
	 * Amount sent as total_fee. It is a plain number string kept in step with the highlighted grid
	 * cell, and starts at 50 to match cell 0.
	 */
	private String sumamounts=null;
	/**
	 * Message codes read by mHandler: SDK_PAY_FLAG carries the PayTask result string in msg.obj,
	 * and SDK_CHECK_FLAG carries a value appended to a toast.
	 */
	protected static final int SDK_PAY_FLAG = 1;
	protected static final int SDK_CHECK_FLAG = 2;
	/**
	 * Set from the order response before payRunnable is started, so the payment thread reads the
	 * order just created.
	 */
	private String alipaygetData;//支付宝订单信息
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initview();
	}
	
	

	private void initview() {
		tv_title.setText(getActivityName());
		tv_title.setTextColor(getResources().getColor(R.color.white));
		left_image.setImageResource(R.drawable.down_arrow3);
		
		// Labels are display-only; onItemClick maps each position to its amount by index, so
		// reordering or adding labels needs the same change there.
		mList = new ArrayList<String>();
		mList.add("充 ￥50");
		mList.add("充 ￥100");
		mList.add("充 ￥300");
		mList.add("充 ￥500");
		mList.add("充 ￥1000");
		mList.add("充 ￥2000");
		sumamounts="50";
		adapter = new GridViewAdapter(this, mList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		// Highlights cell 0 so the visible selection matches the initial sumamounts of 50.
		adapter.changeState(0);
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
		return "充值";
	}

	/*
	 * 点击按钮事件
	 */
	@Override
	@OnClick({ R.id.bt_out,R.id.bt_confirm,R.id.left_image })
	public void onClick(View v) {
		if (null != v) {
			switch (v.getId()) {
			case R.id.left_image:
				finish();
				break;
			case R.id.bt_confirm:
				submitData(sumamounts);
				break;
			case R.id.bt_out:
				finish();
				break;
			}
		}
	}

	private void submitData(String strcount) {
		Map<String, String> params = new HashMap<String, String>();
		// getUser_2() must be non-null here because its id is read directly; total_fee is the
		// selected amount, e.g. "300" after tapping the third cell.
		params.put("params['puser']", app.getUser_2().getId());
		params.put("params['subject']", "cz");
		params.put("params['total_fee']",strcount);
		// Every request ends with the loading view hidden, either in onResponse or in
		// onErrorResponse.
		showLoadingView(null, null, false);
		request = new HttpRequest(Request.Method.POST,
				Constant.InterfaceURL.PAYOEDER_CREATE, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						hideLoadingView();
						try {
							// A missing data key makes getString throw, which lands in the
							// JSONException branch; an empty string shows the submit-failed toast
							// instead.
							if(!response.getString("data").equals("")){
								alipaygetData=response.getString("data");
								if(alipaygetData!=null&&!alipaygetData.equals("")){
									// PayTask.pay blocks until the Alipay flow ends, so it runs on
									// its own thread rather than the main thread.
									Thread payThread = new Thread(payRunnable);
									payThread.start();
								}else
									showToastMsgShort("生成订单失败");
								}else
								showToastMsgShort("提交失败");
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Redraws the highlight first; a position outside 0 to 5 would move the highlight but
		// leave sumamounts unchanged.
		adapter.changeState(position);
		switch (position) {
		case 0:
			sumamounts="50";
			break;
		case 1:
			sumamounts="100";
			break;
		case 2:
			sumamounts="300";
			break;
		case 3:
			sumamounts="500";
			break;
		case 4:
			sumamounts="1000";
			break;
		case 5:
			sumamounts="2000";
			break;
		default:
			break;
		}
	}

	/**
	 * Selector grid in which exactly one cell, selectorPosition, gets the filled background and
	 * white text, while the others get the outline background and accent text; selectorPosition
	 * starts at 0.
	 */
	public class GridViewAdapter extends BaseAdapter {
		private Context mContext;
		private List<String> mList;
		private int selectorPosition;

		public GridViewAdapter(Context context, List<String> mList) {
			this.mContext = context;
			this.mList = mList;
		}

		@Override
		public int getCount() {
			return mList != null ? mList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mList != null ? mList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return mList == null ? 0 : position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh view is inflated on every call and convertView is ignored, so each
			// notifyDataSetChanged rebuilds all six cells.
			View view = View.inflate(mContext, R.layout.simple_grid_item, null);
			RelativeLayout mRelativeLayout = (RelativeLayout) view
					.findViewById(R.id.ll);
			TextView textView = (TextView) view.findViewById(R.id.tv_title);
			textView.setText(mList.get(position));
			if (selectorPosition == position) {
				mRelativeLayout.setBackgroundResource(R.drawable.grid_shap_two);
				textView.setTextColor(Color.parseColor("#FFFFFF"));
			} else {
				mRelativeLayout.setBackgroundResource(R.drawable.grid_shap_one);
				textView.setTextColor(Color.parseColor("#ED5668"));
			}
			return view;
		}

		/**
		 * notifyDataSetChanged makes the grid call getView again, so the old and new highlighted
		 * cells both repaint.
		 */
		public void changeState(int pos) {
			selectorPosition = pos;
			notifyDataSetChanged();
		}
	}
	
	// 支付宝支付方法
	Runnable payRunnable = new Runnable() {
		@Override
		public void run() {
			// 构造PayTask 对象
			PayTask alipay = new PayTask(PayCreateActivity.this);
			// 调用支付接口，获取支付结果
			String result = alipay.pay(alipaygetData, true);

			Message msg = new Message();
			msg.what = SDK_PAY_FLAG;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
	};
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and can show toasts and finish the activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				try {
					// PayResult parses the raw SDK string into fields, including the resultStatus
					// tested below.
					PayResult payResult = new PayResult((String) msg.obj);
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
					if (TextUtils.equals(resultStatus, "9000")) {
						showToastMsgShort("支付成功");
						// Returns code 1001 with the launching intent; leaving through the back
						// arrow or bt_out sets no result.
						PayCreateActivity.this.setResult(1001,  PayCreateActivity.this.getIntent());  
						finish();
						
					} else {
						// 判断resultStatus 为非“9000”则代表可能支付失败
						// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
						if (TextUtils.equals(resultStatus, "8000")) {
							showToastMsgShort("支付结果确认中");

						} else {
							// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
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

}
