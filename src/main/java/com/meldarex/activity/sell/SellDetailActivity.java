/*
 * Shows one purchase plan in two swipeable fragment pages, with a single action button whose role
 * depends on the status string from the intent. For status "2" the button opens an OrderDialog,
 * and the entered amount comes back through onCk(id, vid, amount) into pbidData. For "3" a
 * ShowDialog confirm comes back through onCk(id, vid) into outSignUp. For "6" the button opens
 * SellCommentActivity with the fragment's receiver. Both POSTs answer in onResponse, which
 * branches on the same status, while setSelectTab keeps the two tab labels in step with the pager,
 * whether the user clicks a tab or swipes.
 */
package com.meldarex.activity.sell;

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
import com.meldarex.adapter.FrmViewDataAdapter;
import com.meldarex.app.R;
import com.meldarex.fragment.SellMDFragment1;
import com.meldarex.fragment.SellMDFragment2;
import com.meldarex.interfaces.AdapterInterface;
import com.meldarex.interfaces.HelpDialogInterface;
import com.meldarex.util.Constant;
import com.meldarex.view.PublicViewPager;
import com.meldarex.volley.HttpRequest;
import com.meldarex.widget.OrderDialog;
import com.meldarex.widget.ShowDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@ContentView(R.layout.activity_menudetail)
public class SellDetailActivity extends BaseActivity implements AdapterInterface, HelpDialogInterface, Response.ErrorListener, Response.Listener<JSONObject> {
	@ViewInject(R.id.menu_viewpager) private PublicViewPager menu_viewpager;
	/**
	 * Static fields are shared by every instance of this activity, so each onCreate overwrites
	 * bt_submit, status, purchasePlan and mDFragment2 for all of them.
	 */
	@ViewInject(R.id.bt_submit) public static Button bt_submit;
	private HttpRequest request;
	@ViewInject(R.id.tv_title) private TextView tv_title;
	private String title;
	private FrmViewDataAdapter mainFragmentAdapter;
	/**
	 * True while page 0 is shown; it is updated by onPageSelected.
	 */
	private static boolean currState = true;
	private List<Fragment> lists = new ArrayList<Fragment>();
	public SellMDFragment1 mDFragment1;
	public static SellMDFragment2 mDFragment2;
	@ViewInject(R.id.tv_unread) private TextView tv_unread;
	@ViewInject(R.id.tv_read) private TextView tv_read;
	public static String status;
	public static String purchasePlan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		title = getIntent().getStringExtra("title") != null ? getIntent().getStringExtra("title").toString() : "";
		// Empty defaults let the later status.equals checks run without a null check.
		status = getIntent().getStringExtra("status") != null ? getIntent().getStringExtra("status").toString() : "";
		purchasePlan = getIntent().getStringExtra("purchasePlan") != null ? getIntent().getStringExtra("purchasePlan").toString() : "";
		if (title != null && !title.equals("")) {
			tv_title.setText(title);
		} else {
			tv_title.setText(getActivityName());
		}
		// Statuses "2", "3", "4" and "6" make the button visible. Status "4" turns it into a
		// coloured notice, and onClick has no branch for "4". Any other status keeps the layout's
		// visibility.
		if (!status.equals("")) {
			if (status.equals("2")) {
				bt_submit.setVisibility(View.VISIBLE);
				bt_submit.setText("出价抢单");
			} else if (status.equals("3")) {
				bt_submit.setVisibility(View.VISIBLE);
				bt_submit.setText("退出报名");
			} else if (status.equals("4")) {
				bt_submit.setBackgroundColor(getResources().getColor(R.color.common_background));
				bt_submit.setVisibility(View.VISIBLE);
				bt_submit.setText("提示: 请按约定时间及商品送货给买家");
				bt_submit.setTextColor(getResources().getColor(R.color.public_colors_tv_v3));
			} else if (status.equals("6")) {
				bt_submit.setVisibility(View.VISIBLE);
				bt_submit.setText("去评价");
			}
		}
		initView();
	}

	private void initView() {
		mDFragment1 = new SellMDFragment1();
		mDFragment2 = new SellMDFragment2();
		lists.add(mDFragment1);
		lists.add(mDFragment2);
		mainFragmentAdapter = new FrmViewDataAdapter(getSupportFragmentManager(), lists);
		menu_viewpager.setAdapter(mainFragmentAdapter);
		// With two pages this keeps both fragments alive, so the SellMDFragment1 fields that
		// onClick reads stay populated.
		menu_viewpager.setOffscreenPageLimit(2);
		menu_viewpager.setScrollable(true);
		menu_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				currState = position == 0 ? true : false;
				setSelectTab(currState);
			}
		});
		setSelectTab(true);
		menu_viewpager.setCurrentItem(0);
	}

	/**
	 * true highlights tv_unread (page 0) and false highlights tv_read (page 1); the selected flags
	 * are always set opposite to the highlight.
	 */
	private void setSelectTab(boolean isRead) {
		if (isRead) {
			tv_unread.setTextColor(getResources().getColor(R.color.white));
			tv_unread.setBackgroundColor(getResources().getColor(R.color.public_colors));
			tv_read.setTextColor(getResources().getColor(R.color.black));
			tv_read.setBackgroundColor(getResources().getColor(R.color.white));
			tv_unread.setSelected(false);
			tv_read.setSelected(true);
		} else {
			tv_unread.setTextColor(getResources().getColor(R.color.black));
			tv_unread.setBackgroundColor(getResources().getColor(R.color.white));
			tv_read.setTextColor(getResources().getColor(R.color.white));
			tv_read.setBackgroundColor(getResources().getColor(R.color.public_colors));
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

	@OnClick({ R.id.tv_unread, R.id.tv_read, R.id.bt_submit, R.id.left_image })
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.bt_submit:
				if (status.equals("2")) {
					// A canBid that is present and false blocks the bid and shows its message; a
					// null canBid lets the flow continue.
					if (mDFragment1.canBid != null && !mDFragment1.canBid.isCanBid()) {
						showToastMsgShort(mDFragment1.canBid.getMsg());
						return;
					}
					// The dialog opens only when the fragment's count text is non-empty, and that
					// text is passed in as the dialog's initial value.
					if (SellMDFragment1.tv_count.getText().toString() != null && !SellMDFragment1.tv_count.getText().toString().equals("")) {
						orderDialog = new OrderDialog(this, this, R.id.bt_submit);
						orderDialog.show();
						orderDialog.setInitdate(SellMDFragment1.tv_count.getText().toString());
					}
				} else if (status.equals("3")) {
					// The warning dialog's confirm button leads to outSignUp through onCk(id,
					// vid).
					showDialog = new ShowDialog(this, this, R.id.bt_submit);
					showDialog.show();
					showDialog.setInitdate("退出报名将影响您的信誉减少您的经验值");
				} else if (status.equals("6")) {
					// The fragment's receiver is passed as a serializable extra together with the
					// plan id, which SellCommentActivity needs in order to post.
					if (SellMDFragment1.receiver != null) {
						Intent intent = new Intent(this, SellCommentActivity.class);
						intent.putExtra("purchasePlan", purchasePlan);
						intent.putExtra("receiver", SellMDFragment1.receiver);
						startActivity(intent);
					}
				}
				break;
			case R.id.tv_unread:
				setSelectTab(true);
				menu_viewpager.setCurrentItem(0);
				break;
			case R.id.tv_read:
				setSelectTab(false);
				menu_viewpager.setCurrentItem(1);
				break;
			case R.id.left_image:
				finish();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Withdraws the sign-up for this plan, and the success path runs in onResponse under status
	 * "3".
	 */
	private void outSignUp() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("params['purchasePlan']", purchasePlan);
		showLoadingView(null, null, true);
		request = new HttpRequest(Method.POST, Constant.InterfaceURL.SELL_OUTPBID, null, this, this, params, this);
		mRequestQueue.add(request);
	}

	@Override
	public void onResponse(JSONObject data) {
		try {
			hideLoadingView();
			int code = data.getInt("code");
			// Success handling depends on status: "2" is a placed bid and "3" a withdrawal, and
			// both post events and close the screen. Any other status only shows the generic
			// toast.
			if (code > 0) {
				String msg = "操作成功";
				if (status.equals("2")) {
					msg = "你已经报名,等待买菜选定采购者";
					showToastMsgShort(msg);
					EventBus.getDefault().post(Constant.CollectDetailCode.MTWO_UPATE);
					finish();
				} else if (status.equals("3")) {
					msg = "退出报名成功";
					showToastMsgShort(msg);
					EventBus.getDefault().post(Constant.CollectDetailCode.MTWO_UPATE);
					EventBus.getDefault().post(Constant.CollectDetailCode.THREE_UPATE);
					finish();
				} else {
					showToastMsgShort(msg);
				}
			} else {
				showToastMsgShort(data.getString("msg"));
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		hideLoadingView();
	}

	private ShowDialog showDialog;
	private OrderDialog orderDialog;

	/**
	 * Called by OrderDialog; a positive id means confirm, and the amount is passed to the bid
	 * request unchanged.
	 */
	@Override
	public void onCk(int id, int vid, String amount) {
		if (id > 0) {
			orderDialog.dismiss();
			pbidData(amount);
		}
	}

	private void pbidData(String amount) {
		// No bid is sent when purchasePlan is empty.
		if (purchasePlan != null && !purchasePlan.equals("")) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("params['purchasePlan']", purchasePlan);
			params.put("params['amount']", amount);
			showLoadingView(null, null, true);
			request = new HttpRequest(Method.POST, Constant.InterfaceURL.SELL_PBID, null, this, this, params, this);
			mRequestQueue.add(request);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bt_submit != null && bt_submit.getContext() == this) {
			bt_submit = null;
		}
		if (mDFragment2 != null && lists.contains(mDFragment2)) {
			mDFragment2 = null;
		}
	}

	@Override
	public void onEventMainThread(Object event) {
		super.onEventMainThread(event);
		// "101" is posted by SellCommentActivity after a successful comment, so this detail screen
		// closes with it.
		if (event.equals("101")) {
			finish();
		}
	}

	@Override
	public void onCk(int id, int vid) {
		// The dialog is dismissed for any positive id, but only the dialog_confirm button
		// withdraws the sign-up.
		if (id > 0) {
			showDialog.dismiss();
			if (id == R.id.dialog_confirm) {
				outSignUp();
			}
		}
	}
}
