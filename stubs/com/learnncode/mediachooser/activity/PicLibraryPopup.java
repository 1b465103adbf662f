/*
 * Stand-in for MediaChooser's PicLibraryPopup (not served): a PopupWindow, shown at once at the
 * bottom of the anchor's window, with buttons built in code: 拍照, 从相册选择 and 取消. A tap
 * dismisses it and tells the listener which of the first two was chosen.
 */
package com.learnncode.mediachooser.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class PicLibraryPopup extends PopupWindow {

	/** What the user picked in the popup. */
	public interface onPopupItemClickListener {
		/** "拍照" was tapped. */
		void onTakePhotoClick();

		/** "从相册选择" was tapped. */
		void onSelectClick();
	}

	private onPopupItemClickListener listener;

	public PicLibraryPopup(Context context, View anchor) {
		super(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.parseColor("#EEEEEE"));
		int gap = dp(context, 8);
		root.setPadding(0, 0, 0, gap);
		root.addView(button(context, "拍照", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onTakePhotoClick();
				}
			}
		}), rowParams(context, 1));
		root.addView(button(context, "从相册选择", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onSelectClick();
				}
			}
		}), rowParams(context, gap));
		root.addView(button(context, "取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		}), rowParams(context, 0));
		setContentView(root);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	public void setOnPopupItemClickListener(onPopupItemClickListener listener) {
		this.listener = listener;
	}

	private static TextView button(Context context, String text, View.OnClickListener onClick) {
		TextView button = new TextView(context);
		button.setText(text);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		button.setTextColor(Color.parseColor("#222222"));
		button.setGravity(Gravity.CENTER);
		button.setBackgroundColor(Color.WHITE);
		button.setClickable(true);
		button.setOnClickListener(onClick);
		return button;
	}

	/** A full-width row, 48dp high, with the given gap below it in px. */
	private static LinearLayout.LayoutParams rowParams(Context context, int bottomMargin) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 48));
		params.bottomMargin = bottomMargin;
		return params;
	}

	private static int dp(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
