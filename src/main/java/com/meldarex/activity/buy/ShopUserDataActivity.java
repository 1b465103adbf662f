/*
 * Shows one bidder's seller profile, passed in the launching Intent, with a two-page pager for its
 * fragments, a favourite toggle, a dial shortcut and a purchase-confirm button. Confirming
 * compares the plan total with the bid amount and opens a ShowDialog, whose onCk callback either
 * selects the seller by POST or creates a pay order and runs Alipay's PayTask on a worker thread.
 * Amounts computed in onClick are read later in onCk, and the order string saved by submitData's
 * listener is read by payRunnable. Both success paths post "1002" on EventBus and finish the
 * activity.
 */
package com.meldarex.activity.buy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.BaseActivity;
import com.meldarex.adapter.FrmViewDataAdapter;
import com.meldarex.app.R;
import com.meldarex.fragment.UFragment1;
import com.meldarex.fragment.UFragment2;
import com.meldarex.imageloader.ImageLoaders;
import com.meldarex.interfaces.AdapterInterface;
import com.meldarex.model.Bidder;
import com.meldarex.model.Comment;
import com.meldarex.model.PayResult;
import com.meldarex.util.Constant;
import com.meldarex.view.PublicViewPager;
import com.meldarex.volley.HttpRequest;
import com.meldarex.widget.ShowDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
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

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_shopuserdata)
public class ShopUserDataActivity extends BaseActivity  implements AdapterInterface,Response.ErrorListener,Response.Listener<JSONObject>{
	@ViewInject(R.id.cursor)
	private ImageView imageView;
	@ViewInject(R.id.imageView1)
	private ImageView imageView1;
	@ViewInject(R.id.tv_addree)
	private TextView tv_addree;//距离
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_nickname)
	private TextView tv_nickname;
	@ViewInject(R.id.textView1)
	private TextView textView1;
	@ViewInject(R.id.textView2)
	private TextView textView2;
	@ViewInject(R.id.menu_viewpager)
	private PublicViewPager menu_viewpager;
	@ViewInject(R.id.tv_amount)
	private TextView tv_amount;//计划总额
	@ViewInject(R.id.tv_bidamount)
	private TextView tv_bidamount;//描述提交总额
	@ViewInject(R.id.right_image)
	private ImageView right_image;//收藏按钮
	@ViewInject(R.id.item_adapter_small_ratingbar)
	private RatingBar item_adapter_small_ratingbar;//星级
	@ViewInject(R.id.tv_acceptorphone)
	private TextView tv_acceptorphone;//电话
	@ViewInject(R.id.bt_submit)
	private Button bt_submit;//确认采购
	/**
	 * Filled from Intent extras in onCreate; an absent extra becomes an empty string, so later
	 * equals calls and request params never see null from these three.
	 */
	private String purchasePlan;
	private String  status;
	private int currentItem;
	private Animation animation;//动画效果
	/**
	 * Set by initeCursor; the cursor slides offSet*2+bmWidth pixels between the two tabs.
	 */
	private int offSet ,bmWidth;//平移最大值
	private String alipaygetData;
	private List<Fragment> lists = new ArrayList<Fragment>();
	private UFragment1 uFragment1;
	private UFragment2 uFragment2;
	private HttpRequest request;
	/**
	 * Static, so every instance of this activity shares one Bidder and each onCreate overwrites
	 * it; it is null when the extra is missing, and the right_image and tv_acceptorphone handlers
	 * use it without a null check.
	 */
	public static Bidder bidder;
	private FrmViewDataAdapter mainFragmentAdapter;
	private List<Comment> commentlist;
	private Matrix matrix = new Matrix();
	/**
	 * Written by the bt_submit branch of onClick and read again in onCk, so the dialog result is
	 * only meaningful after that click has set them.
	 */
	private double amount = 0,bidamount = 0 , amcount;
	/**
	 * Keeps at least one integer digit and exactly two decimals, e.g. 1000 gives "1000.00" and 0.5
	 * gives "0.50"; used for both the dialog text and the Alipay total_fee.
	 */
	private DecimalFormat df = new DecimalFormat("######0.00");
	private String count;
	private ShowDialog showDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		bidder = (Bidder) getIntent().getSerializableExtra("bidder");
		status = (getIntent().getStringExtra("status") != null  ? getIntent().getStringExtra("status").toString():"");
		purchasePlan = (getIntent().getStringExtra("purchasePlan") != null  ? getIntent().getStringExtra("purchasePlan").toString():"");
		count = (getIntent().getStringExtra("count") != null  ? getIntent().getStringExtra("count").toString():"");
		// Falls back to getActivityName when there is no bidder or its alias name is null or
		// empty.
		if (bidder != null && bidder.getBusinessAliasName() != null && !bidder.getBusinessAliasName().equals("")) {
			tv_title.setText(bidder.getBusinessAliasName());
		}else {
			tv_title.setText(getActivityName());
		}
		initView();
	}
	private void initView() {
		uFragment1 = new UFragment1();
		uFragment2 = new UFragment2();
		lists.add(uFragment1);
		lists.add(uFragment2);
		// Runs before the adapter is attached so the cursor's start matrix is in place before any
		// page change.
		initeCursor();
		mainFragmentAdapter = new FrmViewDataAdapter(getSupportFragmentManager(),lists);
		menu_viewpager.setAdapter(mainFragmentAdapter);
		// With only two pages, a limit of 2 keeps both fragments alive, so uFragment2 can receive
		// comment data while page 0 is showing.
		menu_viewpager.setOffscreenPageLimit(2);
		menu_viewpager.setScrollable(true);
		menu_viewpager.setCurrentItem(0);
		menu_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int arg0) {
				switch (arg0) {
				case 0:
					textView1.setTextColor(getResources().getColor(R.color.public_colors));
					textView2.setTextColor(getResources().getColor(R.color.black));
					// A new TranslateAnimation is built only when moving between page 0 and page
					// 1; re-selecting the current page reuses the previous animation object.
					if (currentItem == 1) {
						animation = new TranslateAnimation(
								offSet*2+bmWidth, 0, 0, 0);
					}
					break;
				case 1:
					textView1.setTextColor(getResources().getColor(R.color.black));
					textView2.setTextColor(getResources().getColor(R.color.public_colors));
					if (currentItem == 0) {
						animation = new TranslateAnimation(0,
								offSet*2+bmWidth, 0, 0);
					}
					break;
				}
				// Updated after the switch because the slide direction depends on the page being
				// left.
				currentItem = arg0;
				animation.setDuration(100);
				animation.setFillAfter(true);
				imageView.startAnimation(animation);	

			}
		});
		if (status != null && !status.equals("") ) {
			// The confirm button is shown only when status is "3" and the logged-in user's type is
			// "0"; otherwise it keeps its layout visibility.
			if (status.equals("3") && app.getUser_2().getUserType().equals("0")) {//3 等待确认
				bt_submit.setVisibility(View.VISIBLE);
			}
		}
		// This text is later parsed with Double.parseDouble in onClick, so count must be numeric
		// by the time bt_submit is pressed.
		tv_amount.setText(count);//计划总额
		if (bidder != null) {
			// The score string is rounded to a whole star with DecimalFormat("0"), which rounds
			// half-even, e.g. "3.5" becomes 4 and "2.5" becomes 2; it must be null or a numeric string.
			if (bidder.getCommentScore() != null) {
				item_adapter_small_ratingbar.setRating(Float.valueOf(new DecimalFormat("0").format(Float.valueOf(bidder.getCommentScore()))));
			}
			if (bidder.getNikeName() != null  ) {
				tv_nickname.setText(bidder.getNikeName());
			}
			else if(bidder.getBusinessAliasName() != null){
				tv_nickname.setText(bidder.getBusinessAliasName());
			}
			// Defaults to "0" so the later parse in onClick has a number when the bid amount is
			// missing.
			tv_bidamount.setText(bidder.getBidAmount() != null ? bidder.getBidAmount() : "0");
			if (bidder.getPhone() != null && !bidder.getPhone().equals("")) {
				tv_acceptorphone.setText(bidder.getPhone());	
			}
			else if(bidder.getAcceptorPhone() != null){
				tv_acceptorphone.setText(bidder.getAcceptorPhone());		
			}
			// A distance is shown with two decimals, e.g. "1.5" becomes "1.50km"; without one, the
			// plain address is shown.
			if (bidder.getDistance() != null && !bidder.getDistance().equals("")) {
				DecimalFormat df = new DecimalFormat("######0.00");  
				tv_addree.setText(df.format(Double.valueOf(bidder.getDistance()))+"km");
			}
			else {
				tv_addree.setText(bidder.getAddress());
			}
			// Only likeUser equal to "1" counts as favourited; null or any other value shows the
			// empty heart.
			if (bidder.getLikeUser() != null  && bidder.getLikeUser().equals("1")) {	
				right_image.setImageResource(R.drawable.hreat_lock);
			}else {
				right_image.setImageResource(R.drawable.heart_collection);
			}	
			ImageLoaders.loadImage(bidder.getPhoto(), imageView1, R.drawable.ic_launcher,R.drawable.ic_launcher, null);
		}
	}
	
	// 检查是否 收藏了此店铺
	private void likeUserData() {
		Map<String,String> params = new HashMap<String,String>();
		// Sends the request only when likeUserId is non-empty, and passes the activity itself as
		// listener, so the reply is parsed by onResponse below.
		if (bidder.getLikeUserId() != null && !bidder.getLikeUserId().equals("")) {
			params.put("params['likeUser']", bidder.getLikeUserId());//收藏 用户id
			showLoadingView(null, null, true);
			request = new HttpRequest(Method.POST,Constant.InterfaceURL.U_PLIKEUSERLIST,null,this,this,params,this);
			mRequestQueue.add(request);
		}
	}
	private void initeCursor() {
		WindowManager wm =  this.getWindowManager();
		bmWidth = wm.getDefaultDisplay().getWidth(); 
		DisplayMetrics dm = getResources().getDisplayMetrics();	
		// With getWidth and widthPixels both equal to the screen width W, offSet is -W/4 and the
		// slide distance offSet*2+bmWidth is W/2, e.g. 1080 gives -270 and 540.
		offSet = (dm.widthPixels -bmWidth*2)/4;
		matrix.setTranslate(offSet, 0); 
		imageView.setImageMatrix(matrix);// 设置动画初始位置
	}
	@Override
	protected Context getContext() {
		return this;
	}
	@Override
	protected String getActivityName() {
		return "卖家信息";
	}
	@OnClick({R.id.left_image,R.id.right_image,R.id.textView1,R.id.textView2,R.id.bt_submit,R.id.tv_acceptorphone})
	public void onClick(View v){
		// The injected click handler can receive null, in which case nothing happens.
		if (v == null) return;
		switch (v.getId()) {
		case R.id.left_image:
			finish();
			break;
		case R.id.textView1:
			menu_viewpager.setCurrentItem(0);
			break;
		case R.id.textView2:
			menu_viewpager.setCurrentItem(1);
			break;
		case R.id.right_image:
			// The endpoint depends on the current likeUser flag; the flag and icon themselves
			// change only after the server answers in likeData.
			if (bidder.getLikeUser() != null  && bidder.getLikeUser().equals("1")) {
				likeData(Constant.InterfaceURL.U_PUNLIKEUSER);//取消收藏		
			}else {
				likeData(Constant.InterfaceURL.U_PLIKEUSER);//收藏
			}
			break;
		case R.id.bt_submit:
			//（1）若卖家报价5000，计划总价6000，差额1000元；
			//（2）若卖家报价5000，计划总价4000，差额1000元；
			amount = Double.parseDouble(tv_amount.getText().toString());
			bidamount = Double.parseDouble(tv_bidamount.getText().toString());	
			// Both amounts come from the TextViews, so they must be numeric. With a plan of 6000
			// and a bid of 5000, amcount is 1000 and the savings text shows "1000.00". With a plan
			// of 4000 and a bid of 5000, the increase text shows the same figure.
			if (bidamount > amount) {
				amcount = bidamount - amount;
				// The dialog is created once with this activity as its AdapterInterface, so its
				// buttons call back into onCk.
				if (showDialog == null) {
					showDialog = new ShowDialog(this,this, R.id.bt_submit);
				}
				showDialog.show();
				showDialog.setInitdate(String.format("选他购买比原计划增加%s元",df.format(amcount)));
			}else {
				amcount = amount - bidamount;
				if (showDialog == null) {
					showDialog = new ShowDialog(this,this, R.id.bt_submit);
				}
				showDialog.show();
				showDialog.setInitdate(String.format("选他购买比原计划节省%s元\n确定选他?",df.format(amcount)));
			}			
			break;
		case R.id.tv_acceptorphone:
			// Only getPhone is dialed, even when the label fell back to getAcceptorPhone;
			// ACTION_DIAL opens the dialer without placing the call.
			if (bidder.getPhone() != null) {
				Uri uri = Uri.parse("tel:" + bidder.getPhone());
				Intent it = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(it);
			}
			break;
		}
	}
	private boolean ckkm() {//大于2公里 return true 反之false
		// Parses the distance as a double and returns true only when it exceeds 2.
		if (bidder.getDistance() != null && Double.valueOf(bidder.getDistance()) > 2) { 
			return true;
		}
		return false;
	}
	
	// 收藏卖家 取消收藏卖家
	private void likeData(String likeuser){
		Map<String, String> params = new HashMap<String, String>();
		// bidderId is preferred over likeUserId; with neither set, no spinner is shown and no
		// request is sent.
		if (bidder.getBidderId() != null && !bidder.getBidderId().equals("")) {
			params.put("params['likeUser']",bidder.getBidderId());// 关注 用户id bidderid
		}else if (bidder.getLikeUserId() != null && !bidder.getLikeUserId().equals("")) {
			params.put("params['likeUser']",bidder.getLikeUserId());// 关注 用户id bidderid
		}else {
			return;
		}
		showLoadingView(null, null, true);// 显示加载的进度条
		request = new HttpRequest(Method.POST,likeuser,null,  new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					hideLoadingView();// 隐藏进度条
					int code = jsonObject.getInt("code");
					// A positive code flips the local likeUser flag and the heart icon; any other
					// code leaves both unchanged and shows no message.
					if (code > 0) {
						if (bidder.getLikeUser() != null  && bidder.getLikeUser().equals("1")) {
							bidder.setLikeUser("0");
							right_image.setImageResource(R.drawable.heart_collection);
							showToastMsgShort("取消收藏成功");
						}else {
							bidder.setLikeUser("1");
							right_image.setImageResource(R.drawable.hreat_lock);
							showToastMsgShort("收藏成功");
						}
					}
				} catch (Exception e) {
					showToastMsgShort("数据解析失败");
				}
			}
		} ,this,params,this);
		mRequestQueue.add(request);
	}
	//This method is called when an error occurs. (Even if a request is ultimately successful, it may "error" once or multiple times before it actually succeeds.)
	@Override
	public void onErrorResponse(VolleyError arg0) {
		// Shared error listener for every request here; it only clears the spinner and shows no
		// message.
		hideLoadingView();
	}
	//This method will be called when a request has finished processing.
	@SuppressWarnings("serial")
	@Override
	public void onResponse(JSONObject jsonObject) {
		try {
			hideLoadingView();
			Gson gson = new Gson();
			int code = jsonObject.getInt("code");// 状态码
			if (code > 0 ) {
				// The comments list sits two levels down, under data then bidders. Only a
				// non-empty list reaches uFragment2, so an empty result leaves the fragment as it
				// was.
				if (jsonObject.getString("data") != null  && !jsonObject.getString("data").equals("{}")) {//用户数据
					JSONObject json = new JSONObject(jsonObject.getString("data").toString());
					JSONObject json2 = new JSONObject(json.getString("bidders").toString());
					commentlist = gson.fromJson(json2.getString("comments"),new TypeToken<ArrayList<Comment>>(){}.getType());	
					if (commentlist != null && commentlist.size() > 0) {
						uFragment2.showData(commentlist);
					}
				}										
			}else {
				showToastMsgShort(jsonObject.getString("msg"));
			}														
		} catch (JsonSyntaxException | JSONException e) {
			showToastMsgShort("数据解析失败");
		}
	}
	@Override
	public void onCk(int id,int res) {
		// The dialog closes for any button, but only dialog_confirm proceeds; the branch reuses
		// the amounts from the last bt_submit click.
		showDialog.dismiss();
		if (id ==R.id.dialog_confirm) {
			//（1）若卖家报价5000，计划总价6000，差额1000元；
			//（2）若卖家报价5000，计划总价4000，差额1000元；
			if (bidamount > amount ) {
				// When the bid exceeds the plan, the difference is paid through Alipay before the
				// seller counts as chosen; otherwise the seller is selected directly.
				submitData(df.format(amcount)+"");// 支付调起	
			}else {
				chooseShop();// 选定此卖家
			}
		}
	}
	
	// 选定卖家
	private void chooseShop() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("params['purchasePlan']", purchasePlan);
		params.put("params['bidder']", bidder.getBidderId());
		showLoadingView(null, null, true);
		request = new HttpRequest(Method.POST, Constant.InterfaceURL.PAYORDER_PSELECTBIDDER, null, new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject jsonObject) {
				try { 
					hideLoadingView();
					int code = jsonObject.getInt("code");
					// A positive code posts "1002" so EventBus subscribers refresh, then closes
					// this screen.
					if (code > 0) {
						showToastMsgShort("选定成功");					
						EventBus.getDefault().post(Constant.CollectDetailCode.ORDERDETAIL); //1002 选定卖家  更新数据
						finish();
					}else {
						showToastMsgShort(jsonObject.getString("msg"));// 返回服务器信息
					}
				} catch (Exception e) {
					showToastMsgShort("数据解析失败");
				}
			}
		}, this, params, this);
		mRequestQueue.add(request);
	}
	private void submitData(String strcount) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("params['puser']", app.getUser_2().getId());
		params.put("params['subject']", "pdz");
		// The fee is the df-formatted difference, e.g. "1000.00" for a bid of 5000 against a plan
		// of 4000.
		params.put("params['total_fee']", strcount);
		params.put("params['body']", "追加货款");
		params.put("params['purchasePlan']", purchasePlan);
		params.put("params['bidder']", bidder.getBidderId());
		showLoadingView(null, null, false);
		request = new HttpRequest(Method.POST,Constant.InterfaceURL.PAYORDER_PCREATE,null,  new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideLoadingView();
				try {
					// The returned data is the order string for PayTask. It is stored in a field
					// for payRunnable, which runs on its own thread because PayTask.pay blocks
					// until payment ends.
					if (response.getString("data") != null  && !response.getString("data").equals("")) {
						alipaygetData = response.getString("data").toString();
						if(alipaygetData != null && !alipaygetData.equals("")){
							Thread payThread = new Thread(payRunnable);// 支付宝
							payThread.start();
						}else {
							showToastMsgShort("生成订单失败");
						}
					}else {
						if (response.getString("msg") != null) {
							showToastMsgShort(response.getString("msg").toString());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToastMsgShort("数据解析失败");
				} catch (Exception e) {
					e.printStackTrace();
					showToastMsgShort("数据解析失败");
				}
			}
		} ,this,params,this);
		mRequestQueue.add(request);
	}
	Runnable payRunnable = new Runnable() {// 支付宝支付业务
		@Override
		public void run() {
// 构造PayTask 对象
			PayTask alipay = new PayTask(ShopUserDataActivity.this);
			String result = null;
			result = alipay.pay(alipaygetData,true);
// 调用支付接口
			Message msg = new Message();
			msg.what = SDK_PAY_FLAG;
			msg.obj = result;
			// The result travels through mHandler, so the toasts and finish run on the thread
			// mHandler was created on, which is the thread that built this activity.
			mHandler.sendMessage(msg);
		}
	};
	protected static final int SDK_PAY_FLAG = 1;
	protected static final int SDK_CHECK_FLAG = 2;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				try {
					// On success this posts the same "1002" event as chooseShop, so subscribers
					// handle both selection paths alike.
					PayResult payResult = new PayResult((String) msg.obj);
					String resultStatus = payResult.getResultStatus();
// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
					if (TextUtils.equals(resultStatus, "9000")) {
						showToastMsgShort("选定成功");
						EventBus.getDefault().post(Constant.CollectDetailCode.ORDERDETAIL); //1002 选定卖家  更新数据
						finish();
					} else {
//						 判断resultStatus 为非“9000”则代表可能支付失败
//						 “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态
						if (TextUtils.equals(resultStatus, "8000")) {
							showToastMsgShort("支付结果确认中");
						} else {// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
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
