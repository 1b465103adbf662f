/*
 * Shows one purchase plan's detail on two swipeable fragment pages and, depending on the order
 * status from the intent and the user's type, offers one action button. The intent extras title,
 * status and purchasePlan are read in onCreate; status and purchasePlan are kept in static fields
 * that the click, dialog and response callbacks read later. For status "2" or "4" the button opens
 * a dialog, which calls back onCk with the entered text. onCk then posts either a bid amount or a
 * pay password, and onResponse closes the screen or opens the rating screen. For status "6" the
 * rating screen opens directly, using bidders held in MDFragment1's static fields.
 */
package com.meldarex.activity.buy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.BaseActivity;
import com.meldarex.activity.UpdatePayPswActivity;
import com.meldarex.adapter.FrmViewDataAdapter;
import com.meldarex.app.R;
import com.meldarex.fragment.MDFragment1;
import com.meldarex.fragment.MDFragment2;
import com.meldarex.interfaces.HelpDialogInterface;
import com.meldarex.model.Bidder;
import com.meldarex.util.Constant;
import com.meldarex.view.PublicViewPager;
import com.meldarex.volley.HttpRequest;
import com.meldarex.widget.OrderDialog;
import com.meldarex.widget.PayPswDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 待抢单
 */
@ContentView(R.layout.activity_menudetail)
public class OrderDetailActivity extends BaseActivity implements
		HelpDialogInterface, Response.Listener<JSONObject>, Response.ErrorListener {

	@ViewInject(R.id.menu_viewpager)
	private PublicViewPager menu_viewpager;
	private List<Fragment> lists = new ArrayList<Fragment>();
	private FrmViewDataAdapter mainFragmentAdapter;
	@ViewInject(R.id.bt_submit)
	private Button bt_submit;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	private String title;
	private OrderDialog orderDialog;
	private PayPswDialog payPswDialog;
	/**
	 * Static, so it holds the status of the most recently created instance and can be read from
	 * other classes.
	 */
	public static String status;
	@ViewInject(R.id.tv_unread)
	private TextView tv_unread;
	@ViewInject(R.id.tv_read)
	private TextView tv_read;
	private HttpRequest request;
	public static String purchasePlan;
	public MDFragment1 mDFragment1;
	public static MDFragment2 mDFragment2;
	/**
	 * True while the first page is showing; onPageSelected updates it on every page change.
	 */
	private static boolean currState = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Missing extras become "", so the later status.equals calls never run on null.
		title = getIntent().getStringExtra("title") != null ? getIntent()
				.getStringExtra("title").toString() : "";
		status = getIntent().getStringExtra("status") != null ? getIntent()
				.getStringExtra("status").toString() : "";
		purchasePlan = getIntent().getStringExtra("purchasePlan") != null ? getIntent()
				.getStringExtra("purchasePlan").toString() : "";
		if (title != null && !title.equals("")) {
			tv_title.setText(title);
		} else {
			tv_title.setText(getActivityName());
		}
		// Only statuses "2", "3", "4" and "6" change the button. "2" applies only to user type
		// "1", "3" and "4" only to user type "0", and "6" to anyone; every other case keeps the
		// button as the layout defines it.
		if (!status.equals("")) {
			if (status.equals("2")) {
				// 出价抢单
				if (app.getUser_2().getUserType().equals("1")) {// 卖菜
					bt_submit.setVisibility(View.VISIBLE);
					bt_submit.setText("出价抢单");
				}
			} else if (status.equals("3")) {
				// 点选定的卖家
				if (app.getUser_2().getUserType().equals("0")) {
					// For status "3" the button is restyled as a hint, and onClick has no branch
					// for "3", so tapping it does nothing.
					bt_submit
							.setBackgroundColor(getResources().getColor(
									R.color.common_background));
					bt_submit.setVisibility(View.VISIBLE);
					bt_submit.setText("提示: 点击选择适合的卖家帮您送菜");
					bt_submit.setTextColor(getResources().getColor(
							R.color.public_colors));
				}
			} else if (status.equals("4")) {
				// 确定验收
				if (app.getUser_2().getUserType().equals("0")) {// 买菜
					bt_submit.setVisibility(View.VISIBLE);
					bt_submit.setText("确定验收");
				}
			} else if (status.equals("6")) {
				bt_submit.setVisibility(View.VISIBLE);
				bt_submit.setText("去评价");
			}
		}
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mDFragment1 = new MDFragment1();
		mDFragment2 = new MDFragment2();
		lists.add(mDFragment1);
		lists.add(mDFragment2);
		mainFragmentAdapter = new FrmViewDataAdapter(
				getSupportFragmentManager(), lists);
		menu_viewpager.setAdapter(mainFragmentAdapter);
		// 设置缓存
		menu_viewpager.setOffscreenPageLimit(2);
		menu_viewpager.setScrollable(true);
		menu_viewpager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					// 滑动动画监听
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}

					@Override
					public void onPageSelected(int arg0) {
						// Page 0 maps to true (first tab highlighted); page 1 maps to false.
						currState = arg0 == 0 ? true : false;
						setSelectTab(currState);
					}
				});

		// Status "3" opens on the second page; every other status opens on the first.
		if (status.equals("3")) {
			setSelectTab(false);
			menu_viewpager.setCurrentItem(1);
		} else {
			setSelectTab(true);
			menu_viewpager.setCurrentItem(0);
		}
	}

	/**
	 * 设置标签
	 */
	private void setSelectTab(boolean b) {
		// When b is true, tv_unread gets the theme colour with white text to match page 0. The
		// setSelected flags go to the opposite tabs from the highlight.
		if (b) {
			tv_unread.setTextColor(getResources().getColor(R.color.white));
			tv_unread.setBackgroundColor(getResources().getColor(
					R.color.public_colors));
			tv_read.setTextColor(getResources().getColor(R.color.black));
			tv_read.setBackgroundColor(getResources()
					.getColor(R.color.white));
			tv_unread.setSelected(false);
			tv_read.setSelected(true);
		} else {
			tv_unread.setTextColor(getResources().getColor(R.color.black));
			tv_unread.setBackgroundColor(getResources()
					.getColor(R.color.white));
			tv_read.setTextColor(getResources().getColor(R.color.white));
			tv_read.setBackgroundColor(getResources().getColor(
					R.color.public_colors));
			tv_unread.setSelected(true);
			tv_read.setSelected(false);
		}
	}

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
		return "待抢单";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 点击事件
	 * 
	 * @param v
	 */
	@OnClick({ R.id.bt_submit, R.id.tv_unread, R.id.tv_read, R.id.left_image })
	public void onClick(View v) {
		// Tapping a tab sets the highlight directly. setCurrentItem then also fires
		// onPageSelected, which updates currState.
		if (v != null) {
			switch (v.getId()) {
			case R.id.left_image:
				finish();
				break;
			case R.id.tv_unread:
				setSelectTab(true);
				menu_viewpager.setCurrentItem(0);
				break;
			case R.id.tv_read:
				setSelectTab(false);
				menu_viewpager.setCurrentItem(1);
				break;
			case R.id.bt_submit:
				if (status.equals("2")) {
					// 出价抢单
					orderDialog = new OrderDialog(this, this, v.getId());
					orderDialog.show();
					orderDialog.setInitdate( MDFragment1.tv_count.getText().toString());
				}else if (status.equals("4")) {
					// 确定验收
					payPswDialog = new PayPswDialog(this, this, v.getId());
					payPswDialog.show();
				}else if (status.equals("6")) {
					// 去评价
					Intent intent=new Intent(this,CommentUserActivity.class);
					intent.putExtra("purchasePlan",purchasePlan);
					intent.putExtra("receiver", MDFragment1.receiver);
					// The loop keeps the last bidder whose isBid is "1". For example, with [A "0",
					// B "1"], B is passed; if none match, nothing is started.
					if(MDFragment1.bidderlist!=null&&MDFragment1.bidderlist.size()>0){
						Bidder bidders=null;
						for (Bidder bidder : MDFragment1.bidderlist) {
							if(bidder.getIsBid().equals("1")){
								bidders=bidder;
							}
						}
						if(bidders!=null){
							intent.putExtra("bidder",bidders);
							startActivity(intent);
						}
					}             
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 提交付款
	 */
	private void submitData(String paypassed) {
		// Called from onCk for status "4". It closes the password dialog, sends the plan and
		// password to P_PACCEPT, and the reply arrives in onResponse.
		if (payPswDialog != null && payPswDialog.isShowing())
			payPswDialog.dismiss();
		Map<String, String> params = new HashMap<String, String>();
		params.put("params['purchasePlan']", purchasePlan);
		params.put("params['payPasswd']", paypassed);
		showLoadingView(null, null, true);
		request = new HttpRequest(Method.POST, Constant.InterfaceURL.P_PACCEPT, null,
				this, this, params, this);
		mRequestQueue.add(request);
	}

	/**
	 * 提交出价
	 */
	private void pbidData(String paypassed) {
		// Called from onCk for status "2". Nothing is sent when purchasePlan is empty; the dialog
		// text is sent as the bid amount to SELL_PBID.
		if (purchasePlan != null && !purchasePlan.equals("")) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("params['purchasePlan']", purchasePlan);
			params.put("params['amount']", paypassed);
			showLoadingView(null, null, true);
			this.request = new HttpRequest(Method.POST, Constant.InterfaceURL.SELL_PBID,
					null, this, this, params, this);
			mRequestQueue.add(request);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Either request failing only hides the loading view, and no message is shown.
		hideLoadingView();
	}

	@Override
	public void onResponse(JSONObject response) {
		try {
			hideLoadingView();
			// Both requests share this listener, so the success handling branches on status. A
			// code above 0 means success; otherwise the server's msg is shown.
			int code = response.getInt("code");
			if (code > 0) {
				if (status.equals("2")) {
					// 出价抢单
					showToastMsgShort("你已经报名,等待买菜选定采购者");
					finish();
				}else if (status.equals("4")) {
					// 待评价
					Intent intent=new Intent(this,CommentUserActivity.class);
					intent.putExtra("purchasePlan",purchasePlan);
					if(MDFragment1.bidderlist!=null&&MDFragment1.bidderlist.size()>0){
						Bidder bidders=null;
						for (Bidder bidder : MDFragment1.bidderlist) {
							if(bidder.getIsBid().equals("1")){
								bidders=bidder;
							}
						}
						if(bidders!=null){
							intent.putExtra("bidder",bidders);
							startActivity(intent);
							finish();
						}
					}             
				} else {
					showToastMsgShort("操作成功");
				}

			} else {
				String msg = response.getString("msg");
				showToastMsgShort(msg);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onCk(int vid, int id, String text) {
		// Only a positive view id is acted on. dialog_out opens the pay-password screen, and any
		// other id sends the entered text according to status.
		if (vid > 0) {
			if (vid == R.id.dialog_out) {
				// 忘记密码
				startActivity(new Intent(this, UpdatePayPswActivity.class));
			} else {
				if (status.equals("4")) {
					// 确定验收
					submitData(text);
				} else if (status.equals("2")) {
					// 出价抢单
					pbidData(text);
				}
			}
		}
	}

	@Override
	public void onEventMainThread(Object event) {
		super.onEventMainThread(event);
		// The string event "1002" posted on the event bus closes this screen.
		if (event.equals(Constant.CollectDetailCode.ORDERDETAIL)) {
			finish();
		}
	}
}
