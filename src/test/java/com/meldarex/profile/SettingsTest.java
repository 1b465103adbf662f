/*
 * Tests of the settings screen and the screens it opens against the API stand-in.
 */
package com.meldarex.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.meldarex.AppTest;
import com.meldarex.activity.AliPayActivity;
import com.meldarex.activity.InitialiseActivity;
import com.meldarex.activity.LoginActivity;
import com.meldarex.activity.SettingActivity;
import com.meldarex.activity.UpdatePayNameActivity;
import com.meldarex.activity.UpdatePayPswActivity;
import com.meldarex.activity.UpdatePhoneActivity;
import com.meldarex.activity.UpdatePswActivity;
import com.meldarex.activity.UseHelpActivity;
import com.meldarex.activity.UseHelpDetailActivity;
import com.meldarex.activity.buy.AboutActivity;
import com.meldarex.activity.buy.FeedbackActivity;
import com.meldarex.activity.buy.UserDataActivity;
import com.meldarex.app.MainActivity;
import com.meldarex.app.R;
import com.meldarex.helper.UserInfoHelper;
import com.meldarex.standin.Store;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Settings and what it opens: reset, share, about, logout, help and feedback. */
public class SettingsTest extends AppTest {

	/**
	 * Builds a plan owned by the given account, with empty items and menus and with status and
	 * isOrder both "0". It stores the plan in store().plans under a fresh id and returns it, so a
	 * test can later check whether that id is still in the map.
	 */
	private static JsonObject plan(JsonObject owner) {
		JsonObject p = new JsonObject();
		p.addProperty("id", store().nextId());
		p.add("puser", owner.get("id"));
		p.addProperty("createTime", Store.now());
		p.addProperty("status", "0");
		p.addProperty("isOrder", "0");
		p.add("items", new JsonArray());
		p.add("menus", new JsonArray());
		store().plans.put(p.get("id").getAsString(), p);
		return p;
	}

	/**
	 * Reads the whole body at url as UTF-8 and hands back the response content type through
	 * type[0]. The array is an out-parameter because the return value is already the body, so
	 * callers must pass an array of length at least one. The stream is closed by
	 * try-with-resources, and any I/O error goes on to the test.
	 */
	static String fetch(String url, String[] type) throws Exception {
		URLConnection c = new URL(url).openConnection();
		try (InputStream in = c.getInputStream()) {
			// The content type is read after getInputStream has connected, so the response header
			// is already there.
			type[0] = c.getContentType();
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void eachResetClearsTheUsersPlansUntilNoneAreLeft() {
		JsonObject account = account("secret1");
		// A second account whose plans a reset by the first account must leave in place.
		JsonObject other = account("secret1");
		signIn(account);
		InitialiseActivity screen = start(InitialiseActivity.class);
		// The button label carries the number of resets left, and it starts at 3.
		assertEquals("确认删除所有数据(3)", text(screen, R.id.btn_submit));
		// Each pass adds one plan per account, resets, and expects the label's counter to drop by
		// one. The loop runs with left at 2, 1 and 0, so it covers three resets in all.
		for (int left = 2; left >= 0; left--) {
			JsonObject mine = plan(account);
			JsonObject theirs = plan(other);
			click(screen, R.id.btn_submit);
			String label = "确认删除所有数据(" + left + ")";
			// The label is waited for because the reset answer comes back asynchronously; the
			// toast and store checks below rely on this wait.
			waitFor(() -> text(screen, R.id.btn_submit).equals(label));
			assertEquals("初始化成功", ShadowToast.getTextOfLatestToast());
			assertFalse(store().plans.containsKey(mine.get("id").getAsString()));
			// The other account's plan survives, so a reset removes only the signed-in user's
			// plans.
			assertTrue(store().plans.containsKey(theirs.get("id").getAsString()));
		}
		// With the counter at 0, a fourth click is refused: the plan made here survives and
		// initCount stays 0 instead of going negative.
		JsonObject kept = plan(account);
		click(screen, R.id.btn_submit);
		assertEquals("您已用完可初始化次数，如您觉得必要，可联系客服。", ShadowToast.getTextOfLatestToast());
		assertTrue(store().plans.containsKey(kept.get("id").getAsString()));
		assertEquals(0, account.get("initCount").getAsInt());
	}

	@Test
	public void settingsShowThePhoneAndVersionAndOpenEachScreen() {
		JsonObject account = account("secret1");
		String phone = account.get("phone").getAsString();
		signIn(account);
		SettingActivity settings = start(SettingActivity.class);
		// The shown phone keeps the first three characters and everything from index 7 on, with
		// four asterisks in between; for an 11-digit number that leaves the last four digits
		// visible.
		assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(settings, R.id.tv_phone));
		assertEquals("当前版本号:3.3.9", text(settings, R.id.tv_versionName));

		// Each row pairs a settings row id with the activity class that clicking it must start.
		Object[][] rows = { { R.id.rl_v1, UserDataActivity.class }, { R.id.rl_v9, InitialiseActivity.class },
				{ R.id.rl_v3, FeedbackActivity.class }, { R.id.rl_v7, UpdatePhoneActivity.class },
				{ R.id.rl_v4, UseHelpActivity.class }, { R.id.rl_v8, UpdatePswActivity.class },
				{ R.id.rl_paypsw, UpdatePayPswActivity.class }, { R.id.rl_payname, UpdatePayNameActivity.class },
				{ R.id.rl_alipay, AliPayActivity.class }, { R.id.rl_v5, AboutActivity.class } };
		for (Object[] row : rows) {
			click(settings, (Integer) row[0]);
			// peek leaves the intent queued. For every row but About it is then taken off with
			// getNextStartedActivity, so the next row's peek sees its own intent.
			Intent next = shadowOf(settings).peekNextStartedActivity();
			assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
			// About's intent stays queued so follow can open that screen after the loop; it is the
			// last row, so nothing queues behind it.
			if (row[1] != AboutActivity.class) {
				shadowOf(settings).getNextStartedActivity();
			}
		}
		AboutActivity about = (AboutActivity) follow(settings);
		assertTrue(text(about, R.id.tv_content).contains("3.3.9"));

		click(settings, R.id.rl_v2);
		// The share row starts a chooser, which is awaited; its EXTRA_INTENT holds the actual
		// share intent checked below.
		Intent chooser = waitForStart(settings);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("去买菜", share.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text must end with the package download address on the test server.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(server.baseUrl() + "cook/download/meldarex.apk"));
	}

	@Test
	public void logoutClearsTheUserAndReturnsToSignIn() {
		signIn(account("secret1"));
		// Home is started before settings so the test can check that logout finishes it as well.
		MainActivity home = start(MainActivity.class);
		SettingActivity settings = start(SettingActivity.class);
		click(settings, R.id.bt_out_login);
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		assertFalse(app().isLogined());
		// After logout the saved user info has an empty id.
		assertEquals("", UserInfoHelper.loadUserInfo(app()).getId());
		assertTrue(home.isFinishing());
		assertTrue(settings.isFinishing());
		// The last activity started from settings is the login screen.
		assertEquals(LoginActivity.class.getName(), startedClass(settings));
	}

	@Test
	public void helpTopicsOpenTheirPages() throws Exception {
		signIn(account("secret1"));
		UseHelpActivity help = start(UseHelpActivity.class);
		ListView list = (ListView) help.findViewById(R.id.view_content);
		// The help list fills asynchronously, so the test waits for all three topics before
		// clicking.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// Clicks the second topic, with position and id both 1; no row view is passed.
		list.performItemClick(null, 1, 1);
		UseHelpDetailActivity detail = (UseHelpDetailActivity) follow(help);
		assertEquals("如何选择卖家", text(detail, R.id.tv_title));
		// The detail's WebView must load a page from the test server. Fetching that URL directly
		// then checks that the served page is HTML and holds the expected answer text.
		String url = shadowOf((WebView) detail.findViewById(R.id.webview_v)).getLastLoadedUrl();
		assertTrue(url.startsWith(server.baseUrl()));
		String[] type = new String[1];
		assertTrue(fetch(url, type).contains("在订单详情中查看抢单者并选定卖家"));
		assertTrue(type[0].startsWith("text/html"));
	}

	@Test
	public void feedbackNeedsBothFieldsAndIsKept() {
		JsonObject account = account("secret1");
		signIn(account);
		FeedbackActivity screen = start(FeedbackActivity.class);
		// With both fields empty, the title is checked first, so only the title message appears.
		click(screen, R.id.bt_submit);
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		// The title field takes any text, here a contact address, which is stored as phoneOrEmail.
		type(screen, R.id.edt_title, "wang@example.com");
		click(screen, R.id.bt_submit);
		assertEquals("请输入建议内容", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.edt_content, "希望能按小区筛选卖家");
		click(screen, R.id.bt_submit);
		// Submission is asynchronous, so the success toast is awaited before the store is read.
		waitForToast("提交成功");
		assertTrue(screen.isFinishing());
		// The newest suggestion is the last element of the list.
		JsonObject kept = store().suggestions.get(store().suggestions.size() - 1);
		assertEquals(account.get("id"), kept.get("puser"));
		assertEquals("wang@example.com", kept.get("phoneOrEmail").getAsString());
		assertEquals("希望能按小区筛选卖家", kept.get("suggestion").getAsString());
	}
}
