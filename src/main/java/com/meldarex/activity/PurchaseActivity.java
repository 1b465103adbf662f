/*
 * Shows a month calendar and day totals above a list of purchase plans or sales slips for the
 * selected day. The endpoint and the list key depend on the user type. The first load uses today's
 * date. Calendar taps and the month and year arrows call getDataDay with a year-month-day string.
 * onResponse parses the month total, the day total, the days that have records (marked on the
 * calendar) and that day's entries, then replaces the list adapter. Tapping a row opens that
 * entry's detail screen; the menu icon in a row opens its associated menu screen.
 */
package com.meldarex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldarex.app.R;
import com.meldarex.model.CookDate;
import com.meldarex.util.Constant;
import com.meldarex.view.MonthDateView;
import com.meldarex.volley.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_purchase)
public class PurchaseActivity extends BaseActivity implements Response.ErrorListener,
		Response.Listener<JSONObject>, MonthDateView.DateClick, AdapterView.OnItemClickListener {

	/**
	 * The calendar header takes position 0, so adapter rows are offset by one in onItemClick.
	 */
	@ViewInject(R.id.view_content)
	private ListView viewContent;

	private ListAdapter listAdapter;

	@ViewInject(R.id.monthDateView)
	private MonthDateView monthDateView;

	@ViewInject(R.id.date_text)
	private TextView date_text;

	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	@ViewInject(R.id.tv_amount)
	private TextView tv_amount;

	@ViewInject(R.id.day_amount)
	private TextView day_amount;

	private HttpRequest request;

	/**
	 * The selected day's entries from the last response, indexed by onItemClick.
	 */
	private List<CookDate> listdate;

	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Month set by the last arrow click and passed to the calendar along with the marked days; it
	 * stays 0 until an arrow is clicked.
	 */
	private int moth = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// initView must run before getData because getData writes to tv_amount and day_amount,
		// which initView repoints at the header's views.
		initView();

		getData();
	}

	private void initView() {
		tv_title.setText(getActivityName());
		View view = getLayoutInflater().inflate(R.layout.activity_day_view,
				null);
		// The injected references are replaced by views from the inflated header, so every later
		// calendar and total update goes to the header.
		monthDateView = (MonthDateView) view.findViewById(R.id.monthDateView);
		tv_amount = (TextView) view.findViewById(R.id.tv_amount);
		day_amount = (TextView) view.findViewById(R.id.day_amount);
		// date_text remains the injected view. The calendar writes the shown month into it, and
		// onClick and onClickOnDate read it back.
		monthDateView.setTextView(date_text);
		monthDateView.setDateClick(this);
		viewContent.addHeaderView(view);
		viewContent.setCacheColorHint(0);
		viewContent.setOnItemClickListener(this);
	}

	/**
	 * date is a year-month-day string. Nothing is sent when the user id is null. User type "0"
	 * uses ONE_MONTH; any other type uses SELL_ONE_MONTH.
	 */
	private void getDataDay(String date) {
		Map<String, String> params = new HashMap<String, String>();
		if (app.getUser_2().getId() != null) {
			params.put("params['puser']", app.getUser_2().getId());
			params.put("params['queryDate']", date);
			// Totals are cleared before the request so figures from the previous day do not stay
			// visible if the response lacks them.
			tv_amount.setText("");
			day_amount.setText("");
			showLoadingView(null, null, true);
			String url = "";
			if (app.getUser_2().getUserType().equals("0")) {
				url = Constant.InterfaceURL.ONE_MONTH;
			} else {
				url = Constant.InterfaceURL.SELL_ONE_MONTH;
			}

			// This activity is passed in as listener, so the reply reaches onResponse or
			// onErrorResponse.
			request = new HttpRequest(1, url, null, this, this,
					params, this);
			mRequestQueue.add(request);
		}
	}

	/**
	 * Same request as getDataDay, dated with today's date in yyyy-MM-dd form.
	 */
	private void getData() {
		Map<String, String> params = new HashMap<String, String>();
		Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间
		if (app.getUser_2().getId() != null) {
			params.put("params['puser']", app.getUser_2().getId());
			params.put("params['queryDate']", formatter.format(curDate));
			tv_amount.setText("");
			day_amount.setText("");
			showLoadingView(null, null, true);
			String url = "";
			if (app.getUser_2().getUserType().equals("0")) {
				url = Constant.InterfaceURL.ONE_MONTH;
			} else {
				url = Constant.InterfaceURL.SELL_ONE_MONTH;
			}

			request = new HttpRequest(1, url, null, this, this,
					params, this);
			mRequestQueue.add(request);
		}
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected String getActivityName() {
		return "采购单";
	}

	/**
	 * A non-static inner class, so the menu icon listener can start an activity from
	 * PurchaseActivity.this.
	 */
	class ListAdapter extends BaseAdapter {

		List<CookDate> list;

		public ListAdapter(List<CookDate> list) {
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.activity_purchase_listview_item, null);

				viewHolder = new ViewHolder();

				viewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);

				viewHolder.tv_v1 = (TextView) convertView.findViewById(R.id.tv_v1);
				viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);

				viewHolder.tv_dateitem = (TextView) convertView
						.findViewById(R.id.tv_dateitem);
				viewHolder.image_menu = (ImageView) convertView
						.findViewById(R.id.image_menu);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (list != null && list.size() > 0) {

				// The purchaser name is shown first, with the nickname as fallback. If both are
				// null the row keeps its recycled text.
				if (list.get(position).getPurchaser() != null) {
					viewHolder.tv_name.setText(list.get(position)
							.getPurchaser().toString());
				} else if (list.get(position).getNikename() != null) {
					viewHolder.tv_name.setText(list.get(position).getNikename()
							.toString());
				}

				viewHolder.tv_dateitem
						.setText(list.get(position).getCreateTime() != null ? list
								.get(position).getCreateTime().toString() : "");

				viewHolder.tv_v1.setText("计划价格  "+list.get(position)
						.getPlanamount() +"元");

				// When the actual amount is null only "0元" is shown, without the label.
				viewHolder.tv_price
						.setText(list.get(position).getInfactamount() != null ? "成交价格  "+list
								.get(position).getInfactamount().toString() +"元"
								: "0元");

				// With a null or empty isMenu the icon's visibility is left as the recycled row
				// had it.
				if (list.get(position).getIsMenu() != null
						&& !list.get(position).getIsMenu().equals(""))
					if (list.get(position).getIsMenu().equals("1")) {
						viewHolder.image_menu.setVisibility(View.VISIBLE);
					} else {
						viewHolder.image_menu.setVisibility(View.GONE);
					}
				// The position is copied into a final local for the click listener.
				final int positions = position;
				viewHolder.image_menu.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(PurchaseActivity.this,
								AssociatedMenuActivity.class);
						intent.putExtra("id", list.get(positions).getId());
						startActivity(intent);

					}
				});

			}
			return convertView;
		}

		public class ViewHolder {
			private TextView tv_name, tv_v1,tv_price, tv_dateitem;
			private ImageView image_menu;
		}
	}

	@OnClick({ 2131165374, R.id.left_image })
	@SuppressLint("NewApi")
	public void onClick(View v) {
		if (v != null) {

			String[] num = date_text.getText().toString().split("-");
			int yer = Integer.valueOf(num[0]);
			switch (v.getId()) {

			case R.id.iv_left:
				// num was read before the calendar moved, so the arithmetic starts from the month
				// that was shown before the click.
				monthDateView.onLeftClick();
				moth = Integer.valueOf(num[1]) - 1;
				if (moth == 0) {
					moth = 12;
					yer--;
				}

				break;
			case R.id.iv_right:
				monthDateView.onRightClick();
				moth = Integer.valueOf(num[1]) + 1;
				if (moth > 12) {
					moth = 1;
					yer++;
				}
				break;

			// 年
			case R.id.iv_left_v1:
				monthDateView.onLeftYearClick();
				moth = Integer.valueOf(num[1]);
				yer--;

				break;
			case R.id.iv_right_v1:
				monthDateView.onRightYearClick();
				moth = Integer.valueOf(num[1]);
				yer++;
				break;

			case R.id.left_image:
				finish();
				break;

			default:
				break;
			}
			// Month and day are not zero-padded. Year Y with moth 3 and selected day 15 gives
			// "Y-3-15". A click that matches no arrow reuses the moth from the previous arrow
			// click.
			String date = yer + "-" + moth;
			getDataDay(date + "-" + monthDateView.getmSelDay());

		}
	}

	@Override
	public void onClickOnDate() {
		getDataDay(date_text.getText().toString() + "-"
				+ monthDateView.getmSelDay());
	}

	@Override
	public void onResponse(JSONObject response) {
		try {
			// Any failure not caught below shows "未知错误".
			hideLoadingView();
			try {
				Gson gson = new Gson();
				int status = response.getInt("code");
				if (status > 0) {
					if (listdate != null && listdate.size() > 0) {
						listdate.clear();
					}

					// data holds nested JSON strings under thisMonthDates, thisMonthAmount and
					// todayAmount. A missing key throws JSONException and shows "数据解析失败".
					JSONObject responses = new JSONObject(
							response.getString("data"));
					JSONObject responsedatas = new JSONObject(
							responses.getString("thisMonthDates"));
					JSONObject responseamount = new JSONObject(
							responses.getString("thisMonthAmount"));
					JSONObject todayAmount = new JSONObject(
							responses.getString("todayAmount"));

					// The inner key is read only when its object is not "{}". If the object has
					// content but lacks the key, getString throws.
					String datas = "";
					if (responsedatas.toString() != null
							&& !responsedatas.toString().equals("{}")) {
						if (responsedatas.getString("datas").toString() != null
								&& !responsedatas.getString("datas")
										.toString().equals("{}")) {
							datas = responsedatas.getString("datas");
						}
					}

					String thisMonthAmount = "";
					if (responseamount.toString() != null
							&& !responseamount.toString().equals("{}")) {
						if (responseamount.getString("thisMonthAmount")
								.toString() != null
								&& !responseamount.getString("thisMonthAmount")
										.toString().equals("{}")) {
							thisMonthAmount = responseamount
									.getString("thisMonthAmount");
						}
					}

					String todayAmounts = "";
					if (todayAmount.toString() != null
							&& !todayAmount.toString().equals("{}")) {
						if (todayAmount.getString("todayAmount").toString() != null
								&& !todayAmount.getString("todayAmount")
										.toString().equals("{}")) {
							todayAmounts = todayAmount
									.getString("todayAmount");
						}
					}

					String strsu = "";

					// The list key follows the same user-type rule as the endpoint in getDataDay.
					if (app.getUser_2().getUserType().equals("0")) {
						strsu = "thisDatePurchasePlans";
					} else {
						strsu = "thisDateSalesSlips";
					}
					listdate = gson.fromJson(responses.getString(strsu),
							new TypeToken<ArrayList<CookDate>>() {
							}.getType());

					// Totals are set only when non-empty; otherwise they stay cleared by the
					// request method.
					if (thisMonthAmount != null
							&& !thisMonthAmount.toString().equals("")) {
						tv_amount.setText(thisMonthAmount);
					}

					if (todayAmounts != null
							&& !todayAmounts.toString().equals("")) {
						day_amount.setText("本日采购" + todayAmounts + "元");
					}

					List<Integer> ni = new ArrayList<Integer>();

					if (ni != null && ni.size() > 0) {
						ni.clear();
					}
					// datas is a comma-separated list of day numbers: "3,15,28" becomes [3, 15,
					// 28]. A non-numeric part throws NumberFormatException, which ends in "未知错误".
					if (datas != null && !datas.equals("")) {
						String[] str = datas.split(",");
						for (int i = 0; i < str.length; i++) {
							ni.add(Integer.valueOf(str[i]));
						}
					}

					// With marked days the calendar gets moth; without any it gets null and 100.
					if (ni != null && ni.size() > 0) {
						monthDateView.setDaysHasThingList(ni, moth);
						monthDateView
								.setmCircleColor(getResources()
										.getColor(R.color.public_colors_bg_v1));
					} else {
						monthDateView.setDaysHasThingList(null, 100);
					}

					// A new adapter over the freshly parsed list replaces the old one.
					listAdapter = new ListAdapter(listdate);
					viewContent.setAdapter(listAdapter);
					listAdapter.notifyDataSetChanged();

				} else {
					showToastMsgShort(response.getString("msg"));
				}

			} catch (JsonSyntaxException e) {
				showToastMsgShort("数据解析失败");
				e.printStackTrace();
			} catch (JSONException e) {
				showToastMsgShort("数据解析失败");
				e.printStackTrace();
			}
		} catch (Exception e) {
			showToastMsgShort("未知错误");
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		hideLoadingView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Position 0 is the header, so row n reads listdate[n - 1]. Tapping position 3 opens index
		// 2.
		if (position > 0) {
			Intent intent = new Intent();
			intent.setClass(PurchaseActivity.this, PurchaseCookActivity.class);
			// The title is the purchaser, or the nickname if the purchaser is empty. If both are
			// empty no title extra is sent.
			intent.putExtra("id", listdate.get(position - 1).getId());
			if (listdate.get(position - 1).getPurchaser() != null
					&& !listdate.get(position - 1).getPurchaser().equals("")) {
				intent.putExtra("title", listdate.get(position - 1)
						.getPurchaser());
			} else if (listdate.get(position - 1).getNikename() != null
					&& !listdate.get(position - 1).getNikename().equals("")) {
				intent.putExtra("title", listdate.get(position - 1)
						.getNikename());
			}
			// queryDate is rebuilt from date_text and the calendar's selected day, in the same
			// form as the list request.
			intent.putExtra("queryDate", date_text.getText().toString() + "-"
					+ monthDateView.getmSelDay());
			startActivity(intent);

		}
	}
}
