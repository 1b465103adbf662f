/*
 * Tests of the update check, the update download and its cancelling against the API stand-in.
 */
package com.meldarex.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.meldarex.AppTest;
import com.meldarex.activity.CancleUpdate;
import com.meldarex.activity.SettingActivity;
import com.meldarex.app.R;
import com.meldarex.service.UpdateVersionService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The update check from settings, the download of a newer version, and cancelling it. */
public class UpdateTest extends AppTest {

	@Test
	public void aNewerVersionIsOfferedAndItsPackageDownloaded() throws Exception {
		signIn(account("secret1"));
		SettingActivity settings = start(SettingActivity.class);
		// The seed's latest version equals the app's 3.3.9, so this first check only shows the
		// up-to-date toast.
		click(settings, R.id.rl_vs);
		waitForToast("当前已是最新版本");

		// Raising latest_version in the seed makes the next check offer 3.4.0. The finally block
		// puts 3.3.9 back even if the dialog never appears, so other tests see the app as current.
		JsonObject version = store().seed.getAsJsonObject("version");
		version.addProperty("latest_version", "3.4.0");
		try {
			click(settings, R.id.rl_vs);
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		} finally {
			version.addProperty("latest_version", "3.3.9");
		}
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", shadowOf(offer).getTitle().toString());
		assertTrue(shadowOf(offer).getMessage().toString().startsWith("3.4.0:"));
		// Accepting the offer and idling the main looper runs the posted click handling, after
		// which the update service should be queued on the application.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(UpdateVersionService.class.getName(), service.getComponent().getClassName());

		// The queued service intent does not run by itself, so the service is built with it and
		// given a start command, which does the download.
		Robolectric.buildService(UpdateVersionService.class, service).create().startCommand(0, 1);
		Intent[] install = new Intent[1];
		// The lambda can't assign a captured local, so the install intent is caught through a
		// one-element array.
		waitFor(() -> (install[0] = shadowOf(app()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The package is fetched directly and compared with the file the install intent points to,
		// which shows the download wrote exactly the served bytes.
		String served = SettingsTest.fetch(server.baseUrl() + "cook/download/meldarex.apk", new String[1]);
		assertEquals(served, new String(Files.readAllBytes(new File(install[0].getData().getPath()).toPath()),
				StandardCharsets.UTF_8));
		assertEquals("去买菜 Android 安装包", served);
	}

	@Test
	public void cancellingStopsTheDownload() {
		signIn(account("secret1"));
		// The service is only created, not started; creating it is expected to post notification
		// 1002.
		Robolectric.buildService(UpdateVersionService.class, app().updateIntent).create();
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(notifications).getNotification(1002));
		// Starting the cancel screen shows a confirm dialog. Accepting must stop the service
		// started with app().updateIntent, remove notification 1002 and finish the screen.
		CancleUpdate cancel = start(CancleUpdate.class);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定取消下载更新么？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app().updateIntent, shadowOf(app()).getNextStoppedService());
		assertNull(shadowOf(notifications).getNotification(1002));
		assertTrue(cancel.isFinishing());
	}
}
