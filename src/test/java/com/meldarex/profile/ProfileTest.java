/*
 * Tests of the buyer profile and the delivery details against the API stand-in.
 */
package com.meldarex.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonObject;
import com.meldarex.AppTest;
import com.meldarex.activity.AgreementActivity;
import com.meldarex.activity.AmpActivity;
import com.meldarex.activity.CodeRegisterActivity;
import com.meldarex.activity.ProvinceActivity;
import com.meldarex.activity.buy.ObtainActivity;
import com.meldarex.activity.buy.UserDataActivity;
import com.meldarex.app.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The buyer profile and the delivery details: region, map point, avatar, submit. */
public class ProfileTest extends AppTest {

	/** Picks 浙江 杭州 西湖区 on the region screen the form opens. */
	private void pickRegion(Activity form) {
		// tv_v4 opens ProvinceActivity. The three picks are made in order, then the result goes
		// back to the form, whose label joins the three names with spaces.
		click(form, R.id.tv_v4);
		ProvinceActivity region = (ProvinceActivity) follow(form);
		pick(region, "浙江");
		pick(region, "杭州");
		pick(region, "西湖区");
		returnResult(form, region);
		assertEquals("浙江 杭州 西湖区", text(form, R.id.tv_v4));
	}

	/** Opens the map from the form, drags it to the point and submits it. */
	private void pickPoint(Activity form, double lat, double lng) {
		click(form, R.id.tv_addreegps);
		AmpActivity map = (AmpActivity) follow(form);
		// Waits until the map has an overlay, then calls the status-change listener directly with
		// zoom 16 at (lat, lng), as if a drag had finished there.
		waitFor(() -> ((MapView) map.findViewById(R.id.bmapView)).getMap().getOverlays().size() > 0);
		((MapView) map.findViewById(R.id.bmapView)).getMap().getOnMapStatusChangeListener()
				.onMapStatusChangeFinish(new MapStatus(16, new LatLng(lat, lng)));
		click(map, R.id.bt_submit);
		returnResult(form, map);
		// The location label confirms that the form received the map's result.
		assertEquals("已获取到定位信息", text(form, R.id.tv_addreegps));
	}

	/** The device's media scanner: the system has it give the camera a content Uri for the file. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Static, so pickAvatar can read the argument of the last call() as the path the camera
		 * writes to.
		 */
		static String scanned;

		/**
		 * Records the argument and returns a fixed content Uri under EXTRA_STREAM, which the
		 * camera request is given for the file.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String s, String[] a) {
			return 0;
		}
	}

	/** Chooses a picture through the avatar popup: taken with the camera, or from the gallery. */
	private void pickAvatar(Activity form, boolean camera) throws Exception {
		// Must be registered under MediaStore.AUTHORITY before the popup is tapped, so the camera
		// path reaches MediaScanner.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		click(form, R.id.imageView1);
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		((ViewGroup) popup.getContentView()).getChildAt(camera ? 0 : 1).performClick();
		Intent asked = shadowOf(form).getNextStartedActivity();
		assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, asked.getAction());
		// For the camera, the picture goes to the path passed to the scanner; for the gallery, it
		// goes to a file in the cache directory.
		File picture = camera ? new File(MediaScanner.scanned) : new File(app().getCacheDir(), "avatar.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A real 40x40 PNG is written, so decoding the picture in the form yields a bitmap.
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// A camera result carries no data, since the file is already at the agreed path. A gallery
		// result carries the file's Uri.
		shadowOf(form).receiveResult(asked, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(picture)));
		// tv_visibility is hidden once a picture is set.
		assertEquals(View.GONE, form.findViewById(R.id.tv_visibility).getVisibility());
	}

	@Test
	public void theBuyerFillsTheProfileAfterSignInAndGoesOnAsTheCodeSays() throws Exception {
		LocationClient.setFix(new BDLocation(30.25, 120.16, "文三路", "90号"));
		JsonObject account = account("secret1");
		signIn(account);
		UserDataActivity form = start(UserDataActivity.class,
				new Intent(app(), UserDataActivity.class).putExtra("activitytitle", "login"));
		// The receiver's phone is prefilled from the account and must load before typing starts.
		waitFor(() -> text(form, R.id.edt_acceptorphone).equals(account.get("phone").getAsString()));

		click(form, R.id.tv_v6);
		AgreementActivity agreement = (AgreementActivity) follow(form);
		assertTrue(text(agreement, R.id.tv_content).startsWith("去买菜服务协议"));

		type(form, R.id.edt_username, "小王");
		pickRegion(form);
		type(form, R.id.edt_addree, "文三路90号");
		type(form, R.id.edt_addree_uptown, "东方小区");
		pickPoint(form, 30.28, 120.12);
		pickAvatar(form, false);
		click(form, R.id.bt_submit);

		Intent next = waitForStart(form);
		assertEquals(CodeRegisterActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals("小王", account.get("nikeName").getAsString());
		// Region codes 33 and 330106 come from the region pick, and latitude 30.28 comes from the
		// map point.
		assertEquals("33", account.get("province").getAsString());
		assertEquals("330106", account.get("district").getAsString());
		assertEquals("30.28", account.get("latitude").getAsString());
		assertEquals(account.get("phone").getAsString(), account.get("acceptorPhone").getAsString());
		assertTrue(account.get("photo").getAsString().startsWith("uploads/"));
		// isFull "0" must appear on both the account record and the app's user.
		assertEquals("0", account.get("isFull").getAsString());
		assertEquals("0", app().getUser_2().getIsFull());
	}

	/** An account whose profile is filled, as the stand-in keeps it. */
	private static JsonObject filled() {
		// Adds every profile field to a new account, so each form loads fully filled.
		JsonObject account = account("secret1");
		String[][] profile = { { "nikeName", "老李" }, { "acceptor", "李四" }, { "acceptorPhone", "13900000001" },
				{ "province", "33" }, { "city", "3301" }, { "district", "330102" }, { "address", "解放路1号" },
				{ "uptown", "湖滨小区" }, { "latitude", "30.25" }, { "longitude", "120.16" }, { "isFull", "0" } };
		for (String[] f : profile) {
			account.addProperty(f[0], f[1]);
		}
		return account;
	}

	@Test
	public void theDeliveryDetailsLoadAndOnlyTheChangesAreSent() throws Exception {
		JsonObject account = filled();
		signIn(account);
		ObtainActivity form = start(ObtainActivity.class);
		waitFor(() -> text(form, R.id.edt_receivename).equals("李四"));
		// The loaded region label ends with a space, unlike the label built by pickRegion.
		assertEquals("浙江 杭州 上城区 ", text(form, R.id.tv_v4));
		assertEquals("已获取到定位信息", text(form, R.id.tv_addreegps));

		type(form, R.id.edt_receivename, "王五");
		type(form, R.id.edt_addree_uptown, "西溪花园");
		pickAvatar(form, true);
		// The nickname is changed on the account after the form loaded. Since it stays unchanged
		// after submit, the form did not send the nickname it had not edited.
		account.addProperty("nikeName", "别处改过");
		click(form, R.id.bt_submit);
		waitForToast("提交成功");
		assertTrue(form.isFinishing());
		assertEquals("王五", account.get("acceptor").getAsString());
		assertEquals("西溪花园", account.get("uptown").getAsString());
		assertEquals("别处改过", account.get("nikeName").getAsString());
		assertTrue(account.get("photo").getAsString().startsWith("uploads/"));
	}

	@Test
	public void theFormsRefuseEmptyFieldsWithTheirMessages() {
		JsonObject noPhone = account("secret1");
		// With an empty phone, submit is refused with the bind-phone toast before any other check.
		noPhone.addProperty("phone", "");
		signIn(noPhone);
		UserDataActivity unbound = start(UserDataActivity.class);
		// Waits until the loading dialog is no longer showing before clicking submit.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		click(unbound, R.id.bt_submit);
		assertEquals("请绑定手机号", ShadowToast.getTextOfLatestToast());

		JsonObject account = filled();
		// Removing uptown and latitude lets the loop below reach those checks.
		account.remove("uptown");
		account.remove("latitude");
		signIn(account);
		UserDataActivity profile = start(UserDataActivity.class);
		waitFor(() -> text(profile, R.id.edt_username).equals("老李"));
		// Each row is a field name, the text typed into it, and the toast expected next. Clearing
		// the nickname gives the nickname toast. Restoring it reaches the address (cleared just
		// below), then the uptown, then the missing map point.
		String[][] steps = { { "edt_username", "", "请输入昵称" }, { "edt_username", "老李", "请输入详细地址" },
				{ "edt_addree", "解放路1号", "请输入小区名称" }, { "edt_addree_uptown", "湖滨小区", "请选择小区在地图上的位置" } };
		type(profile, R.id.edt_addree, "");
		for (String[] step : steps) {
			// getIdentifier resolves the view id from its name in the row.
			type(profile, profile.getResources().getIdentifier(step[0], "id", profile.getPackageName()), step[1]);
			click(profile, R.id.bt_submit);
			assertEquals(step[2], ShadowToast.getTextOfLatestToast());
		}

		ObtainActivity obtain = start(ObtainActivity.class);
		waitFor(() -> text(obtain, R.id.edt_username).equals("老李"));
		String[][] fields = { { "edt_username", "老李", "请输入昵称" }, { "edt_receivename", "李四", "请输入收货人姓名" },
				{ "edt_receivephone", "13900000001", "请输入收货人手机号" }, { "edt_addree", "解放路1号", "请输入详细地址" } };
		for (String[] f : fields) {
			int id = obtain.getResources().getIdentifier(f[0], "id", obtain.getPackageName());
			// A single space is refused just like an empty field.
			type(obtain, id, " ");
			click(obtain, R.id.bt_submit);
			assertEquals(f[2], ShadowToast.getTextOfLatestToast());
			// Restoring the value makes the next submit reach the following field's check.
			type(obtain, id, f[1]);
		}
	}
}
