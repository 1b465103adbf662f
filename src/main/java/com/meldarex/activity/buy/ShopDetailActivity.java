/*
 * Shows one purchase plan's detail as a two-page ViewPager. Page 0 lists unfinished items grouped
 * by category, with subtotals and percentage shares. Page 1 lists finished items grouped by
 * calendar entry and category, and lets the user tick items for a running subtotal. onResume calls
 * getData, whose POST response is parsed in onResponse; that rebuilds the list adapters and
 * stretches each ListView with showhiht so it shows all rows inside its ScrollView. Delete and
 * finish actions go through a ShowDialog whose confirm callback onCk dispatches by the originating
 * view id; both re-fetch on success. Static fields are shared with the static showlistView.
 */
package com.meldarex.activity.buy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.activity.BaseActivity;
import com.meldarex.adapter.ShopUserDataAdapter;
import com.meldarex.app.R;
import com.meldarex.imageloader.ImageLoaders;
import com.meldarex.interfaces.AdapterInterface;
import com.meldarex.model.FinishCalendars;
import com.meldarex.model.Food;
import com.meldarex.model.TypenFinishTypes;
import com.meldarex.util.Constant;
import com.meldarex.util.DateUtils;
import com.meldarex.view.InnerGridView;
import com.meldarex.view.PublicViewPager;
import com.meldarex.volley.HttpRequest;
import com.meldarex.widget.CanceShowDialog;
import com.meldarex.widget.ShowDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人 采购单界面
 * 
 */
@ContentView(R.layout.activity_shopdetail)
public class ShopDetailActivity extends BaseActivity implements
		AdapterInterface, View.OnClickListener, AdapterView.OnItemClickListener,
		Response.ErrorListener, Response.Listener<JSONObject> {

	/**
	 * Hidden while page 1 is selected and visible on page 0 (see setSelectTab); a tap opens
	 * SearchGoodsActivity with request code 200.
	 */
	@ViewInject(R.id.right_image)
	private ImageView right_image; 
	
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	/** 标题标签 **/
	@ViewInject(R.id.cursor)
	private ImageView imageView;
	/**
	 * Tab label for page 0; setSelectTab swaps its color with textView2 to mark the selected tab.
	 */
	@ViewInject(R.id.act_msg_tv_unread)
	private TextView textView1;
	/**
	 * Tab label for page 1.
	 */
	@ViewInject(R.id.act_msg_tv_read)
	private TextView textView2;
	@ViewInject(R.id.viewPager)
	private PublicViewPager viewPager;

	/**
	 * onItemClick compares its parent against this reference to decide whether to open the edit
	 * screen.
	 */
	@ViewInject(R.id.menu_gridview)
	private GridView gridview;

	@ViewInject(R.id.menu_gridview)
	private GridView view2_gridview;

	/** ViewPager页 **/
	private List<View> lists = new ArrayList<View>();
	/**
	 * Page 0 view, inflated in initView; the page-0 widget fields below are re-bound from it,
	 * replacing what the injector set.
	 */
	private View view1;
	/**
	 * Page 1 view; the page-1 widget fields are re-bound from it in initView.
	 */
	private View view2;

	@ViewInject(R.id.listivew_v1)
	private ListView listivew_v1;

	@ViewInject(R.id.rl_v1)
	private LinearLayout rl_v1;

	@ViewInject(R.id.rl_v1)
	private LinearLayout ly_v1;

	@ViewInject(R.id.rl_v2)
	private RelativeLayout rl_v2;

	@ViewInject(R.id.ly_bottom)
	private LinearLayout ly_bottom;

	@ViewInject(R.id.sc)
	private ScrollView sc;

	@ViewInject(R.id.tv_amount)
	private TextView tv_amount;

	@ViewInject(R.id.tv_amount)
	private TextView tv_helpbuy;

	@ViewInject(R.id.tv_success)
	private TextView tv_success;

	@ViewInject(R.id.listivew_v2)
	private ListView listivew_v2;

	@ViewInject(R.id.sc)
	private ScrollView sc2;

	@ViewInject(R.id.ly_bottom)
	private LinearLayout ly_bottom2;

	@ViewInject(R.id.ly_v1)
	private LinearLayout ly_v2;

	@ViewInject(R.id.rl_view2)
	private RelativeLayout rl_view2;

	/**
	 * Static; reassigned from view2 on every initView and cleared in onDestroy if it still points
	 * into this instance's view2.
	 */
	@ViewInject(R.id.tv_amount)
	private static TextView view2_tv_amount;

	/**
	 * Static because the static showlistView writes the ticked subtotal into it; onResume resets
	 * it to a prompt text.
	 */
	@ViewInject(R.id.tv_help)
	private static TextView view2_tv_help;

	/** 动画图片偏移量 */
	private int offSet;
	/** 当前选中的页卡编号 */
	private int currentItem;
	/** 动画图片宽度 */
	private int bmWidth;
	/**
	 * true means page 0 is selected, false means page 1; set from status in initView and updated
	 * by onPageSelected and the tab clicks.
	 */
	private static boolean currState;
	/** 位图 */
	private Bitmap cursor;
	private Animation animation;
	private Matrix matrix = new Matrix();
	/**
	 * Empty string when the extra is absent, so later equals checks never see null.
	 */
	private String purchaPlanid; // 采购单id
	private String status; // 采购单状态
	private ShopUserDataAdapter myAdapter;

	private ShowDialog showDialog;
	private HttpRequest request;
	/**
	 * Id of the item awaiting deletion; set by gridViewOnck and read by delete once the dialog is
	 * confirmed.
	 */
	private String thisPosition;
	private ListAdapter listAdapter; // 未完成 适配
	private ListAdapter2 listAdapter2; // 完成 适配
	/**
	 * Filled from totalNFinishAmount in onResponse; onClick requires it to be at least 10 before
	 * opening HelpMyActivity.
	 */
	private static double nfinishTotal = 0;
	private static double finishTotal = 0;
	private TypenFinishTypes listtype;
	/**
	 * Unfinished items from nFinishItems; sucess() joins their ids, and ListAdapter filters them
	 * per category.
	 */
	private List<Food> listFood; // 未完成 列表
	/**
	 * Shallow copy of listFood, refreshed each time ListAdapter.getView runs; it is the list
	 * handed to HelpMyActivity.
	 */
	private List<Food> listFoodSerializable;
	private List<FinishCalendars> finishCalendarsList;// 完成
	/**
	 * Foods ticked on page 1; toggled by onGrigItemClick2 and cleared in onResume.
	 */
	private static List<Food> listFoodSuccessCont;
	private static List<View> lsitviews;
	
	/**
	 * Running sum of measured row heights in showhiht, reset at the start of each call.
	 */
	private int totalHeightCat = 0;
	private float sumamount = 0; // 合计
	private float sumamountSuccess = 0; // 完成
	/**
	 * Mirrors listFood.size() after each response and is passed to SearchGoodsActivity.
	 */
	private int number = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binds the @ViewInject fields and @OnClick handlers; it must run before initView reads
		// tv_title, viewPager and imageView.
		ViewUtils.inject(this);
		// Missing extras become empty strings, so getData and sucess treat an absent plan id as
		// missing.
		purchaPlanid = getIntent().getStringExtra("purchaPlanid") != null ? getIntent()
				.getStringExtra("purchaPlanid").toString() : ""; // 采购单id
		status = getIntent().getStringExtra("status") != null ? getIntent()
				.getStringExtra("status").toString() : ""; // 采购单status
		initView();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		// Static state is recreated here because it would otherwise carry ticks and views over
		// from an earlier instance.
		listFoodSuccessCont = new ArrayList<Food>();
		lsitviews = new ArrayList<View>();
		counum = 0;
		// Status "5" starts on page 1 with swiping disabled and the page-0 tab ignored in onClick;
		// any other status, including empty, starts on page 0.
		if (!status.equals("") && status.equals("5")) {
			currState = false;
		} else {
			currState = true;
		}
		tv_title.setText(getActivityName()); // 标题
		// findViewById on view1 finds only widgets inside that page layout, so these fields end up
		// pointing at page-0 views.
		view1 = getLayoutInflater().inflate(
				R.layout.activity_shopdetail_viewpager_v1, null);
		rl_v1 = (LinearLayout) view1.findViewById(R.id.rl_v1);
		listivew_v1 = (ListView) view1.findViewById(R.id.listivew_v1);

		ly_bottom = (LinearLayout) view1.findViewById(R.id.ly_bottom);

		sc = (ScrollView) view1.findViewById(R.id.sc);

		tv_success = (TextView) view1.findViewById(R.id.tv_success);
		tv_success.setOnClickListener(this);

		tv_amount = (TextView) view1.findViewById(R.id.tv_amount);

		tv_helpbuy = (TextView) view1.findViewById(R.id.tv_helpbuy);
		tv_helpbuy.setOnClickListener(this);

		rl_v2 = (RelativeLayout) view1.findViewById(R.id.rl_v2);

		// Insertion order fixes the page indexes: view1 is 0 and view2 is 1, which setSelectTab
		// and onPageSelected rely on.
		lists.add(view1);

		view2 = getLayoutInflater().inflate(
				R.layout.activity_shopdetail_viewpager_v2, null);

		listivew_v2 = (ListView) view2.findViewById(R.id.listivew_v2);

		ly_bottom2 = (LinearLayout) view2.findViewById(R.id.ly_bottom);

		sc2 = (ScrollView) view2.findViewById(R.id.sc);

		ly_v2 = (LinearLayout) view2.findViewById(R.id.ly_v2);

		rl_view2 = (RelativeLayout) view2.findViewById(R.id.rl_view2);

		view2_tv_amount = (TextView) view2.findViewById(R.id.tv_amount);

		view2_tv_help = (TextView) view2.findViewById(R.id.tv_help);

		lists.add(view2);

		// Must precede setSelectTab, whose TranslateAnimation uses the offSet and bmWidth computed
		// here.
		initeCursor();

		myAdapter = new ShopUserDataAdapter(lists);
		viewPager.setAdapter(myAdapter);

		if (!status.equals("") && status.equals("5")) {
			viewPager.setScrollable(false);
		} else {
			viewPager.setScrollable(true);
		}

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int arg0) {
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// Index 0 maps to true and any other index to false, keeping currState in step with
			// swipes.
			public void onPageSelected(int arg0) {
				currState = (arg0 == 0) ? true : false;
				setSelectTab(currState);
			}

		});

		// Applies the initial tab colors and cursor position; setSelectTab already moves the
		// pager, so the following setCurrentItem repeats that move.
		setSelectTab(currState);

		if (currState) {
			viewPager.setCurrentItem(0);
		} else {
			viewPager.setCurrentItem(1);
		}
	}

	/**
	 * 动画图片偏移量、横向移动
	 */
	private void initeCursor() {
		WindowManager wm = getWindowManager();
		// bmWidth is the display width, not the bitmap's width. If the display and DisplayMetrics
		// both report W = 1080, offSet = (1080 − 2160) / 2 = −540, so offSet + bmWidth = 540, half
		// the screen.
		bmWidth = wm.getDefaultDisplay().getWidth();
		cursor = BitmapFactory.decodeResource(getResources(),
				R.drawable.activity_shopuserdata_cursor);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		offSet = (dm.widthPixels - bmWidth * 2) / 2; // 中间间隔
		// Starts the cursor image shifted by offSet along x.
		matrix.setTranslate(offSet, 0);
		imageView.setImageMatrix(matrix);
	}

	/**
	 * 选项卡状态
	 * 
	 * @param isRead
	 */
	private void setSelectTab(boolean isRead) {
		// true selects tab 0, false selects tab 1; the branch sets currentItem, the label colors
		// and the cursor animation direction.
		if (isRead) {
			currentItem = 0;
			textView1.setTextColor(getResources().getColor(
					R.color.public_colors));
			textView2.setTextColor(getResources().getColor(R.color.black));
			// Slides the cursor from offSet + bmWidth back to 0; with the 1080 example, from x =
			// 540 to x = 0.
			animation = new TranslateAnimation(offSet * 1 + bmWidth, 0, 0, 0);
		} else {
			currentItem = 1;
			textView1.setTextColor(getResources().getColor(R.color.black));
			textView2
					.setTextColor(getResources().getColor(R.color.public_colors));
			// Slides the cursor from 0 to offSet + bmWidth; with the 1080 example, from 0 to 540.
			animation = new TranslateAnimation(0, offSet * 1 + bmWidth, 0, 0);
		}

		if (currentItem == 1) {
			right_image.setVisibility(View.GONE);
		} else {
			right_image.setVisibility(View.VISIBLE);
		}
		viewPager.setCurrentItem(currentItem);
		// A 100 ms slide; setFillAfter keeps the cursor at its end position instead of snapping
		// back.
		animation.setDuration(100);
		animation.setFillAfter(true);
		imageView.startAnimation(animation);
	}

	/**
	 * 网络数据
	 */
	private void getData() {
		// Sends a request only when the user id and the plan id are non-empty; without them
		// nothing is sent and no message appears. A missing city shows a toast instead.
		Map<String, String> params = new HashMap<String, String>();
		if (app.getUser_2() != null
				&& !app.getUser_2().getId().toString().equals("")) {
			params.put("params['puser']", app.getUser_2().getId());
			if (purchaPlanid != null && !purchaPlanid.equals("")) {
				params.put("params['purchasePlan']", purchaPlanid);
				if (app.getUser_2() != null && app.getUser_2().getCity() != null
						&& !app.getUser_2().getCity().toString().equals("")) {
					params.put("params['city']", app.getUser_2().getCity().toString());
					// The loading view is hidden by onResponse or onErrorResponse, since the
					// activity is passed as both listeners.
					showLoadingView(null, null, true);

					request = new HttpRequest(Method.POST,
							Constant.InterfaceURL.PREADPURCHASEPLANINFO, null, this, this,
							params, this);
					mRequestQueue.add(request);
				} else {
					showToastMsgShort("请完善个人资料");
				}
			}
		}
	}

	/**
	 * 进入 商品详情(view2)
	 * 
	 * @param id
	 */
	private void onGrigItemClick1(String id) {
		// Opened from page-1 grid cells with the food id and a fixed num of "1".
		Intent intent = new Intent();
		intent.setClass(this, GoodsDetailActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("num", "1");
		startActivity(intent);
	}

	/**
	 * 完成采购清单 列表 打√（view2）
	 */
	private void onGrigItemClick2(Food f, int v) {
		// Toggles membership: an already ticked food is removed, anything else is added. contains
		// and remove use Food.equals. The subtotal is then recomputed from scratch.
		if (listFoodSuccessCont != null && listFoodSuccessCont.size() > 0) {
			if (listFoodSuccessCont.contains(f)) {
				listFoodSuccessCont.remove(f);
			} else {
				listFoodSuccessCont.add(f);
			}
		} else {
			listFoodSuccessCont.add(f);
		}
		showlistView(listFoodSuccessCont);
	}

	private static float counum;

	/**
	 * 显示listview 的值
	 * 
	 * @param list
	 */
	private static void showlistView(List<Food> list) {
		// Sums getAmount over the ticked foods and skips null or empty amounts; a non-numeric
		// amount makes Float.valueOf throw NumberFormatException.
		float counums = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getAmount() != null
					&& !list.get(i).getAmount().toString().equals("")) {
				counums = counums + (Float.valueOf(list.get(i).getAmount().toString()));
			}
		}
		// Rounds to two decimals: 3.456 → round(345.6) = 346 → 3.46.
		float sumamountSuccesss = Math.round(counums * 100) / 100f;
		view2_tv_help.setText(Html
				.fromHtml("小计: <font color=#ED5668>"
						+ sumamountSuccesss + "</font>元"));
	}

	/**
	 * 未完成采购商品列表 跳转
	 */
	private void onGrigItemClick(Food food) {
		// Opens the edit screen for an unfinished item with request code 200; onActivityResult
		// re-fetches only if that screen returns 201.
		Intent intent = new Intent();
		intent.setClass(this, EditCommodityActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("food", food);
		intent.putExtras(b);
		intent.putExtra("purchaPlanid", purchaPlanid);
		startActivityForResult(intent, 200);
	}

	/**
	 * 采集点击能进入的 细节页面后返回的标记 要跳转的话 改这里
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the pair 200/201 triggers a reload; onResume also calls getData on every return.
		if (requestCode == 200 && resultCode == 201) {
			getData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 删除 dialog
	 */
	private void gridViewOnck(String ption, int vid) {
		// Stores the item id for delete(). The dialog is given the tapped view's id, so onCk can
		// tell a delete confirmation from a finish confirmation.
		thisPosition = ption;
		showDialog = new ShowDialog(this, this, vid);
		showDialog.show();
	}

	/**
	 * 删除 平板清单 数据
	 */
	private void delete() {
		Map<String, String> params = new HashMap<String, String>();
		// Sends the single id stored by gridViewOnck.
		params.put("params['id']", thisPosition);
		showLoadingView(null, null, false);
		request = new HttpRequest(Method.POST,
				Constant.InterfaceURL.DELETEPLANTITEM, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							hideLoadingView();
							showDialog.dismiss();
							// A positive code means success and triggers a full reload. Otherwise
							// the server's data text is shown. Any exception here is swallowed
							// after the loading view and dialog are already closed.
							int code = response.getInt("code");
							if (code > 0) {
								showToastMsgShort("删除成功");
								getData(); // 更新一次界面
							} else {
								showToastMsgShort(response.getString("data")); // 删除失败
							}
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoadingView();
						// On a network error the dialog closes and the lists stay as they were.
						showDialog.dismiss();
					}
				}, params, this);
		mRequestQueue.add(request);
	}


	/**
	 * 采购完成 一次性传所有未完成数据
	 */
	private void sucess() {
		Map<String, String> params = new HashMap<String, String>();
		// With no unfinished items the method returns without a request or a message.
		if (listFood != null && listFood.size() > 0) {
			String strid = "";
			for (int i = 0; i < listFood.size(); i++) {
				// Builds a comma-joined id list: ids 7 and 9 give "7,9," and the substring below
				// trims it to "7,9".
				strid = strid + listFood.get(i).getId().toString() + ",";
			}
			strid = strid.substring(0, strid.length() - 1);
			params.put("params['id']", strid);
		} else {
			return;
		}

		// Both the id list and the plan id must be present before the POST is sent.
		if (purchaPlanid != null && !purchaPlanid.equals(""))
			params.put("params['purchasePlan']", purchaPlanid);
		else {
			showToastMsgShort("缺少参数");
			return;
		}
		showLoadingView(null, null, false);
		request = new HttpRequest(Method.POST,
				Constant.InterfaceURL.FINISHPLANITEMS, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							hideLoadingView();
							showDialog.dismiss();
							// Same result handling as delete: a positive code reloads, anything
							// else shows the data text.
							int code = response.getInt("code");
							if (code > 0) {
								showToastMsgShort("已经完成采购计划");
								getData(); // 更新一次界面
							} else {
								showToastMsgShort(response.getString("data"));
							}
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoadingView();
						showDialog.dismiss();
					}
				}, params, this);
		mRequestQueue.add(request);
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
		// Title text written into tv_title by initView.
		return "采购单详情";
	}

	/**
	 * tv_success and tv_helpbuy live in the inflated page view, so initView also registers this
	 * method on them directly.
	 */
	@OnClick({ R.id.act_msg_tv_unread, R.id.act_msg_tv_read, R.id.tv_success,
			R.id.tv_helpbuy, R.id.left_image, R.id.right_image })
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		if (null != v) {
			switch (v.getId()) {
			case R.id.act_msg_tv_unread:
				// With status "5" the page-0 tab does nothing, matching the disabled swiping.
				if (!status.equals("") && status.equals("5")) {
					return;
				} else {
					setSelectTab(true);
				}
				break;
			case R.id.act_msg_tv_read:
				setSelectTab(false);
				break;
			case R.id.tv_success: // 采购完成
				// The dialog carries R.id.tv_success, so onCk routes its confirm button to
				// sucess().
				showDialog = new ShowDialog(this, this, R.id.tv_success);
				showDialog.show();
				showDialog.setInitdate("采购结束,\n不再采购剩余商品!");
				break;

			case R.id.tv_helpbuy: // 帮买

				// Help-buy requires an unfinished total of at least 10. Below that, a dialog
				// explains the minimum and no screen opens.
				if (nfinishTotal >= 10) {
					intent.setClass(this, HelpMyActivity.class);
					intent.putExtra("nfinishTotal", nfinishTotal);
					intent.putExtra("purchasePlan", purchaPlanid);
					// Passes listFoodSerializable, which is refreshed only when
					// ListAdapter.getView runs, so it reflects listFood as of the last drawn
					// page-0 row.
					intent.putExtra("listFood",
							(Serializable) listFoodSerializable);
					startActivity(intent);
				} else {
					CanceShowDialog canceShowDialog = new CanceShowDialog(this);
					canceShowDialog.show();
					canceShowDialog
							.setInitdate("找人帮买订单最低价格为10元,\n点击右上角按钮可继续添加商品");
				}

				break;
			case R.id.left_image:
				finish();
				break;

			case R.id.right_image:
				intent.setClass(this, SearchGoodsActivity.class);
				intent.putExtra("purchaPlanid", purchaPlanid);
				intent.putExtra("number", number);
				// Same request code 200 as the edit screen, so a 201 result from search also
				// reloads.
				startActivityForResult(intent, 200);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		// Every return to the screen re-fetches, then clears the ticks and resets the page-1
		// subtotal to its prompt text.
		getData();
		if (listFoodSuccessCont != null && listFoodSuccessCont.size() > 0) {
			listFoodSuccessCont.clear();
		}
		if (view2_tv_help != null) {
			view2_tv_help.setText(Html.fromHtml("小计: <font color=#ED5668>"
					+ "单击打勾可小计" + "</font>"));
		}
		super.onResume();
	}

	@Override
	public void onResponse(JSONObject response) {
		// The loading view is hidden before parsing, so it closes even if parsing fails.
		this.hideLoadingView();
		try {
			Gson gson = new Gson();
			int code = response.getInt("code");
			if (code > 0) {
				// A data value of exactly "[{}]" is treated as no content: nothing is cleared and
				// both pages keep their previous state.
				if (!response.getString("data").equals("[{}]")) {
					if (listFood != null && listFood.size() > 0)
						listFood.clear();
					if (finishCalendarsList != null
							&& finishCalendarsList.size() > 0)
						finishCalendarsList.clear();

					// data, finish and nfinish arrive as nested JSON strings, so each is re-parsed
					// with getString plus a new JSONObject.
					JSONObject responses = new JSONObject(
							response.getString("data"));
					// 完成的数据
					JSONObject finish = new JSONObject(
							responses.getString("finish"));
					finishTotal = finish.getDouble("totalFinishAmount");
					finishCalendarsList = gson.fromJson(
							finish.getString("finishCalendars"),
							new TypeToken<ArrayList<FinishCalendars>>() {
							}.getType());
					// 未完成的数据
					JSONObject nfinish = new JSONObject(
							responses.getString("nfinish"));

					listtype = gson.fromJson(nfinish.getString("nFinishTypes"),
							TypenFinishTypes.class);
					nfinishTotal = nfinish.getDouble("totalNFinishAmount");
					listFood = gson.fromJson(nfinish.getString("nFinishItems"),
							new TypeToken<ArrayList<Food>>() {
							}.getType());
					number = listFood.size();

					// Always two decimals: 12.5 → "12.50" and 0.3 → "0.30".
					DecimalFormat df = new DecimalFormat("######0.00");

					if (listFood != null && listFood.size() > 0) {
						// typeNames and totalAmounts are parallel comma-separated strings; index i
						// of one belongs to index i of the other.
						String[] typenames = listtype.getTypeNames().toString()
								.split(","); // 分类名字
						String[] totalAmounts = listtype.getTotalAmounts()
								.toString().split(","); // 分类小计
						listAdapter = new ListAdapter(typenames, totalAmounts);
						listivew_v1.setAdapter(listAdapter);
						listAdapter.notifyDataSetChanged();
						tv_amount.setText(Html.fromHtml("合计 <font color=#ED5668>"
								+ df.format(nfinishTotal)
								+ "</font> 元"));
					}
					if (listFood != null && listFood.size() > 0) {
						// Stretches the list to its full content height so the outer ScrollView
						// scrolls it; R.dimen._2px is added once per row.
						showhiht(listAdapter, listivew_v1, R.dimen._2px);
						sc.setVisibility(View.VISIBLE);
						ly_bottom.setVisibility(View.VISIBLE);
						// rl_v2 is the empty state shown when nothing is left to buy.
						rl_v2.setVisibility(View.GONE);
					} else {
						sc.setVisibility(View.GONE);
						ly_bottom.setVisibility(View.GONE);
						rl_v2.setVisibility(View.VISIBLE);
					}
					if (finishCalendarsList != null
							&& finishCalendarsList.size() > 0) {
						// Flattens each calendar entry into one row per category; the rows become
						// the data of ListAdapter2.
						List<FinishCalendars> finishCalendarsLists = new ArrayList<FinishCalendars>();
						for (int f = 0; f < finishCalendarsList.size(); f++) {
							String[] typenames = finishCalendarsList.get(f)
									.getTypeNames().toString().split(","); // 分类名字
							String[] totalAmounts = finishCalendarsList.get(f)
									.getTotalAmounts().toString().split(","); // 分类小计
							if (typenames != null && typenames.length > 0) {
								for (int type = 0; type < typenames.length; type++) {
									FinishCalendars fs = new FinishCalendars();
									ArrayList<Food> fd = new ArrayList<Food>();
									for (int c = 0; c < finishCalendarsList
											.get(f).getItems().size(); c++) {
										// Keeps only this calendar's items whose typeName equals
										// the current category name.
										if (typenames[type].toString().equals(
												finishCalendarsList.get(f)
														.getItems().get(c)
														.getTypeName())) {
											fd.add(finishCalendarsList.get(f)
													.getItems().get(c));
										}
									}

									// Only the first row of a calendar carries its time, amount
									// and status. Later rows get an empty time and a zero amount,
									// which ListAdapter2 uses to hide the separator and the day
									// total.
									if (type == 0) { // 第一条显示时间
										fs.setCreateTime(finishCalendarsList
												.get(f).getCreateTime() != null ? finishCalendarsList
												.get(f).getCreateTime() : "");
										fs.setCalendarAmount(finishCalendarsList
												.get(f).getCalendarAmount() > 0 ? finishCalendarsList
												.get(f).getCalendarAmount()
												: 0);
										fs.setStatus(finishCalendarsList.get(f)
												.getStatus() != null ? finishCalendarsList
												.get(f).getStatus() : "");
									} else {
										fs.setCreateTime("");
										fs.setCalendarAmount(0.00f);
										fs.setStatus("1");
									}
									NumberFormat numberFormat = NumberFormat
											.getInstance();
									float amouts = 0;
									String result = "";
									// Share of each category: amounts "30,10" sum to 40, so row 0
									// gets 30/40*100 = 75 and a name like "A75%". If the sum is at
									// most 0.01, result stays empty and the name becomes "A%".
									if (totalAmounts != null && totalAmounts.length > 0) {
										for (String s : totalAmounts) {
											amouts += Float.valueOf(s);
										}
										numberFormat.setMaximumFractionDigits(0); // 不保留小数
										if (amouts > 0.01) { // 大于0时再比例
											result = numberFormat.format(Float.valueOf(totalAmounts[type])/ amouts * 100);
										}
									}
									// totalAmounts must be at least as long as typenames; a
									// shorter array throws ArrayIndexOutOfBoundsException, caught
									// by the generic handler.
									fs.setTotalAmounts(totalAmounts[type]);
									fs.setTypeNames(typenames[type] + result
											+ "%");
									fs.setItems(fd);
									finishCalendarsLists.add(fs);
								}
							}
						}
						
						view2_tv_amount.setText(Html
								.fromHtml("完成采购：<font color=#ED5668>"
										+ df.format(finishTotal)
										+ "</font> 元"));
						listAdapter2 = new ListAdapter2(this,finishCalendarsLists);
						listivew_v2.setAdapter(listAdapter2);
						listAdapter2.notifyDataSetChanged();
					}
					// ly_v2 is page 1's empty state; it is shown only when there are no calendar
					// entries.
					if (finishCalendarsList != null
							&& finishCalendarsList.size() > 0) {
						showhiht(listAdapter2, listivew_v2, R.dimen._2px);
						sc2.setVisibility(View.VISIBLE);
						ly_bottom2.setVisibility(View.VISIBLE);
						rl_view2.setVisibility(View.VISIBLE);
						ly_v2.setVisibility(View.GONE);
					} else {
						sc2.setVisibility(View.GONE);
						ly_bottom2.setVisibility(View.GONE);
						rl_view2.setVisibility(View.GONE);
						ly_v2.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// A non-positive code shows the server's msg and leaves the views untouched.
				showToastMsgShort(response.getString("msg"));
			}
		} catch (JsonSyntaxException e) {
			showToastMsgShort("数据解析失败");
			e.printStackTrace();
		} catch (JSONException e) {
			showToastMsgShort("数据解析失败");
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			showToastMsgShort("未知错误");
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Only the loading view is hidden; the previous data stays on screen.
		hideLoadingView();
	}

	@Override
	public void onCk(int id, int vid) {
		if (id == R.id.dialog_confirm) {
			if (vid == R.id.image_delete) {
				delete();
			} else if (vid == R.id.tv_success) {
				sucess();
			}
		} else if (id == R.id.dialog_out) {
			showDialog.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// Opens the edit screen with startActivity, not for a result, so the refresh comes from
		// onResume rather than onActivityResult.
		if (parent == gridview) {
			intent.setClass(this, EditCommodityActivity.class);
			Bundle b = new Bundle();
			Food food = listFood.get(position);
			b.putSerializable("food", food);
			intent.putExtras(b);
			intent.putExtra("purchaPlanid", purchaPlanid);
			startActivity(intent); // 跳转
		}
	}

	// listview__未完成适配
	class ListAdapter extends BaseAdapter {
		/**
		 * One row per category name, with a nested grid of that category's unfinished foods; listh
		 * is rebuilt on every getView.
		 */
		List<Food> listh;
		String[] typenames;
		String[] totalAmounts;

		public ListAdapter(String[] typenames, String[] totalAmounts) {
			this.typenames = typenames;
			this.totalAmounts = totalAmounts;
		}

		@Override
		public int getCount() {
			// The row count comes from the parsed category names, not from listFood.
			return typenames.length;
		}

		@Override
		public Object getItem(int position) {
			return typenames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.menu_gridview_one_item_type, null);
				viewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_typename);
				viewHolder.tv_menuamount = (TextView) convertView
						.findViewById(R.id.tv_menuamount);
				viewHolder.innerGridView = (InnerGridView) convertView
						.findViewById(R.id.menu_gridview);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			listh = new ArrayList<Food>();
			if (typenames != null && typenames.length > 0) {
				if (listFood != null && listFood.size() > 0) {
					// Copies the current listFood into listFoodSerializable on every row bind, for
					// the help-buy screen.
					listFoodSerializable = new ArrayList<Food>();
					listFoodSerializable.addAll(listFood); // 浅赋值
					for (int i = 0; i < listFood.size(); i++) {
						if (typenames[position].toString().equals(
								listFood.get(i).getTypeName())) {
							listh.add(listFood.get(i));
						}
					}
				}
			}

			// The percentage is computed as in onResponse. When the amounts sum to at most 0.01,
			// tv_name shows the category name without a percentage.
			if (totalAmounts != null && totalAmounts.length > 0) {
				float amouts = 0;
				for (String s : totalAmounts) {
					amouts += Float.valueOf(s);
				}
				NumberFormat numberFormat = NumberFormat.getInstance();
				numberFormat.setMaximumFractionDigits(0); // 不保留小数
				if (amouts > 0.01) { // 大于0时再比例
					String result = numberFormat.format(Float.valueOf(totalAmounts[position])/ amouts * 100);
					viewHolder.tv_name
							.setText(typenames[position] != null ? typenames[position]+ result + "%" : "");
				} else {
					viewHolder.tv_name
							.setText(typenames[position] != null ? typenames[position] : "");
				}
			}
			// The subtotal is shown exactly as the server sent it, with no reformatting.
			viewHolder.tv_menuamount
					.setText(Html.fromHtml("小计 <font color=#ED5668>"
							+ totalAmounts[position] + "</font> 元"));

			// A new grid adapter per bind. Tapping a cell fetches the Food through
			// View1_Adapter.getItem and opens the edit screen.
			viewHolder.innerGridView.setAdapter(new View1_Adapter(listh));
			viewHolder.innerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() { // 点击img跳转xq
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					onGrigItemClick((Food) parent.getItemAtPosition(position)); // 整个listview item
				}
			});
			return convertView;
		}

		public class ViewHolder {
			public TextView tv_name; // name
			public TextView tv_menuamount;// 左侧 小计
			public InnerGridView innerGridView;
		}
	}

	// listview__完成适配
	class ListAdapter2 extends BaseAdapter {
		/**
		 * Rows are the flattened calendar/category entries built in onResponse, not the raw
		 * calendars.
		 */
		List<FinishCalendars> finishCalendarsList;
		private Context context; // 运行上下文

		public ListAdapter2(Context con, List<FinishCalendars> lists) { // 通过构造方法传入
			context = con;
			this.finishCalendarsList = lists;
		}

		public int getCount() {
			return finishCalendarsList.size();
		}

		public Object getItem(int position) {
			return finishCalendarsList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,ViewGroup parent) {
			ViewHolder viewHolder;
			
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.menu_gridview_two_item_type, null);
				viewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_typename); // 分类名 小计
				viewHolder.tv_dayamount = (TextView) convertView
						.findViewById(R.id.tv_dayamount); // 当日总计 小计
				viewHolder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time); // 时间
				viewHolder.view_n = (TextView) convertView.findViewById(R.id.view_n);
				viewHolder.tv_menuamount = (TextView) convertView.findViewById(R.id.tv_menuamount);
				viewHolder.menu_two_gridview = (InnerGridView) convertView.findViewById(R.id.menu_two_gridview);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (finishCalendarsList != null && finishCalendarsList.size() > 0) {
				// A createTime equal to today's DateUtils string shows a "today" label, so both
				// must use the same format.
				if (finishCalendarsList.get(position).getCreateTime() != null) {
					viewHolder.tv_time.setText(finishCalendarsList
							.get(position)
							.getCreateTime()
							.toString()
							.equals(DateUtils
									.getDateToString(System.currentTimeMillis())) ? "今日" : finishCalendarsList.get(position).getCreateTime());
					if (finishCalendarsList.size() > 1) { // 多于一条数据时
						if (position > 0) {
							viewHolder.view_n.setVisibility(View.VISIBLE);
						} else {
							viewHolder.view_n.setVisibility(View.GONE);
						}
					} else {
						viewHolder.view_n.setVisibility(View.GONE);
					}
				}
				
				// Rows built in onResponse always have a non-null createTime, which is empty for
				// continuation rows.
				if(finishCalendarsList.get(position).getCreateTime().equals("")){
					viewHolder.view_n.setVisibility(View.GONE);
				}
				
				// Only first rows carry a positive day amount, so the day total appears once per
				// calendar.
				if (finishCalendarsList.get(position).getCalendarAmount() > 0) {
					viewHolder.tv_dayamount.setText(Html
							.fromHtml("<font color=#ED5668>"
									+ finishCalendarsList
											.get(position)
											.getCalendarAmount()
									+ "</font>元"));
				}
				
				if (finishCalendarsList.get(position).getTypeNames() != null) {
					viewHolder.tv_menuamount.setText(Html
							.fromHtml("<font color=#ED5668>"
									+ finishCalendarsList.get(position)
											.getTotalAmounts()
									+ "元</font>"));
					viewHolder.tv_name.setText(finishCalendarsList.get(
							position).getTypeNames()); // 同上 typename
					// The cell click listener captures this copy to open GoodsDetailActivity for
					// the tapped food's id.
					List<Food> listh = new ArrayList<Food>();
					if (finishCalendarsList.get(position).getItems() != null && finishCalendarsList.get(position).getItems().size() > 0) {
						for (int i = 0; i < finishCalendarsList.get(position)
								.getItems().size(); i++) {
							listh.add((finishCalendarsList.get(position)
									.getItems().get(i)));
						}
					}
					viewHolder.menu_two_gridview.setAdapter(new View2_Adapter(context, listh));
					viewHolder.menu_two_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() { // 点击img跳转xq
						public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
							onGrigItemClick1(listh.get(position).getId());
						}
					});
				}
			}
			return convertView;
		}

		public class ViewHolder {
			public TextView tv_time; // 时间
			public TextView tv_name; // name 小计
			public TextView tv_dayamount;// 当天 小计
			public InnerGridView menu_two_gridview; // 商品列表
			public TextView tv_menuamount; // 标题小计
			public TextView view_n;
		}
	}

	/**
	 * Grid cells for page-0 foods. stateMap records the id bound at each position so the delete
	 * click can check it.
	 */
	class View1_Adapter extends BaseAdapter {
		private List<Food> list;
		public Map<Integer, String> stateMap = new HashMap<Integer, String>();
		// 构造函数
		public View1_Adapter(List<Food> list) {
			this.list = list;
			stateMap = new HashMap<Integer, String>();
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
		public View getView(final int position, View convertView,ViewGroup parent) {
			ViewHolder item;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.menu_gridview_one_item, parent, false);
				item = new ViewHolder();
				item.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				item.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				item.tv_number = (TextView) convertView
						.findViewById(R.id.tv_number);
				item.image_delete = (ImageView) convertView
						.findViewById(R.id.image_delete);
				item.imageView1 = (ImageView) convertView
						.findViewById(R.id.imageView1);
				convertView.setTag(item);
			} else {
				item = (ViewHolder) convertView.getTag();
			}
			if (list != null && list.size() > 0) {
				final int thisPosition = position;

				float price = 0.00f;
				// compareTo with "0.01" compares strings, not numbers. "5" and "10" count as
				// greater, while "0.005" and "0.01" do not. The suggested price is used next; if
				// neither passes, the price stays 0.
				if (list.get(position).getPrice() != null
						&& list.get(position).getPrice().compareTo("0.01") > 0) {
					price = Float.valueOf(list.get(position).getPrice()
							.toString());
				} else if (list.get(position).getSuggestPrice() != null
						&& list.get(position).getSuggestPrice().toString()
								.compareTo("0.01") > 0) {
					price = Float.valueOf(list.get(position).getSuggestPrice()
							.toString());
				}
				item.tv_name
						.setText(list.get(position).getMaterialName() != null ? list
								.get(position).getMaterialName().toString()
								: "");
				// Records the id bound at this position, for the check in the delete listener.
				stateMap.put(thisPosition, list.get(position).getId());
				item.image_delete.setOnClickListener(new View.OnClickListener() { // 删除事件

							@Override
							public void onClick(View v) {
								// == compares String references, not contents. On a match,
								// gridViewOnck receives the food id and the delete icon's id,
								// which onCk matches against R.id.image_delete.
								if (View1_Adapter.this.stateMap.get(thisPosition) == View1_Adapter.this.list
										.get(thisPosition).getId()) {
									gridViewOnck(View1_Adapter.this.list.get(thisPosition).getId(),v.getId());
								}
							}
						});
				// 获取规格
				String unitName = "";
				// Uses nunitName when present, otherwise unitName, otherwise no unit.
				if (list.get(position).getNunitName() != null && !list.get(position).getNunitName().equals("")) {
					unitName = list.get(position).getNunitName().toString();
				}
				if (unitName.equals("")) {
					if (list.get(position).getUnitName() != null && !list.get(position).getUnitName().equals("")) {
						unitName = list.get(position).getUnitName().toString();
					}
				}

				// Count 3 with unit "kg" shows "*3kg"; a null or empty count shows "*0".
				item.tv_number
						.setText(list.get(position).getCount() != null && !list.get(position).getCount().toString().equals("") ? "*"+list.get(position).getCount().toString()+unitName : "*0"); // 根据数据修正
				item.tv_price.setText("" + price);
				// default_image is passed for both image placeholder arguments.
				ImageLoaders
						.loadImage(list.get(thisPosition).getPhoto(),
								item.imageView1, R.drawable.default_image,
								R.drawable.default_image, null);
			}

			return convertView;
		}

		private class ViewHolder {
			public TextView tv_name;// name
			public TextView tv_price;// price
			public TextView tv_number; // 数量
			public ImageView image_delete; // 删除
			public ImageView imageView1;// img
		}

	}

	/**
	 * Grid cells for page-1 foods; each checkbox tap toggles that food in the ticked subtotal.
	 */
	class View2_Adapter extends BaseAdapter {
		private List<Food> list;
		private Context context; // 运行上下文

		// 构造函数
		public View2_Adapter(Context cont, List<Food> list) {
			this.list = list;
			context = cont;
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
		@SuppressLint("NewApi")
		public View getView(final int position, View convertView,ViewGroup parent) {
			ViewHolder item;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_gridview_one_item_sucess, parent, false);
				item = new ViewHolder();
				item.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				item.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				item.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
				item.imageview_cb = (CheckBox) convertView.findViewById(R.id.imageview_cb);
				item.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
				convertView.setTag(item);
			} else {
				item = (ViewHolder) convertView.getTag();
			}
			if (list != null && list.size() > 0) {
				final int positions = position;
				float price = 0.00f;
				if (list.get(position).getPrice() != null && list.get(position).getPrice().toString().compareTo("0.01") > 0) {
					price = Float.valueOf(list.get(position).getPrice().toString());
				} else if (list.get(position).getSuggestPrice() != null && list.get(position).getSuggestPrice().toString().compareTo("0.01") > 0) {
					price = Float.valueOf(list.get(position).getSuggestPrice().toString());
				}
				item.tv_name.setText(list.get(position).getMaterialName() != null ? list.get(position).getMaterialName().toString() : "");
				// 获取规格
				String unitName = "";
				if (list.get(position).getNunitName() != null && !list.get(position).getNunitName().equals("")) {
					unitName = list.get(position).getNunitName().toString();
				}
				if (unitName.equals("")) {
					if (list.get(position).getUnitName() != null && !list.get(position).getUnitName().equals("")) {
						unitName = list.get(position).getUnitName().toString();
					}
				}
				item.tv_number.setText(list.get(position).getCount() != null&& !list.get(position).getCount().toString().equals("") ? "*"+list.get(position).getCount().toString()+unitName : "*0"); // 根据数据
				item.tv_price.setText("" + price);
				ImageLoaders.loadImage(list.get(position).getPhoto(),item.imageView1, R.drawable.default_image,R.drawable.default_image, null);
				item.imageview_cb.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The id is parsed with Integer.valueOf before the call, so a non-numeric
						// id throws NumberFormatException.
						onGrigItemClick2(list.get(positions),Integer.valueOf(list.get(positions).getId()));
					}
				});
			}
			return convertView;
		}

		public class ViewHolder {
			public TextView tv_name;// name
			public TextView tv_price;// price
			public TextView tv_number;// 数量
			public RelativeLayout cookbook_bg;
			public ImageView imageView1;// img
			public CheckBox imageview_cb;
		}

	}

	/***
	 * 更改Listview 的高度
	 * 
	 * @param mad
	 *            adapter goes in
	 * @param lv
	 *            listview goes in
	 */
	private void showhiht(Adapter mad, ListView lv, int id) { // 些时的 lv需要是 已经明确赋值的
		// Makes the ListView as tall as all its rows. Each row is measured unconstrained and the
		// heights are summed; the dimension is then added once per row. Three rows of 200 px with
		// a 2 px dimension give 606. lv must already have MarginLayoutParams.
		if (mad != null) {
			totalHeightCat = 0;
			int i_length = mad.getCount();
			for (int i = 0; i < i_length; i++) {
				// Passing null inflates a fresh row each time; for ListAdapter this also rebuilds
				// the nested grid adapters and refreshes listFoodSerializable.
				View listItem = mad.getView(i, null, lv); // 包裹一下的lv
				listItem.measure(0, 0); // 测量
				totalHeightCat += listItem.getMeasuredHeight(); // 根据测量计算
			}
			ViewGroup.LayoutParams params = lv.getLayoutParams();
			params.height = totalHeightCat + mad.getCount()* ((int) getResources().getDimension(id)); // 设置高度
			((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0); // 设置偏移
			lv.setLayoutParams(params);
		}
	}
	
	@Override
	public void onDestroy() {
		if (view2 != null && view2_tv_amount == view2.findViewById(R.id.tv_amount)) view2_tv_amount = null;
		if (view2 != null && view2_tv_help == view2.findViewById(R.id.tv_help)) view2_tv_help = null;
		super.onDestroy();
	}
	
	@Override
	public void onEventMainThread(Object event) {
		super.onEventMainThread(event);
		// Only the String "1004" closes this screen; any other event goes to the base handler
		// alone.
		if (event.equals(Constant.CollectDetailCode.SHOPDETAIL)) { // 提交之后 页面关闭
			finish();
		}
	}
}
