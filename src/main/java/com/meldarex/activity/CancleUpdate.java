/*
 * Asks the user to confirm cancelling an update download, and closes itself whichever button is
 * pressed.
 */
package com.meldarex.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.meldarex.app.R;
import com.meldarex.service.UpdateVersionService;
import com.meldarex.util.DialogManager;

/**
 * 拒绝更新提醒
 */
public class CancleUpdate extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	protected void init() {
		setContentView(R.layout.m_cancleupdate);
		DialogManager.showDialog(this.getContext(), "提示", "确定取消下载更新么？", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Confirming stops the service started with app.updateIntent and cancels
				// its notification, so the download and its notification go away together.
				stopService(app.updateIntent);

				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				notificationManager.cancel(UpdateVersionService.NOTICE_ID);
				finish();
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		});
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected String getActivityName() {
		return "取消自动更新";
	}

}
