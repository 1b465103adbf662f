/*
 * Lets the user pick a day, an hour and a quarter-hour on three wheels and reports the choice as
 * one "day HH:mm" string. The day entries come from the caller and can be swapped with setList
 * later. Hours run from 06 to 19, and minutes are 00, 15, 30 or 45. Confirm strips a weekday
 * suffix from the day and rejects any time less than two hours ahead. Otherwise it hands the
 * string and the day index to the listener and then dismisses.
 */
package com.meldarex.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.meldarex.app.R;
import com.meldarex.interfaces.OnWheelChangedListener;
import com.meldarex.interfaces.OnWheelScrollListener;
import com.meldarex.interfaces.SelectStringListerning;
import com.meldarex.interfaces.WheelAdapter;
import com.meldarex.util.DateUtils;
import com.meldarex.view.WheelView;

import java.util.ArrayList;
import java.util.List;

public class TimeSettingDialog extends Dialog implements View.OnClickListener {
	private Context context;

	private View view;

	private WindowManager.LayoutParams lp;
	private WheelView wheelView;
	private WheelView wheelView1;
	private WheelView wheelView2;
	private SelectStringListerning myTextListener;
	private Window win;
	private List<String> list1;
	private List<String> list2;
	private List<String> list3;
	private int type;
	@SuppressLint("InflateParams")
	public TimeSettingDialog(Context context,SelectStringListerning listener,List<String> list,int type) {
		super(context, R.style.theme_dialog);
		this.context = context;
		this.myTextListener = listener;
		this.list1 = list;
		this.type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		view = LayoutInflater.from(context).inflate(R.layout.dialog_setting_time, null);
		win = getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		this.setContentView(view);
		this.setCancelable(true);
		initView();
	}

	/**
	 * True from a wheel's scroll start until that scroll finishes; all three wheels share this
	 * flag.
	 */
	private boolean wheelScrolled = false;

	OnWheelScrollListener wheelScrolledListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
			wheelScrolled = true;
		}

		public void onScrollingFinished(WheelView wheel) {
			wheelScrolled = false;

		}
	};
	private IntWheelAdapter arrayWheelAdapter1;
	private IntWheelAdapter arrayWheelAdapter2;
	private IntWheelAdapter arrayWheelAdapter3;
	private OnWheelChangedListener wheelChangeListener = new OnWheelChangedListener(){
		@Override
		public void onLayChanged(WheelView wheel, int oldValue, int newValue,
				LinearLayout newLay) {

		}
	};
	@SuppressLint({ "NewApi", "ResourceAsColor" })
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initView() {
		wheelView = (WheelView) findViewById(R.id.data_wheel);
		wheelView1 = (WheelView) findViewById(R.id.hour_wheel);
		wheelView2 = (WheelView) findViewById(R.id.time_wheel);
		// A null day list becomes an empty one, and confirm then does nothing because of the size
		// check in onClick.
		if (list1 == null) {
			list1 = new ArrayList<String>();
		}
		arrayWheelAdapter1 = new IntWheelAdapter(list1);
		wheelView.setAdapter(arrayWheelAdapter1);
		wheelView.addChangingListener(wheelChangeListener);
		wheelView.addScrollingListener(wheelScrolledListener, null);
		wheelView.setCyclic(false);
		if (list2 == null) {
			list2 = new ArrayList<String>();
			// Builds 14 hours, 6 through 19, zero-padded below 10: "06", "07" up to "19".
			for (int i = 6; i < 20; i++) {
				if (i < 10) {
					list2.add("0" + i);
				} else {
					list2.add("" + i);
				}
			}
		}
		if (list3 == null) {
			list3  = new ArrayList<String>();
			list3.add("00");
			list3.add("15");
			list3.add("30");
			list3.add("45");
		}

		arrayWheelAdapter2 = new IntWheelAdapter(list2);
		wheelView1.setAdapter(arrayWheelAdapter2);
		wheelView1.addChangingListener(wheelChangeListener);
		wheelView1.addScrollingListener(wheelScrolledListener, null);
		wheelView1.setCyclic(false);
		// The labels mark the hour and minute units.
		wheelView1.setLabel("时");

		arrayWheelAdapter3 = new IntWheelAdapter(list3);
		wheelView2.setAdapter(arrayWheelAdapter3);
		wheelView2.addChangingListener(wheelChangeListener);
		wheelView2.addScrollingListener(wheelScrolledListener, null);
		wheelView2.setCyclic(false);
		wheelView2.setLabel("分");
		findViewById(R.id.confirmBtn).setOnClickListener(this);
		findViewById(R.id.cancelBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.cancelBtn:
			dismiss();
			break;
		case R.id.confirmBtn:
			// Guards the day index: with an empty list, or an index past its end, the click is
			// ignored and the dialog stays open.
			if (list1.size() > wheelView.getCurrentItem()) {
				String data = list1.get(wheelView.getCurrentItem());
				if (data.indexOf("一") != -1 ) {
					// Each check removes only an exact "-周X" suffix, so "A-周三" becomes "A", while
					// the same character elsewhere leaves the text unchanged.
					data = data.replace("-周一", "");
				}
				if (data.indexOf("二") != -1 ) {
					data = data.replace("-周二", "");
				}
				if (data.indexOf("三") != -1 ) {
					data = data.replace("-周三", "");
				}
				if (data.indexOf("四") != -1 ) {
					data = data.replace("-周四", "");
				}
				if (data.indexOf("五") != -1 ) {
					data = data.replace("-周五", "");
				}
				if (data.indexOf("六") != -1 ) {
					data = data.replace("-周六", "");
				}
				if (data.indexOf("日") != -1 ) {
					data = data.replace("-周日", "");
				}
				String initdatestr = data+" "+list2.get(wheelView1.getCurrentItem())+":"+list3.get(wheelView2.getCurrentItem());
				// 60*120*1000 is 7,200,000 ms, so this is two hours from now. The comparison is
				// lexicographic, so it orders times correctly only when both strings share the
				// same zero-padded layout.
				String fromdate = DateUtils.getDateToStrings((System.currentTimeMillis())+60*120*1000);
				if (fromdate.compareTo(initdatestr) > 0) {
					// Asks the user to choose a time more than two hours ahead; the dialog stays
					// open.
					Toast.makeText(context, "请选择比当前时间大于2小时以上", Toast.LENGTH_SHORT).show();
					return;
 				}
				myTextListener.getSelectString(initdatestr, wheelView.getCurrentItem());
				dismiss();
			}
			break;
			default:
				break;
		}
	}

	/**
	 * Holds the given list without copying it, so later changes to that list show up in the wheel.
	 * Out-of-range indexes give null, and the one-argument constructor reports a maximum length of
	 * -1.
	 */
	public class IntWheelAdapter implements WheelAdapter {
		public static final int DEFAULT_LENGTH = -1;
		// items
		private List<String> items;
		// length
		private int length;

		public IntWheelAdapter(List<String> numberList, int length) {
			this.items = numberList;
			this.length = length;
		}

		/**
		 * Constructor
		 */
		public IntWheelAdapter(List<String> numberList) {
			this(numberList, DEFAULT_LENGTH);
		}

		public String getItem(int index) {
			if (index >= 0 && index < items.size()) {
				return items.get(index).toString();
			}
			return null;
		}

		public int getItemsCount() {
			return items.size();
		}

		public int getMaximumLength() {
			return length;
		}
	}

	/**
	 * Swaps in a new day list and moves the day wheel back to its first entry; a null list is
	 * ignored. wheelView is set only in onCreate, so this must be called after the dialog has been
	 * shown.
	 */
	public void setList(List<String> list,int ty){
		if (list != null) {
			this.list1 = list;
			arrayWheelAdapter1 = new IntWheelAdapter(list1);
			wheelView.setAdapter(arrayWheelAdapter1);
			wheelView.setCurrentItem(0);
		}
	}

}
