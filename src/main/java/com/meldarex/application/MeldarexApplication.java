/*
 * Keeps process-wide state: one reachable instance, a stack of open activities and the signed-in
 * User. onCreate sets up the shared helpers, loads the saved user and builds an
 * UpdateVersionService intent that callers can start. Activities register and unregister through
 * addActivity and removeActivity, which lets exitAll and removeTopActivity finish them. setUser
 * and logout write through to UserInfoHelper, so the stored user and the in-memory user stay in
 * step.
 */
package com.meldarex.application;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.meldarex.activity.LoginActivity;
import com.meldarex.helper.UserInfoHelper;
import com.meldarex.imageloader.ImageLoaders;
import com.meldarex.model.User;
import com.meldarex.service.UpdateVersionService;
import com.meldarex.shareSDK.ShowShare;
import com.meldarex.util.Constant;

import java.util.ArrayList;

public class MeldarexApplication extends Application {

	public ArrayList<Activity> activities;
	private User user;

	private static MeldarexApplication app;

	public Intent updateIntent;
	@Override
	public void onCreate() {
		super.onCreate();
		// Only the first instance created is kept; getApplication returns null until onCreate has
		// run.
		if (app == null) {
            app = this;
        }
		activities = new ArrayList<Activity>();
		Constant.init(getApplicationContext());
		ImageLoaders.init(getApplicationContext());
		ShowShare.init(this);
		JPushInterface.init(this);

		//判断是否已经登录
        user = UserInfoHelper.loadUserInfo(getApplicationContext());
		// 初始化一个提供更新下载功能的Intent
		updateIntent = new Intent(getApplicationContext(), UpdateVersionService.class);
	}

	public void exitAll() {
		try {
			if (activities != null && !activities.isEmpty()) {
				// Walks from the newest entry down, so activities finish top-first. System.exit
				// still runs even if a finish call throws.
				for (int i = activities.size() - 1; i > -1; i--) {
					Activity activity = activities.get(i);
					activity.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.exit(0);
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * Runs only when at least one activity would remain; otherwise nothing happens. For example,
	 * with 5 tracked and size 2, index 3 is removed and finished, then the new last entry at index
	 * 3.
	 */
	public void removeTopActivity(int size) {
		if (size < activities.size()) {
			for (int i = size; i > 0; i--) {
				Activity activit = activities.remove(activities.size() - i);
				activit.finish();
			}
		}
	}

	@Override
	public ComponentName startService(Intent service) {
		return super.startService(service);
	}

	public void logout() {
		User u = new User();
		UserInfoHelper.saveUserInfo(u, getApplicationContext());
		user = u;
	}

    public void gotoLogin() {
        if (activities != null && activities.size() > 0) {
            //跳转到登录界面
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            // Needed because the activity is started from the application context, not from an
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

	public boolean isLogined() {
		return user != null && user.getId() != null && !user.getId().equals("");
	}

	public User getUser_2() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
		saveLoginInfo();
	}

	private void saveLoginInfo() {
		UserInfoHelper.saveUserInfo(user, getApplicationContext());
	}

	public static MeldarexApplication getApplication() {
		return app;
	}
}
