/*
 * Lets the current user from app.getUser_2() extend an authorization period: it shows the expiry
 * date and the days left, lists four fixed renewal plans, and pays for the chosen one through the
 * Alipay SDK. A tap on a row makes ListAdapter.setSelectedItem rewrite the shared fields subject,
 * body, total_fee and numType, which the pay button reads. The pay button posts those values to
 * the server to get an order string, which PayTask.pay takes on a worker thread; the result
 * returns to the main thread through mHandler. On status 9000 a second request reports numType,
 * and the authDate the server returns is stored on the user before the screen closes.
 */
package com.meldarex.activity.sell;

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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.BaseActivity;
import com.meldarex.app.MainActivity;
import com.meldarex.app.MerchantMainActivity;
import com.meldarex.app.R;
import com.meldarex.model.Alipay;
import com.meldarex.model.PayResult;
import com.meldarex.model.User;
import com.meldarex.util.Constant;
import com.meldarex.util.DateUtils;
import com.meldarex.volley.HttpRequest;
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

/**
 * 续费
 */
@ContentView(R.layout.activity_renew)
public class RenewActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	/**
	 * These views are bound by ViewUtils.inject in onCreate, so they stay null until that call has
	 * run.
	 */
	@ViewInject(R.id.ly_v0)
	private LinearLayout ly_v0;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_date)
	private TextView tv_date;
	@ViewInject(R.id.tv_time)
	private TextView tv_time;
	@ViewInject(R.id.pay_listivew)
	private ListView pay_listivew;
	/**
	 * Holds the four plan rows built in initview, and the adapter gets this same list; row order
	 * must match the position checks in setSelectedItem.
	 */
	private ArrayList<Alipay> list;
	private ListAdapter listAdapter;
	private HttpRequest request;
	/**
	 * An empty subject, body or total_fee means no plan is chosen; onClick refuses to pay while
	 * total_fee is empty.
	 */
	private String subject="";
	private String body="";
	private String total_fee="";
	/**
	 * -1 means no plan; 1 to 4 stand for month, quarter, year and three years, and the success
	 * handler reports to the server only when this is above -1.
	 */
	private int numType=-1;
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			hideLoadingView();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		// Injection must run before initview, which writes to the injected views at once.
		ViewUtils.inject(this);
		initview();
	}

	private void initview() {
		tv_title.setText("续费");
		tv_title.setTextColor(getResources().getColor(R.color.white));
		ly_v0.setVisibility(View.VISIBLE);
		tv_date.setText(app.getUser_2().getAuthDate());
		// Counts from today's date string to authDate, so an expiry ten days ahead shows 10天, a
		// past date gives a negative number, and an unparseable date shows 0天.
		tv_time.setText(daysBetween(DateUtils.getDateToString(System.currentTimeMillis()), app.getUser_2().getAuthDate())+"天");
		pay_listivew.setOnItemClickListener(this);
		list = new ArrayList<Alipay>();
		for (int i = 0; i < 4; i++) {
			Alipay item = new Alipay();
			if(i==0){
				item.setTitle("按月付");
				item.setMoney("500元/月");
			}
			if(i==1){
				item.setTitle("按季度付");
				item.setMoney("1300元/季度");
			}
			if(i==2){
				item.setTitle("按年付");
				item.setMoney("5000元/年");
			}
			if(i==3){
				item.setTitle("按3年付");
				item.setMoney("13000元/3年");
			}
			list.add(item);
		}
		listAdapter = new ListAdapter(list);
		pay_listivew.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
		// Measures every row and sets the ListView height to the sum, so all four rows show at
		// full height. For example, rows of 120 px with _2px at 2 px give 480 + 4*2 = 488.
		try {
	    	if(listAdapter!=null){
	            int totalHeight = 0;
	            int i_length = listAdapter.getCount(); 
	            for (int i = 0; i < i_length; i++) {
	                View listItem = listAdapter.getView(i, null, pay_listivew);
	                listItem.measure(0, 0);
	                totalHeight += listItem.getMeasuredHeight();
	            }
	            ViewGroup.LayoutParams params = pay_listivew.getLayoutParams();
	            params.height = totalHeight + (listAdapter.getCount() * (int)getResources().getDimension(R.dimen._2px));
	            // params.height最后得到整个ListView完整显示需要的高度
	            ViewGroup.MarginLayoutParams tipsViewMLp = (ViewGroup.MarginLayoutParams) params;
	            tipsViewMLp.setMargins(0, 0, 0, 0);
	            pay_listivew.setLayoutParams(params);
				}
			} catch (Exception e) {
		}
	}
	
    /**
     * 计算两个时间差，返回的时间差为天数
     */
    public static int daysBetween(String smdate ,String bdate) {
    	// Both strings are parsed as yyyy-MM-dd in the default time zone, and the millisecond gap
    	// is divided by 86,400,000 with truncation toward zero. A bdate three days after smdate
    	// gives 259,200,000 / 86,400,000 = 3.
    	int betweenDays = 0;  
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");  
        Calendar cal = Calendar.getInstance();  
        try {
			cal.setTime(sdf.parse(smdate));
			long time1 = cal.getTimeInMillis();               
	        cal.setTime(sdf.parse(bdate));  
	        long time2 = cal.getTimeInMillis();       
	        long between_days=(time2-time1)/(1000*3600*24);  
	        
	        // Turns the long count into an int. If either string fails to parse, betweenDays keeps
	        // its starting value of 0.
	        betweenDays=Integer.parseInt(String.valueOf(between_days));          
		} catch (ParseException e) {
			e.printStackTrace();
		}   
        return betweenDays;
    }  
	
	// 更新数据
	public void setUserData(User user) {
		app.setUser(user);
		Intent intent = new Intent();
		if (user.getUserType().equals("1")) {
			intent.setClass(RenewActivity.this, MerchantMainActivity.class);
			startActivity(intent);
			app.removeActivity(this);
			finish();
		} else if (user.getUserType().equals("0")) {
			if(app.activities.size()>1){
				try {
					app.removeTopActivity(1);
					((MainActivity) app.activities.get(0)).showInterface(R.id.tab_index);
					app.removeActivity(RenewActivity.this);
				} catch (Exception e) {
					intent.setClass(RenewActivity.this, MainActivity.class);
					startActivity(intent);
					app.removeActivity(RenewActivity.this);
					finish();
				}
			}else{
				intent.setClass(RenewActivity.this, MainActivity.class);
				startActivity(intent);
				app.removeActivity(RenewActivity.this);
				finish();
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected Context getContext() {
		return RenewActivity.this;
	}

	@Override
	protected String getActivityName() {
		return "购买注册密码";
	}

	@OnClick({ R.id.left_image,R.id.btn_pay})
	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			// 返回
			case R.id.left_image:
				finish();
				break;
			case R.id.btn_pay:
				if(total_fee!=null && total_fee.equals("")){
					showToastMsgShort("请选择购买种类");
				 	return;
				}
				new AlipaySubmit().request(app.getUser_2().getId(), subject, total_fee, body);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Tapping the selected row again clears the selection; notifyDataSetChanged redraws the
		// check marks.
		listAdapter.setSelectedItem(position);
		listAdapter.notifyDataSetChanged();
	}
	
    /**
     * 阿里支付提交
     */
    private String alipaygetData;
    class AlipaySubmit implements Response.Listener<JSONObject>, Response.ErrorListener{
		/**
		 * Shows a blocking loading view, then queues a POST; this object serves as both the
		 * success and the error listener.
		 */
		public void request(String puser,String subject,String total_fee,String body) {
			showLoadingView(null, null, false);
			request = new HttpRequest (Request.Method.POST, Constant.InterfaceURL.ALIPAY, null, this, this, getParams(puser,subject,total_fee,body), RenewActivity.this);
			mRequestQueue.add(request);
		}

		private Map<String, String> getParams(String puser,String subject,String total_fee,String body) {
			Map<String, String> params = new HashMap<String, String>();
			// The keys are sent literally in this bracketed form.
			params.put("params['puser']", puser);
		    params.put("params['subject']", subject);
		    params.put("params['total_fee']", total_fee);
		    params.put("params['body']", body);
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
				// A missing "data" key throws JSONException and gives the parse-failure toast. A
				// non-empty value starts a new thread, because PayTask.pay blocks until the user
				// finishes paying.
				if(!response.getString("data").equals("")){
					alipaygetData=response.getString("data");
				    Thread payThread = new Thread(payRunnable);
				    payThread.start();
				}else{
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
    }
    
	 /**
	  * Runs off the main thread. The raw result is wrapped in a Message tagged SDK_PAY_FLAG so
	  * that mHandler reads it on the main thread.
	  */
	 Runnable payRunnable = new Runnable(){   
	        @Override  
	        public void run() {  
	            // 构造PayTask 对象  
	            PayTask alipay = new PayTask(RenewActivity.this);  
	            // 调用支付接口，获取支付结果  
	            String result = alipay.pay(alipaygetData, true);
	            Message msg = new Message();  
	            msg.what = SDK_PAY_FLAG;  
	            msg.obj = result;  
	            mHandler.sendMessage(msg);  
	        }  
	    };  
	    
	    /**
	     * Created with the no-argument constructor during field set-up on the main thread, so it
	     * handles messages on the main looper.
	     */
	    private Handler mHandler = new Handler() {  
	        @SuppressWarnings("unused")  
	        public void handleMessage(Message msg) {  
	            switch (msg.what) {  
	            	case SDK_PAY_FLAG: {
	                    try {
	                    	PayResult payResult = new PayResult((String) msg.obj);
	                        // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
	                        String resultStatus = payResult.getResultStatus();
	                        // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档  
	                        if (TextUtils.equals(resultStatus, "9000")) {
	                        	Toast.makeText(RenewActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
								// With numType at -1 no plan was recorded, so the server is not
								// told and authDate stays as it was.
								if(numType>-1){
									new AlipaySucces().request();
								}
	                        } else {  
	                            // 判断resultStatus 为非“9000”则代表可能支付失败  
	                            // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）  
	                            if (TextUtils.equals(resultStatus, "8000")) {  
	                            	Toast.makeText(RenewActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();  
	                            } else {  
	                                // 其他值就可以判断为支付失败
	                            	Toast.makeText(RenewActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
	                            }
	                        }  
	                    } catch (Exception e) {
	                    }
	                    break;  
	                }  
	                case SDK_CHECK_FLAG: {  
	                	Toast.makeText(RenewActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();  
	                    break;  
	                }  
	                default:  
	                    break;  
	            }  
	        };  
	    };  
	    
	    /**
	     * These only tell message kinds apart in handleMessage, so they just need to differ.
	     */
	    protected static final int SDK_PAY_FLAG = 1;  
	    protected static final int SDK_CHECK_FLAG = 2; 
		
		/**
	     * 支付成功后
	     */
	    class AlipaySucces implements Response.Listener<JSONObject>, Response.ErrorListener{
			public void request() {
				showLoadingView(null, null, false);
				request = new HttpRequest (Request.Method.POST, Constant.InterfaceURL.PPAYSUCCES, null, this, this, getParams(), RenewActivity.this);
				mRequestQueue.add(request);
			}
	
			private Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("params['userId']", app.getUser_2().getId());    
				// Sent as text, for example "3" for the yearly plan.
				params.put("params['numType']", numType+"");    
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
					// Only a code above 0 updates anything; otherwise the loading view is hidden
					// and nothing else happens.
					if(response.getInt("code")>0){
						JSONObject dataJson=response.getJSONObject("data");
						String authDate=dataJson.getString("authDate");
						User userModel=app.getUser_2();
						// Writing the new authDate back into the stored user lets later reads of
						// app.getUser_2() see the extended expiry.
						userModel.setAuthDate(authDate);
						app.setUser(userModel);
						showToastMsgShort("支付成功");
						// Posts the String "9000" on the default EventBus before this screen
						// finishes.
						EventBus.getDefault().post("9000");	
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToastMsgShort("数据解析失败");
				} catch (Exception e) {
					e.printStackTrace();
					showToastMsgShort("数据解析失败");
				}
			} 
	    }
	    
	class ListAdapter extends BaseAdapter {

		ArrayList<Alipay> list;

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				// Rows are inflated without a parent and cached through ViewHolder tags, so
				// recycled rows skip the findViewById calls.
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_alipay_listview_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_status= (TextView) convertView.findViewById(R.id.tv_status);
				viewHolder.tv_money= (TextView) convertView.findViewById(R.id.tv_money);
				viewHolder.image_ck = (ImageView) convertView.findViewById(R.id.image_ck);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (list != null && list.size() > 0) {
				viewHolder.tv_status.setText(list.get(position).getTitle() != null ? list.get(position).getTitle().toString() : "");
				viewHolder.tv_money.setText(list.get(position).getMoney() != null ? list.get(position).getMoney().toString() : "");
				// Only the row at parentPosition gets check_true; every other row is reset to
				// check_false, because recycled views keep their old image.
				if (parentPosition == position) {
					viewHolder.image_ck.setBackgroundResource(R.drawable.check_true);
				} else {
					viewHolder.image_ck.setBackgroundResource(R.drawable.check_false);
				}
			}

			return convertView;
		}

		/**
		 * -1 means no row is selected; setSelectedItem toggles it.
		 */
		private int parentPosition = -1;

		public void setSelectedItem(int position) {
			// Clears all four fields first, so deselecting leaves total_fee empty and blocks
			// payment. For example, tapping row 2 sets "5000" and numType 3; tapping row 2 again
			// sets parentPosition to -1 with everything cleared.
			subject="";
			body="";
			total_fee="";
			numType=-1;
			if (parentPosition != position) {
				parentPosition = position;
				//1月费；2季费；3年费；4三年费；
				if(position==0){
					subject="按月付";
					body="按月付";
					total_fee="500";
					numType=1;
				}
				if(1==position){
					subject="按季度付";
					body="按季度付";
					total_fee="1300";
					numType=2;
				}
				if(2==position){
					subject="按年付";
					body="按年付";
					total_fee="5000";
					numType=3;
				}
				if(3==position){
					subject="按3年付";
					body="按3年付";
					total_fee="13000";
					numType=4;
				}
			} else {
				parentPosition = -1;
			}
		}

		public class ViewHolder {
			private TextView tv_status;
			private TextView tv_money;
			private ImageView image_ck;
		}
	}
	
}
