/*
 * Shows five fixed deposit tiers and lets the user pay an extra deposit through Alipay. initview
 * builds the tiers locally and sizes the ListView to fit all rows. getData asks the server for the
 * user's level, then onResponse highlights that row and sets the matching image. Tapping a row
 * stores its amount in total_fee, and the submit button runs addPay. addPay posts an order
 * request, and the returned order string is passed to PayTask on a worker thread. The pay result
 * comes back through mHandler on the main thread.
 */
package com.meldarex.activity.sell;

import android.content.Context;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.BaseActivity;
import com.meldarex.app.R;
import com.meldarex.model.MessageUser;
import com.meldarex.model.PayResult;
import com.meldarex.util.Constant;
import com.meldarex.volley.HttpRequest;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的保证金
 * 
 */

@ContentView(R.layout.activity_mymargin)
public class MyMarginActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, Response.ErrorListener, Response.Listener<JSONObject> {

	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_deposit)
	private TextView tv_deposit;// 保证金等级说明
	@ViewInject(R.id.mymargin)
	private ImageView mymargin; // 保证金图片
	
	/**
	 * Found by findViewById in initview instead of by injection.
	 */
	private ListView city_listivew;
	private ArrayList<MessageUser> list;
	private ListAdapter listAdapter;
	
	private HttpRequest request;
	/**
	 * Set only by onItemClick and null until a row is tapped; addPay refuses to send while it is
	 * null.
	 */
	private String total_fee;//价格
	
	
   
    /**
     * The what codes that mHandler switches on.
     */
    protected static final int SDK_PAY_FLAG = 1;

    protected static final int SDK_CHECK_FLAG = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before tv_title is used.
		ViewUtils.inject(this);
		tv_title.setText(getActivityName());
		
		initview();
		getData();
	}

	private void initview() {
		this.findViewById(R.id.bt_submit).setOnClickListener(this);
		
		
		city_listivew=(ListView)findViewById(R.id.city_listivew);
		city_listivew.setOnItemClickListener(this);
		
		MessageUser m;
		
		list=new ArrayList<MessageUser>();
		// Row i stores its amount as the title, the next amount as the time, and a tier image. The
		// row index also serves as the level number in onResponse, and the switch there uses the
		// same drawables in the same order.
		for (int i = 0; i < 5; i++) {
			m=new MessageUser();
			if(i==0){
				m.setTitle("0");
				m.setTime("200");
				m.setImag(R.drawable.mymargin_four);
			}
			if(i==1){
				m.setTitle("500");
				m.setTime("1000");
				m.setImag(R.drawable.mymargin_three);
			}
			if(i==2){
				m.setTitle("2000");
				m.setTime("3000");
				m.setImag(R.drawable.mymargin_two);
			}
			if(i==3){
				m.setTitle("5000");
				m.setTime("8000");
				m.setImag(R.drawable.mymargin_one);
			}
			if(i==4){
				m.setTitle("10000");
				m.setTime("30000");
				m.setImag(R.drawable.mymargin_five);
			}
			list.add(m);
		}
		
		listAdapter=new ListAdapter(list);
		city_listivew.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
		// Gives the list a fixed height that shows every row without scrolling. Each row is
		// inflated and measured with unspecified sizes (measure(0, 0)), the heights are summed,
		// and one _2px dimension is added per row. For example, five rows of 100 px with the
		// dimension at 2 px give 5*100 + 5*2 = 510.
		if(listAdapter!=null){
			int totalHeight = 0;
			int i_length=listAdapter.getCount();
			for (int i = 0; i < i_length; i++) {
				View listItem = listAdapter.getView(i, null, city_listivew);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = city_listivew.getLayoutParams();
			params.height = totalHeight + (listAdapter.getCount()*(int)getResources().getDimension(R.dimen._2px));
			((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
			city_listivew.setLayoutParams(params);
		}
	}

	/**
	 * Fetches the current level and deposit for the logged-in seller; onResponse handles the
	 * answer.
	 */
	private void getData() {
		HashMap<String, String> map = new HashMap<String, String>();
		showLoadingView(null, null, true);
		request = new HttpRequest(Method.POST, Constant.InterfaceURL.SELL_LEVEL, null, this, this, map, this);
		mRequestQueue.add(request);
	}
	
	/**
	 * With no tier picked, only a toast is shown. Otherwise it sends the user id, the platform and
	 * the chosen tier amount, for example "2000" after tapping row 2.
	 */
	private void addPay(){
        if(total_fee==null){
        	showToastMsgShort("请选择追加保证额");
        }else{
        	Map<String, String> params = new HashMap<String, String>();
			params.put("params['puser']", app.getUser_2().getId());
			params.put("params['platform']", "Android");
			params.put("params['subject']", "bzj");
			params.put("params['total_fee']", total_fee);
			params.put("params['body']", "追加保证金");
			showLoadingView(null, null, true);
			request = new HttpRequest(Method.POST, Constant.InterfaceURL.SELL_PAYORDER, null, new Response.Listener<JSONObject>(){

				@Override
				public void onResponse(JSONObject response) {
					 hideLoadingView();
					try {
						// Any non-empty "data" is taken as the Alipay order string. It is stored
						// in alipaygetData before the thread starts, and Thread.start guarantees
						// the new thread sees that write.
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
					}catch (Exception e) {
						e.printStackTrace();
						showToastMsgShort("数据解析失败");
					}
				}
				
			}, this, params, this);
			mRequestQueue.add(request);
        }
	}
	
    /**
     * Shared between the order response, which writes it, and payRunnable, which reads it.
     */
    private String alipaygetData;
    /**
     * 用于封装独立的Runnable对象。
     */
    Runnable payRunnable = new Runnable() {

        @Override
        public void run() {
            // 构造PayTask 对象
            PayTask alipay = new PayTask(MyMarginActivity.this);
            // 调用支付接口，获取支付结果
            String result = alipay.pay(alipaygetData,true);
            // The raw result string cannot touch views from this thread, so it is posted to
            // mHandler.
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    };
    
    

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and can show toasts and call finish.
	 */
	private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {                	
                	try {
                		// Any exception while reading the result is swallowed silently, with no
                		// toast.
                		PayResult payResult = new PayResult((String) msg.obj);
                		String resultStatus = payResult.getResultStatus();
                		// 判断resultStatus 为9000则代表支付成功
                		if (TextUtils.equals(resultStatus, "9000")) {
                			Toast.makeText(MyMarginActivity.this, "支付成功",Toast.LENGTH_SHORT).show();		
                			// Closes the screen only on success; pending and failed results leave
                			// the user here.
                			finish();
                		} else {
                			// "8000"代表支付结果还在等待确认
                			if (TextUtils.equals(resultStatus, "8000")) {
                				Toast.makeText(MyMarginActivity.this, "支付结果确认中",Toast.LENGTH_SHORT).show();
                				
                			} else {
                				// 其他值判断为支付失败
                				Toast.makeText(MyMarginActivity.this, "支付失败",Toast.LENGTH_SHORT).show();
                				
                			}
                		}
                		} catch (Exception e) {	
                		}
                	break;
                }
                case SDK_CHECK_FLAG: {
                   Toast.makeText(MyMarginActivity.this, "检查结果为：" + msg.obj,Toast.LENGTH_SHORT).show();
                       break;
                }
                default:
                   break;
            }
        };
    };
 


	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected String getActivityName() {
		return "我的保证金";
	}

	/**
	 * bt_submit also gets this as its listener in initview, so both routes end in this same
	 * method.
	 */
	@OnClick({R.id.left_image,R.id.bt_submit})
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.left_image:
				this.finish();
				break;
				
			case R.id.bt_submit:
				addPay();//提交订单获取支付参数
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Toggles the tapped row's check mark and takes that row's title as the amount. For example,
	 * tapping row 3 sets total_fee to "5000"; a tap that unchecks the row clears total_fee.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		listAdapter.setSelectedItem(position);
		listAdapter.notifyDataSetChanged();
		total_fee=listAdapter.parentPosition == -1 ? null : list.get(position).getTitle();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		hideLoadingView();
	}

	/**
	 * The "data" string is parsed as a nested JSON object, and its "code" is not checked.
	 * userLevel is read as an int row index. A non-numeric level or a missing key throws, and the
	 * catch shows a parse-failure toast.
	 */
	@Override
	public void onResponse(JSONObject response) {
		try {
			hideLoadingView();
			if(!response.getString("data").equals("")){
				JSONObject json = new JSONObject(response.getString("data"));
				String userLevel = json.getString("userLevel");// 卖家等级
				String deposit = json.getString("deposit");// 保证金
				
				if (userLevel != null) {
					// %s is replaced by the deposit text from the server.
					tv_deposit.setText(String.format("保证金等级说明(单位:%s元)", deposit));
					int level = Integer.valueOf(userLevel);
					// Goes through the toggle, so it checks the level row when nothing was
					// selected before. It does not set total_fee, so submitting still needs a tap.
					listAdapter.setSelectedItem(level);
					listAdapter.notifyDataSetChanged();
					// A level outside 0 to 4 matches no case and leaves the image unchanged.
					switch (level) {
					case 0:
						mymargin.setBackgroundResource(R.drawable.mymargin_four);
						break;
					case 1:
						mymargin.setBackgroundResource(R.drawable.mymargin_three);
						break;
					case 2:
						mymargin.setBackgroundResource(R.drawable.mymargin_two);
						break;
					case 3:
						mymargin.setBackgroundResource(R.drawable.mymargin_one);
						break;
					case 4:
						mymargin.setBackgroundResource(R.drawable.mymargin_five);
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToastMsgShort("数据解析失败");
		}
	}
	
	
	class ListAdapter extends BaseAdapter {
		ArrayList<MessageUser> list;
		/**
		 * -1 means no row is checked.
		 */
		private int parentPosition = -1;
		public ListAdapter(ArrayList<MessageUser> list) {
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
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_mymargin_listview_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_prive = (TextView) convertView.findViewById(R.id.tv_prive);
				viewHolder.tv_price_lines = (TextView) convertView.findViewById(R.id.tv_price_lines);
				viewHolder.image_ck = (ImageView) convertView.findViewById(R.id.image_ck);
				viewHolder.image_ranking = (ImageView) convertView.findViewById(R.id.image_ranking);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (list != null && list.size() > 0) {
				viewHolder.tv_price_lines.setText(list.get(position).getTime() != null ? list.get(position).getTime().toString() : "");
				viewHolder.tv_prive.setText(list.get(position).getTitle() != null ? list.get(position).getTitle().toString() : "");
				viewHolder.image_ranking.setBackgroundResource(list.get(position).getImag());

				// Only the row whose index equals parentPosition gets check_true; recycled rows
				// are reset to check_false.
				if (parentPosition == position) {
					viewHolder.image_ck.setBackgroundResource(R.drawable.check_true);
				} else {
					viewHolder.image_ck.setBackgroundResource(R.drawable.check_false);
				}
			}
			return convertView;
		}
		
		/**
		 * Selecting a new row replaces the old one, and selecting the same row again clears it.
		 * For example: -1, tap 2 gives 2, tap 2 again gives -1.
		 */
		public void setSelectedItem(int position) {
			if (this.parentPosition != position) {
				this.parentPosition = position;
			} else {
				this.parentPosition = -1;
			}
		}

		public class ViewHolder {
			private TextView tv_prive;
			private TextView tv_price_lines;
			private ImageView image_ck;
			private ImageView image_ranking;
		}
	}
}
