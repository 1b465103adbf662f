/*
 * Shows the profile of one bidder passed in by Intent, with two swipeable fragment tabs and a
 * sliding cursor under them, and lets the user choose that bidder for a purchase plan. onCreate
 * reads the Intent extras into fields, and initView fills the views from them. The submit button
 * compares the bid with the amount shown and opens a confirm dialog. Its answer comes back through
 * onCk, which either selects the bidder directly (chooseShop) or first creates an extra-payment
 * order (submitData). That order is paid through Alipay on a background thread, and mHandler calls
 * chooseShop when the result status is "9000". The heart icon toggles a favourite through likeData
 * and flips receiver's likeUser flag when the server reports success.
 */
package com.meldarex.activity.sell;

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
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.BaseActivity;
import com.meldarex.adapter.FrmViewDataAdapter;
import com.meldarex.app.R;
import com.meldarex.fragment.SFragment1;
import com.meldarex.fragment.SFragment2;
import com.meldarex.imageloader.ImageLoaders;
import com.meldarex.interfaces.AdapterInterface;
import com.meldarex.model.Comment;
import com.meldarex.model.PayResult;
import com.meldarex.model.Receiver;
import com.meldarex.util.Constant;
import com.meldarex.view.PublicViewPager;
import com.meldarex.volley.HttpRequest;
import com.meldarex.widget.ShowDialog;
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
public class PurchaserActivity extends BaseActivity implements AdapterInterface,Response.ErrorListener {

	@ViewInject(R.id.ly_v2)
	private LinearLayout ly_v2;

	@ViewInject(R.id.imageView1)
	private ImageView imageView1;

	@ViewInject(R.id.tv_addree)
	private TextView tv_addree;

	@ViewInject(R.id.menu_viewpager)
	private PublicViewPager menu_viewpager;

	@ViewInject(R.id.textView1)
	private TextView textView1;

	@ViewInject(R.id.textView2)
	private TextView textView2;
	@ViewInject(R.id.tv_acceptorphone)
	private TextView tv_acceptorphone;

	@ViewInject(R.id.cursor)
	private ImageView imageView;
	@ViewInject(R.id.right_image)
	private ImageView right_image;

	@ViewInject(R.id.tv_bidamount)
	private TextView tv_bidamount;

	@ViewInject(R.id.item_adapter_small_ratingbar)
	private RatingBar item_adapter_small_ratingbar;
	@ViewInject(R.id.tv_nickname)
	private TextView tv_nickname; 
	
	@ViewInject(R.id.bt_submit)
	private Button bt_submit; 
	
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	
	@ViewInject(R.id.tv_amount)
	private TextView tv_amount;
	/** 接收别人送过来的数据 **/
	public static Receiver receiver;
	/** 评论列表 **/
	public static List<Comment> commentlist;
	/**
	 * Created on the first submit tap and reused after that; it reports the user's choice back
	 * through onCk.
	 */
	private ShowDialog showDialog;
	/** 条目动画 **/
	private Animation animation;
	/** 偏移量 **/
	private int offSet;
	/** 当前页 **/
	private int currentItem;
	/** 屏幕宽度 **/
	private int bmWidth;
	/**
	 * Empty when the extra is missing; the value "3" together with user type "0" reveals the
	 * submit button.
	 */
	private String status;
	/** 需求Id **/
	private String purchasePlan;
	/** 购买数量 **/
	private String count;
	/** 差价 **/
	private double amcount;
	private Matrix matrix = new Matrix();
	/**
	 * Page order matters: index 0 is sFragment1 and index 1 is sFragment2, matching the tab switch
	 * and the textView1/textView2 clicks.
	 */
	private List<Fragment> lists = new ArrayList<Fragment>();
	private FrmViewDataAdapter mainFragmentAdapter;
	private SFragment1 sFragment1;
	private SFragment2 sFragment2;
	private HttpRequest request;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binds every @ViewInject field and the @OnClick handler; it must run before any view
		// field is used, starting with tv_title below.
		ViewUtils.inject(this);
		// These are static fields, so their values outlive this instance and are replaced each
		// time the activity is created again.
		receiver = (Receiver) this.getIntent().getSerializableExtra("receiver");
		commentlist = (List<Comment>) this.getIntent().getSerializableExtra("commentlist");
		// Missing extras become empty strings, so later equals checks never meet null.
		status=this.getIntent().getStringExtra("status")!=null?getIntent().getStringExtra("status").toString():"";
		purchasePlan=this.getIntent().getStringExtra("purchasePlan")!=null?getIntent().getStringExtra("purchasePlan").toString():"";
		count=this.getIntent().getStringExtra("count")!=null?getIntent().getStringExtra("count").toString():"";
		tv_title.setText(getActivityName());
		// initView reads status, count and receiver, so the extras must be loaded before it runs.
		initView();
		/** 起初让框框不显示 **/
		ly_v2.setVisibility(View.GONE);
	
	}

	private void initView() {
		sFragment1 = new SFragment1();
		sFragment2 = new SFragment2();
		lists.add(sFragment1);
		lists.add(sFragment2);
		/** 初始化条目 **/
		initeCursor();
		mainFragmentAdapter = new FrmViewDataAdapter(getSupportFragmentManager(), lists);
		menu_viewpager.setAdapter(mainFragmentAdapter);
		// A limit of 2 keeps both fragments alive while swiping between the tabs.
		menu_viewpager.setOffscreenPageLimit(2);
		/** 设置是否支持滑动 **/
		menu_viewpager.setScrollable(true);
		menu_viewpager.setCurrentItem(0);
		menu_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				switch (arg0) {
				case 0:
					textView1.setTextColor(getResources().getColor(R.color.public_colors));
					textView2.setTextColor(getResources().getColor(R.color.black));
					if (currentItem == 1) {
						// A new animation is built only when the selection moves between the two
						// pages. The distance is offSet*2+bmWidth: with a width of 1080, offSet is
						// -270 and the cursor moves 540.
						animation = new TranslateAnimation(offSet * 2 + bmWidth, 0, 0, 0);
					}
					break;
				case 1:
					textView1.setTextColor(getResources().getColor(R.color.black));
					textView2.setTextColor(getResources().getColor(R.color.public_colors));
					if (currentItem == 0) {
						animation = new TranslateAnimation(0, offSet * 2 + bmWidth, 0, 0);
					}
					break;

				}
				// The page is recorded before the animation starts, so the next selection knows
				// which direction to slide.
				currentItem = arg0;
				animation.setDuration(100);
				// Keeps the cursor at its end position after the 100 ms slide.
				animation.setFillAfter(true);
				imageView.startAnimation(animation);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		
		// The button appears only for status "3" when the current user type is "0"; otherwise it
		// keeps its layout visibility.
		if (status != null && !status.equals("")&&status.equals("3")) {
			if (app.getUser_2().getUserType().equals("0")) {
				bt_submit.setVisibility(View.VISIBLE);
			}
		}
		/** 购买数量 **/
		tv_amount.setText(count);
		
		if (receiver != null) { // 数据不为空的时候有值专递
			// The nickname is preferred over the acceptor name, and a non-empty phone over the
			// acceptor phone.
			if (receiver.getNikeName() != null) {
				tv_nickname.setText(receiver.getNikeName());
			} else if (receiver.getAcceptor() != null) {
				tv_nickname.setText(receiver.getAcceptor());
			}

			// Defaults to "0" so the bid parsed on submit is always a number when the amount is
			// absent.
			tv_bidamount.setText(receiver.getAmount() != null ? receiver.getAmount() : "0"); // 报价

			if (receiver.getPhone() != null && !receiver.getPhone().equals("")) {
				tv_acceptorphone.setText(receiver.getPhone());// 电话号码
			} else if (receiver.getAcceptorPhone() != null) { // 电话号码
				tv_acceptorphone.setText(receiver.getAcceptorPhone());
			}

			if (receiver.getDistance() != null && !receiver.getDistance().equals("")) {
				DecimalFormat df = new DecimalFormat("######0.00");
				// The distance gets two decimals, e.g. "3.456" shows as "3.46km"; without a
				// distance the address is shown instead.
				tv_addree.setText(df.format(Double.valueOf(receiver.getDistance())) + "km");
			} else {
				tv_addree.setText(receiver.getAddress());
			}
			// The flag "1" means favourited; the same flag decides between like and unlike when
			// the heart is clicked.
			if (receiver.getLikeUser() != null && receiver.getLikeUser().equals("1")) {
				right_image.setImageResource(R.drawable.hreat_lock);
			} else {
				right_image.setImageResource(R.drawable.heart_collection);
			}
			/** 设置头像 **/
			ImageLoaders.loadImage(receiver.getPhoto(), imageView1, R.drawable.ic_launcher, R.drawable.ic_launcher, null);
			if (receiver.getCommentScore() != null) {
				// The score is rounded to a whole number first, using DecimalFormat's default
				// half-even rounding, so "3.6" becomes 4 and "2.5" becomes 2.
				item_adapter_small_ratingbar.setRating(Float.valueOf(new DecimalFormat("0").format(Float.valueOf(receiver.getCommentScore()))));
			}

		}
	}

	/** 初始化条目 **/
	private void initeCursor() {
		WindowManager wm = getWindowManager();
		bmWidth = wm.getDefaultDisplay().getWidth() ;// 获取屏幕宽度
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// bmWidth is the full display width, so when both widths read w this gives (w - 2w)/4 =
		// -w/4, e.g. -270 for 1080.
		offSet = (dm.widthPixels - bmWidth * 2) / 4;
		matrix.setTranslate(offSet, 0);
		imageView.setImageMatrix(matrix);
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected String getActivityName() {
		// The title switches on the same user type "0" that controls the submit button.
		return app.getUser_2().getUserType().equals("0") ? "卖家信息" : "买家信息";
	}

	@OnClick({ R.id.left_image, R.id.textView1, R.id.bt_submit, R.id.textView2, R.id.right_image, R.id.tv_acceptorphone })
	public void onClick(View v) {

		if (v != null) {
			switch (v.getId()) {
			case R.id.bt_submit:
				// Example: bid 120 against amount 100 gives amcount 20, and the dialog says
				// "20.00" more. Bid 80 gives amcount -20, and the dialog shows a saving of 20.00.
				double amount = Double.parseDouble((tv_amount.getText().toString()));// 需求购买量
				double bidamount = Double.parseDouble(tv_bidamount.getText().toString()); // 买家报价
				if (bidamount > amount) { // 比原价贵的时候

					DecimalFormat df = new DecimalFormat("######0.00");

					amcount = bidamount - amount;
					if (showDialog == null) {
						showDialog = new ShowDialog(this, this, R.id.bt_submit);
					}
					// The dialog is shown before its text is set; the same instance is reused, so
					// the text is replaced on every tap.
					showDialog.show();
					showDialog.setInitdate(String.format("选他购买比原计划增加%s元",df.format(amcount)));
					
				} else {
					
					DecimalFormat df = new DecimalFormat("######0.00");
					
					amcount = bidamount - amount;
					if (showDialog == null) {
						showDialog = new ShowDialog(this, this, R.id.bt_submit);
					}
					showDialog.show();
					showDialog.setInitdate(String.format("选他购买比原计划节省%s元\n确定选他?",df.format(amount - bidamount)));
				}
				break;

			case R.id.tv_acceptorphone:
				// Only receiver.getPhone() is dialled, so when the view shows just the acceptor
				// phone, a tap does nothing.
				if (receiver != null && receiver.getPhone() != null) {
					Uri uri = Uri.parse("tel:" + receiver.getPhone());
					// ACTION_DIAL opens the dialer with the number filled in and does not place
					// the call itself.
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(intent);
				}

				break;
			case R.id.textView1:
				menu_viewpager.setCurrentItem(0);
				break;
			case R.id.textView2:
				menu_viewpager.setCurrentItem(1);
				break;
			case R.id.left_image:
				finish();
				break;
			case R.id.right_image:
				/** 收藏 **/
				if (receiver.getLikeUser() != null && receiver.getLikeUser().equals("1")) {
					// The current flag picks the unlike URL when favourited and the like URL
					// otherwise; the flag itself changes only after the server succeeds.
					likeData(Constant.InterfaceURL.U_PUNLIKEUSER);
				} else {
					likeData(Constant.InterfaceURL.U_PLIKEUSER);
				}
				break;

			}
		}
	}

	/** 收藏或取消收藏 **/
	private void likeData(String url) {
		Map<String, String> params = new HashMap<String, String>();
		// Returns before the loading view is shown, so there is nothing to hide.
		if (receiver.getId() == null || receiver.getId().equals("")) {
			return;
		}
		params.put("params['likeUser']", receiver.getId());
		showLoadingView(null, null, true);
		request = new HttpRequest(Method.POST, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					hideLoadingView();
					int code = response.getInt("code");
					// Only a positive code flips the local flag and icon; other codes change
					// nothing and show no message.
					if (code > 0) {
						if (receiver.getLikeUser() != null && receiver.getLikeUser().equals("1")) {
							receiver.setLikeUser("0");
							right_image.setImageResource(R.drawable.heart_collection);
							showToastMsgShort("取消收藏成功");
						} else {
							receiver.setLikeUser("1");
							right_image.setImageResource(R.drawable.hreat_lock);
							showToastMsgShort("收藏成功");
						}
					}
				} catch (Exception e) {
					showToastMsgShort("数据解析失败");
				}
			}
		}, this, params, this);
		mRequestQueue.add(request);
	}
	
	
	/** 选他购买 **/
	private void chooseShop(){
		Map<String, String> params = new HashMap<String, String>();
		// purchasePlan is empty when the Intent did not carry it.
		params.put("params['purchasePlan']", purchasePlan);
		params.put("params['receiver']", receiver.getId());
		showLoadingView(null, null, true);
		request = new HttpRequest(Method.POST, Constant.InterfaceURL.PAYORDER_PSELECTBIDDER, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					hideLoadingView();
					int code = response.getInt("code");
					if (code > 0) {
						showToastMsgShort("选定成功");
						/** 需求单状态 **/
						EventBus.getDefault().post(Constant.CollectDetailCode.THREE_UPATE);
						finish();
					} else {
						showToastMsgShort(response.getString("msg"));
					}
				} catch (Exception e) {
					showToastMsgShort("数据解析失败");
				}

			}
		}, this, params, this);
		mRequestQueue.add(request);
	}

	
	
	@Override
	public void onErrorResponse(VolleyError error) {
		// Only hides the loading view; a failed request shows no message, and the local state
		// stays as it was.
		hideLoadingView();

	}

	@Override
	public void onCk(int id, int vid) {
		if (id == R.id.dialog_confirm) {
			showDialog.dismiss();
			// Uses the amcount from the last submit tap: a positive value goes through payment,
			// while zero or a negative value selects the bidder directly.
			if (amcount>0) {//追加货款比计划贵的时候
				// Formatted to two decimals because it is sent as total_fee, e.g. 20 becomes
				// "20.00".
				submitData(new DecimalFormat("######0.00").format(amcount));
			}else{//比计划节省 直接确定选他 不走支付宝
				chooseShop();
			}

		} else if (id == R.id.dialog_out) {
			showDialog.dismiss();
		}

	}

	/** 生成追加货款订单并支付 **/
	private void submitData(String strcount) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("params['puser']", app.getUser_2().getId());
		params.put("params['subject']", "pdz");
		params.put("params['total_fee']", strcount);
		params.put("params['body']", "追加货款");
		params.put("params['purchasePlan']", purchasePlan);// 购买需求ID
		params.put("params['receiver']", receiver.getId());
		
		showLoadingView(null, null, false);
		request = new HttpRequest(Method.POST, Constant.InterfaceURL.PAYORDER_PCREATE, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideLoadingView();
				try {
					// getString throws JSONException when "data" is absent, and the catch below
					// handles it.
					if (!response.getString("data").equals("")) {
						alipaygetData = response.getString("data");
						if (alipaygetData != null && !alipaygetData.equals("")) {
							// PayTask.pay blocks, so it runs on a new thread; the result returns
							// through mHandler.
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

	private String alipaygetData;

	/**
	 * Reads alipaygetData, which is assigned just before this runnable's thread starts.
	 */
	Runnable payRunnable = new Runnable() {
		@Override
		public void run() {
			PayTask alipay = new PayTask(PurchaserActivity.this);
			String result = alipay.pay(alipaygetData, true);
			Message msg = new Message();
			msg.what = SDK_PAY_FLAG;
			msg.obj = result;
			// The Handler was created with this activity, on the main thread, so handleMessage
			// runs there and may touch views.
			mHandler.sendMessage(msg);
		}
	};

	protected static final int SDK_PAY_FLAG = 1;
	protected static final int SDK_CHECK_FLAG = 2;

	/**
	 * Turns the raw Alipay result into a PayResult and acts on its status string.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG:
				try {
					PayResult payResult = new PayResult((String) msg.obj);
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						showToastMsgShort("支付成功");
						// The bidder is selected only after status "9000"; "8000" and every other
						// status leave the plan unchanged.
						chooseShop();
					} else {
						// 判断resultStatus 为非"9000"则代表可能支付失败
						// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
						if (TextUtils.equals(resultStatus, "8000")) {
							showToastMsgShort("支付结果确认中");
						} else {
							// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
							showToastMsgShort("支付失败");
						}
					}
				} catch (Exception ex) {
				}
				break;
			case SDK_CHECK_FLAG:
				// Displays whatever object arrives with this code as text.
				showToastMsgShort("检查结果为：" + msg.obj);
				break;
			default:
				break;
			}
		};
	};
}
