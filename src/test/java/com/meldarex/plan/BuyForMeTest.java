/*
 * Drives the buy-for-me screen from a two-item plan opened in its shop detail, through the
 * delivery details and time picker, on to payment. helpMy sets up the buyer, either places a
 * seller in the buyer's city or moves the buyer to a city without one, builds the 23.00 plan, taps
 * help-buy and waits for the receiver to load. Each test then works the picker that opens with the
 * screen and checks what saving does: which fields it refuses, what reaches the account and which
 * screen it starts. The field kept must be set before helpMy runs.
 */
package com.meldarex.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;

import com.google.gson.JsonObject;
import com.meldarex.activity.buy.FoodDetailActivity;
import com.meldarex.activity.buy.HelpMyActivity;
import com.meldarex.activity.buy.PayConfirmActivity;
import com.meldarex.activity.buy.RegisterMerchantActivity;
import com.meldarex.activity.buy.ShopDetailActivity;
import com.meldarex.app.R;
import com.meldarex.view.WheelView;
import com.meldarex.widget.CancelableDialog;
import com.meldarex.widget.TimeSettingDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Buy-for-me (HelpMyActivity): the delivery details, the time picker, and on to payment. */
public class BuyForMeTest extends PlanTest {

	/** The address the buyer keeps; null keeps the seed's. */
	private String kept;

	/**
	 * A plan to buy cabbage (2 × 3.5) and pork (1 × 16), opened for buy-for-me from its detail; a
	 * seller works in the buyer's city, or the buyer lives where the service has no seller.
	 */
	private HelpMyActivity helpMy(boolean sellerNearby) {
		buyer();
		// An empty kept gives a buyer with no address.
		if (kept != null) {
			buyer.addProperty("address", kept);
		}
		if (sellerNearby) {
			// A userType 1 account in city 3301 is all the seller needs to be for the buyer's area
			// to count as served.
			JsonObject seller = account("123456");
			seller.addProperty("userType", "1");
			seller.addProperty("city", "3301");
		} else {
			buyer.addProperty("province", "44");
			buyer.addProperty("city", "4401");
			buyer.addProperty("district", "440106");
			// Both the stored account and the app's session user move to 4401, so the two agree on
			// the area without sellers.
			app().getUser_2().setCity("4401");
		}
		String plan = newPlan();
		addItem(plan, "101", "2", "3.5");
		addItem(plan, "105", "1", "16");
		ShopDetailActivity shop = start(ShopDetailActivity.class,
				new Intent(app(), ShopDetailActivity.class).putExtra("purchaPlanid", plan).putExtra("status", "1"));
		// The shop's list must load before buy-for-me is tapped; the helper then waits until the
		// receiver name has loaded from the account.
		waitFor(() -> ((AdapterView<?>) shop.findViewById(R.id.listivew_v1)).getAdapter() != null);
		click(shop, R.id.tv_helpbuy);
		HelpMyActivity help = (HelpMyActivity) follow(shop);
		waitFor(() -> text(help, R.id.tv_acceptor).equals("小王"));
		return help;
	}

	@Test
	public void theDeliveryDetailsAreFilledAndSavedThenPaymentOpens() {
		HelpMyActivity help = helpMy(true);
		// 2 × 3.5 + 1 × 16 = 23.00.
		assertEquals("23.00", text(help, R.id.tv_count));
		assertEquals(buyer.get("phone").getAsString(), text(help, R.id.tv_acceptorphone));
		assertEquals("浙江 杭州 西湖区", text(help, R.id.tv_v4));

		// The time picker opens with the screen: tomorrow at six.
		TimeSettingDialog time = shown(TimeSettingDialog.class);
		((WheelView) time.findViewById(R.id.data_wheel)).setCurrentItem(1);
		// Day wheel item 1 is tomorrow and the hour stays at six, so the screen shows tomorrow
		// 06:00 and passes it on as yyyyMMdd060000.
		time.findViewById(R.id.confirmBtn).performClick();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		String day = new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime());
		assertEquals(day + " 06:00", text(help, R.id.tv_time));

		assertEquals("文一路1号", text(help, R.id.edt_addree));
		// A community of only a space is refused just like an empty one.
		type(help, R.id.edt_addreexq, " ");
		click(help, R.id.tv_add);
		assertEquals("请输入收菜人小区", ShadowToast.getTextOfLatestToast());
		type(help, R.id.edt_addree, "文三路100号");
		type(help, R.id.edt_addreexq, "阳光小区");
		type(help, R.id.edt_notes, "放门口");
		click(help, R.id.tv_add);
		CancelableDialog[] pay = new CancelableDialog[1];
		// shown throws AssertionError until the dialog appears, so the poll turns that into false
		// and keeps the dialog once it is found.
		waitFor(() -> {
			try {
				pay[0] = shown(CancelableDialog.class);
				return true;
			} catch (AssertionError e) {
				return false;
			}
		});
		// Saving wrote the typed address, community and receiver to the account before the payment
		// dialog was offered.
		assertEquals("文三路100号", buyer.get("address").getAsString());
		assertEquals("阳光小区", buyer.get("uptown").getAsString());
		assertEquals("小王", buyer.get("acceptor").getAsString());

		pay[0].findViewById(R.id.dialog_out).performClick();
		Intent payment = shadowOf(help).getNextStartedActivity();
		assertEquals(PayConfirmActivity.class.getName(), payment.getComponent().getClassName());
		assertEquals("23.00", payment.getStringExtra("amount"));
		assertEquals(day.replace("-", "") + "060000", payment.getStringExtra("datetime"));
		assertEquals("0", payment.getStringExtra("balance"));
		assertEquals("放门口", payment.getStringExtra("msg"));
		assertEquals(help.getIntent().getStringExtra("purchasePlan"), payment.getStringExtra("purchasePlan"));

		// An item of the list shows its detail from what the screen holds.
		((AdapterView<?>) help.findViewById(R.id.menu_gridview)).performItemClick(null, 0, 0);
		FoodDetailActivity food = (FoodDetailActivity) follow(help);
		assertEquals("青菜", text(food, R.id.tv_title_name));
		assertEquals("2", text(food, R.id.tv_count));
		// The line reads quantity × unit price = 7.0, from the 2 and 3.5 that were added.
		assertEquals("2 斤  *  3.5元/斤=7.0元", text(food, R.id.tv_suggestPrice));
	}

	@Test
	public void anAddressTypedByABuyerWithoutOneIsSaved() {
		kept = "";
		HelpMyActivity help = helpMy(true);
		TimeSettingDialog time = shown(TimeSettingDialog.class);
		((WheelView) time.findViewById(R.id.data_wheel)).setCurrentItem(1);
		time.findViewById(R.id.confirmBtn).performClick();
		type(help, R.id.edt_addree, "文三路100号");
		click(help, R.id.tv_add);
		// Only the street is typed here, and the save still writes it to the account.
		waitFor(() -> buyer.get("address").getAsString().equals("文三路100号"));
	}

	@Test
	public void aTimeIsRequiredAndAPlaceWithoutSellersIsRefused() {
		HelpMyActivity help = helpMy(false);
		// Cancelling the picker that opens with the screen leaves no time, so saving is refused
		// for the missing time first.
		shown(TimeSettingDialog.class).findViewById(R.id.cancelBtn).performClick();
		click(help, R.id.tv_add);
		assertEquals("请输入收菜时间", ShadowToast.getTextOfLatestToast());

		click(help, R.id.tv_time);
		TimeSettingDialog time = shown(TimeSettingDialog.class);
		((WheelView) time.findViewById(R.id.data_wheel)).setCurrentItem(2);
		time.findViewById(R.id.confirmBtn).performClick();
		type(help, R.id.edt_addree, "文三路100号");
		click(help, R.id.tv_add);
		// In an area without sellers, saving asks the buyer to join as a merchant instead.
		// Confirming starts RegisterMerchantActivity and finishes the screen, while the typed
		// address is never saved.
		confirm("您所在的区域尚未开通送菜上门业务,如您有此方面的资源,欢迎加入我们.客服" + help.getString(R.string.phone_kf));
		assertEquals(RegisterMerchantActivity.class.getName(), startedClass(help));
		assertTrue(help.isFinishing());
		assertEquals("文一路1号", buyer.get("address").getAsString());
	}
}
