/*
 * Tests: a buyer becomes a seller (RegisterMerchantActivity) and a seller changes its shop
 * (SellUserdataActivity), each with a map point picked on AmpActivity.
 */
package com.meldarex.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.meldarex.activity.AgreementActivity;
import com.meldarex.activity.AmpActivity;
import com.meldarex.activity.ProvinceActivity;
import com.meldarex.activity.SettingActivity;
import com.meldarex.activity.buy.RegisterMerchantActivity;
import com.meldarex.activity.sell.SellUserdataActivity;
import com.meldarex.app.R;
import com.meldarex.util.Constant;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test first calls buyer() or seller() from SellerTest and then checks that account through
 * the matching buyer or seller field after the screens submit.
 */
public class BecomeSellerTest extends SellerTest {

	/** Chooses a picture from the gallery through the popup the view opens. */
	private static void picture(Activity form, int view, String name) throws Exception {
		click(form, view);
		((ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView()).getChildAt(1).performClick();
		Intent asked = shadowOf(form).getNextStartedActivity();
		// A 40 by 40 PNG named after the field is written to the cache directory as the chosen
		// picture.
		File picture = new File(app().getCacheDir(), name + ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The file's Uri is returned as the gallery result, so the form sees a picked picture.
		shadowOf(form).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
	}

	/** Opens the map from the form, drags it to the point and submits it. */
	private void point(Activity form, double lat, double lng) {
		click(form, R.id.edt_addreegps);
		AmpActivity map = (AmpActivity) follow(form);
		((MapView) map.findViewById(R.id.bmapView)).getMap().getOnMapStatusChangeListener()
				.onMapStatusChangeFinish(new MapStatus(16, new LatLng(lat, lng)));
		click(map, R.id.bt_submit);
		// The map's result is passed back to the form, which then shows the located text in
		// edt_addreegps.
		returnResult(form, map);
		assertEquals("已获取到定位信息", text(form, R.id.edt_addreegps));
	}

	/** Picks 浙江 杭州 and the district on the region screen the form opens. */
	private void region(Activity form, String district) {
		click(form, R.id.tv_v4);
		ProvinceActivity screen = (ProvinceActivity) follow(form);
		// Province, city and district are picked in this order, each step on the same region
		// screen.
		pick(screen, "浙江");
		pick(screen, "杭州");
		pick(screen, district);
		returnResult(form, screen);
	}

	/** Submits the form and checks the message it shows. */
	private static void refused(Activity form, String message) {
		click(form, R.id.bt_submit);
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCompleteApplicationMakesTheBuyerASellerAtOnce() throws Exception {
		buyer();
		RegisterMerchantActivity form = start(RegisterMerchantActivity.class);
		// The form fills the contact phone from the profile asynchronously, so it is waited for
		// first.
		waitFor(() -> text(form, R.id.edt_acceptorphone).equals(buyer.get("phone").getAsString()));
		assertEquals("提交审核", text(form, R.id.bt_submit));
		// The form checks fields in a fixed order, and each refused call names the first thing
		// still missing: licence, then ID front, then full name, then market, then map point.
		refused(form, "请上传营业执照");
		picture(form, R.id.tv_licencePhoto, "licence");
		assertTrue(text(form, R.id.tv_licencePhoto).endsWith("licence.png"));
		refused(form, "请上传身份证正面");
		picture(form, R.id.tv_idcardPhoto, "front");
		// The back of the ID, the food licence and the shop picture are added with no check in
		// between, so the next refusal concerns the full name.
		picture(form, R.id.tv_idcardPhoto2, "back");
		picture(form, R.id.tv_foodLicencePhoto, "food");
		picture(form, R.id.imageView1, "shop");
		refused(form, "请输入商家全称");
		type(form, R.id.edt_businessFullName, "杭州老王蔬菜店");
		type(form, R.id.edt_businessName, "老王菜店");
		refused(form, "请输入市场名称");
		type(form, R.id.edt_market, "翠苑菜市场");
		refused(form, "请选择市场在地图上的位置");
		point(form, 30.28, 120.12);
		type(form, R.id.edt_salerDesc, "当天到货");
		region(form, "上城区");
		type(form, R.id.edt_addree, "翠苑菜市场12号摊位");
		// The agreement link opens the agreement screen; the form stays open and is submitted
		// next.
		click(form, R.id.tv_v7);
		assertEquals(AgreementActivity.class.getName(), startedClass(form));
		click(form, R.id.bt_submit);
		waitForToast("提交成功");
		assertTrue(form.isFinishing());
		// A complete application makes the account a seller at once: userType "1" and already
		// approved.
		assertEquals("1", buyer.get("userType").getAsString());
		assertEquals("审批通过", buyer.get("approveResult").getAsString());
		assertEquals("老王菜店", buyer.get("businessAliasName").getAsString());
		assertEquals("30.28", buyer.get("latitude").getAsString());
		// The picked district is stored as the code 330102.
		assertEquals("330102", buyer.get("district").getAsString());
		assertEquals("翠苑菜市场12号摊位", buyer.get("address").getAsString());
		// Every uploaded picture is stored as a path under uploads/.
		for (String f : new String[] { "photo", "licencePhoto", "idcardPhoto", "idcardPhoto2", "foodLicencePhoto" }) {
			assertTrue(f, buyer.get(f).getAsString().startsWith("uploads/"));
		}

		// Reopening after approval loads the saved values, disables submit and shows each picture
		// as already uploaded.
		RegisterMerchantActivity again = start(RegisterMerchantActivity.class);
		waitFor(() -> !again.findViewById(R.id.bt_submit).isEnabled());
		assertEquals("翠苑菜市场", text(again, R.id.edt_market));
		assertEquals("翠苑菜市场12号摊位", text(again, R.id.edt_addree));
		assertEquals("已上传", text(again, R.id.tv_licencePhoto));
	}

	@Test
	public void theShopScreenSendsOnlyWhatChanged() {
		seller();
		// Removing the stored coordinates makes the shop form require a map point.
		seller.remove("latitude");
		seller.remove("longitude");
		seller.addProperty("salerDesc", "新鲜蔬菜");
		SettingActivity settings = start(SettingActivity.class);
		click(settings, R.id.rl_v1);
		SellUserdataActivity form = (SellUserdataActivity) follow(settings);
		waitFor(() -> text(form, R.id.edt_businessName).equals("老张菜店"));
		assertEquals("新鲜蔬菜", text(form, R.id.edt_salerDesc));
		refused(form, "请选择市场在地图上的位置");
		point(form, 30.3, 120.1);
		type(form, R.id.edt_market, "城北菜市场");
		// salerDesc is changed in the store after the form loaded. The form left that field
		// untouched, so submitting keeps the new value, which shows only edited fields are sent.
		seller.addProperty("salerDesc", "别处改过");
		click(form, R.id.bt_submit);
		waitForToast("提交成功");
		assertTrue(form.isFinishing());
		assertEquals("城北菜市场", seller.get("market").getAsString());
		assertEquals("30.3", seller.get("latitude").getAsString());
		// The untouched address keeps its stored value.
		assertEquals("文二路2号", seller.get("address").getAsString());
		assertEquals("别处改过", seller.get("salerDesc").getAsString());
	}

	@Test
	public void theFormsStillCheckAndSubmitWhenTheProfileDidNotLoad() {
		seller();
		// Both profile URLs are saved and pointed at a missing page, and the finally block
		// restores them even on failure.
		String load = Constant.InterfaceURL.USER_INFO, loadSeller = Constant.InterfaceURL.MYSALERINFO;
		Constant.InterfaceURL.USER_INFO = Constant.InterfaceURL.MYSALERINFO = server.baseUrl() + "no/such/page";
		SellUserdataActivity form;
		try {
			RegisterMerchantActivity apply = start(RegisterMerchantActivity.class);
			waitForToast("连接失败，服务器可能正在休息~，请稍后再试");
			// With no profile loaded, the application form still runs its first check.
			refused(apply, "请上传营业执照");
			form = start(SellUserdataActivity.class);
			waitForToast("连接失败，服务器可能正在休息~，请稍后再试");
		} finally {
			Constant.InterfaceURL.USER_INFO = load;
			Constant.InterfaceURL.MYSALERINFO = loadSeller;
		}
		// After the URLs are restored, the shop form opened without data still submits the market
		// and point.
		point(form, 30.3, 120.1);
		type(form, R.id.edt_market, "城北菜市场");
		click(form, R.id.bt_submit);
		waitForToast("提交成功");
		assertEquals("城北菜市场", seller.get("market").getAsString());
	}

	@Test
	public void theMapReturnsTheGivenPointOrTheFixAndNothingWithoutEither() {
		seller();
		AmpActivity none = start(AmpActivity.class);
		// With neither a given point nor a location, submitting is refused and the map stays open.
		click(none, R.id.bt_submit);
		waitForToast("没有获取到经纬度");
		assertFalse(none.isFinishing());

		// Sets the location the location client reports when asked.
		LocationClient.setFix(new BDLocation(30.25, 120.16, "文三路", "90号"));
		AmpActivity map = start(AmpActivity.class,
				new Intent(app(), AmpActivity.class).putExtra("lat", "30.28").putExtra("lng", "120.12"));
		BaiduMap baidu = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		// Given lat and lng extras, the map centres on them and draws one overlay.
		waitFor(() -> baidu.getOverlays().size() == 1);
		assertEquals(30.28, baidu.getMapStatus().target.latitude, 0);
		// Located anew, the map has no point to give until the fix arrives.
		click(map, R.id.bt_dw);
		click(map, R.id.bt_submit);
		assertEquals("没有获取到经纬度", ShadowToast.getTextOfLatestToast());
		assertFalse(map.isFinishing());
		// Once the location arrives the map centres on 30.25. Submitting then returns result code
		// 3001 with lat, lng and the street and number joined.
		waitFor(() -> baidu.getMapStatus().target.latitude == 30.25);
		click(map, R.id.bt_submit);
		assertTrue(map.isFinishing());
		assertEquals(3001, shadowOf(map).getResultCode());
		Intent picked = shadowOf(map).getResultIntent();
		assertEquals("30.25", picked.getStringExtra("lat"));
		assertEquals("120.16", picked.getStringExtra("lng"));
		assertEquals("文三路90号", picked.getStringExtra("addreegps"));
	}
}
