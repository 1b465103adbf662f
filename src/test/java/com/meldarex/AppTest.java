/*
 * Base of the app's tests: runs the app under Robolectric against the API stand-in, which is
 * started once on a loopback port before the app first reads its address. Each test starts as a
 * fresh process would: the app's static state from an earlier test is cleared.
 */
package com.meldarex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.meldarex.activity.ProvinceActivity;
import com.meldarex.application.MeldarexApplication;
import com.meldarex.model.City;
import com.meldarex.model.User;
import com.meldarex.standin.ApiServer;
import com.meldarex.standin.Store;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static final ApiServer server;
	static {
		try {
			server = new ApiServer(0).start();
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
		System.setProperty("meldarex.api", server.baseUrl());
	}

	/** Runs before the first application is made, so the app reads the stand-in's address. */
	@BeforeClass
	public static void standIn() {
		assertNotNull(server);
	}

	private static int phones = 0;
	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	/** Static fields the app keeps for the life of its process, with their values at start. */
	private static final Object[][] PROCESS_STATE = {
			{ "com.meldarex.volley.HttpRequest", "app", null },
			{ "com.meldarex.application.MeldarexApplication", "app", null },
			{ "com.meldarex.app.MainActivity", "fragment", null },
			{ "com.meldarex.app.MainActivity", "menu_str", null },
			{ "com.meldarex.app.MerchantMainActivity", "fragment", null },
			{ "com.meldarex.activity.RegisterActivity", "lastSendMsgTime", 0L },
			{ "com.meldarex.activity.PhoneRegisterActivity", "lastSendMsgTime", 0L },
			{ "com.meldarex.activity.ForgetPswActivity", "lastSendMsgTime", 0L },
			{ "com.meldarex.activity.UpdatePswActivity", "lastSendMsgTime", 0L },
			{ "com.meldarex.activity.UpdatePayPswActivity", "lastSendMsgTime", 0L },
			{ "com.meldarex.activity.UpdatePayNameActivity", "lastSendMsgTime", 0L },
			{ "com.baidu.location.LocationClient", "fix", null },
			{ "com.meldarex.util.Constant$Appinfo", "NEW_VERSION", "3.3.9" },
			{ "com.meldarex.service.UpdateVersionService", "APK_NAME", "/Meldarex.apk" },
			{ "com.meldarex.activity.buy.ShopDetailActivity", "nfinishTotal", 0d },
			{ "com.meldarex.activity.buy.ShopDetailActivity", "finishTotal", 0d },
			{ "com.meldarex.activity.buy.AddCommodityActivity", "isview", false },
			{ "com.meldarex.activity.buy.OrderDetailActivity", "status", null },
			{ "com.meldarex.activity.buy.OrderDetailActivity", "purchasePlan", null },
			{ "com.meldarex.fragment.MDFragment1", "receiver", null },
			{ "com.meldarex.fragment.MDFragment1", "bidderlist", null },
			{ "com.meldarex.activity.buy.ShopUserDataActivity", "bidder", null },
			{ "com.meldarex.app.MerchantMainActivity", "threeFragment", null },
			{ "com.meldarex.activity.buy.RegisterMerchantActivity", "RESULT_COOK_CODE", -1 },
			{ "com.meldarex.activity.sell.SellDetailActivity", "status", null },
			{ "com.meldarex.activity.sell.SellDetailActivity", "purchasePlan", null },
			{ "com.meldarex.fragment.SellMDFragment1", "receiver", null },
			{ "com.meldarex.fragment.SellMDFragment1", "commentlist", null },
			{ "com.meldarex.activity.sell.PurchaserActivity", "receiver", null },
			{ "com.meldarex.activity.sell.PurchaserActivity", "commentlist", null },
			{ "com.meldarex.activity.PersonalScoreActivity", "myinfo", null },
			{ "com.meldarex.activity.PersonalScoreActivity", "commentlist", null }, };

	@Before
	public void freshProcess() throws Exception {
		for (Object[] s : PROCESS_STATE) {
			Field f = Class.forName((String) s[0]).getDeclaredField((String) s[1]);
			f.setAccessible(true);
			f.set(null, s[2]);
		}
		// The application object of this test is the one the app keeps, as in a new process.
		Field f = MeldarexApplication.class.getDeclaredField("app");
		f.setAccessible(true);
		f.set(null, app());
	}

	/** Stops the request queues the test's screens started, so their threads end. */
	@After
	public void stopQueues() throws Exception {
		Field q = com.meldarex.activity.BaseActivity.class.getDeclaredField("mRequestQueue");
		q.setAccessible(true);
		for (ActivityController<?> c : controllers) {
			if (c.get() instanceof com.meldarex.activity.BaseActivity) {
				((RequestQueue) q.get(c.get())).stop();
			}
		}
	}

	protected static MeldarexApplication app() {
		return (MeldarexApplication) RuntimeEnvironment.getApplication();
	}

	public static Store store() {
		return server.store;
	}

	/** A phone number no account has yet. */
	protected static synchronized String newPhone() {
		return String.format("138%08d", ++phones);
	}

	/** An account made on the stand-in, as registration makes it (unpaid, profile to fill). */
	protected static JsonObject account(String password) {
		return store().newUser(newPhone(), password);
	}

	/** Signs the account in, as a sign-in leaves the app: the server's user kept with its password. */
	protected static User signIn(JsonObject account) {
		User user = new Gson().fromJson(Store.open(account), User.class);
		user.setPasswd(account.get("passwd").getAsString());
		app().setUser(user);
		return user;
	}

	protected <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent(app(), screen));
	}

	protected <T extends Activity> T start(Class<T> screen, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(screen, intent);
		controllers.add(c);
		return c.setup().get();
	}

	/** Starts the screen the given one last started, as the system would. */
	protected Activity follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", next);
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			return start(cls, next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Ends the finished screen as the system does: paused, stopped and destroyed. */
	protected void destroy(Activity finished) {
		assertTrue("not finished", finished.isFinishing());
		for (ActivityController<?> c : controllers) {
			if (c.get() == finished) {
				c.pause().stop().destroy();
			}
		}
	}

	/** Hands the result the finished screen set to the screen that started it, as the system would. */
	protected static void returnResult(Activity parent, Activity child) {
		assertTrue("not finished", child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Runs the main thread until the condition holds, while the stand-in answers (10 s at most). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until a toast with this text has been shown. */
	protected static void waitForToast(String text) {
		waitFor(() -> ShadowToast.showedToast(text));
	}

	/** Waits until the screen has started another one, and returns its intent. */
	protected static Intent waitForStart(Activity from) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).peekNextStartedActivity()) != null);
		return next[0];
	}

	/** Signs in on the sign-in screen, as a user types it. */
	protected com.meldarex.activity.LoginActivity signInWith(String phone, String password) {
		com.meldarex.activity.LoginActivity login = start(com.meldarex.activity.LoginActivity.class);
		type(login, com.meldarex.app.R.id.edt_login_username, phone);
		type(login, com.meldarex.app.R.id.edt_login_password, password);
		click(login, com.meldarex.app.R.id.btn_login);
		return login;
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
		v.performClick();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The row view at position, as the list shows it. */
	protected static View row(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The class of the screen started next, or the address of a page or number it opens. */
	protected static String startedClass(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		return next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString();
	}

	/** Taps the row with this name once the region list shows it. */
	protected static void pick(ProvinceActivity screen, String name) {
		ListView list = (ListView) screen.findViewById(com.meldarex.app.R.id.city_listivew);
		int[] at = { -1 };
		waitFor(() -> {
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				if (name.equals(((City) list.getAdapter().getItem(i)).getShortName())) {
					at[0] = i;
					return true;
				}
			}
			return false;
		});
		list.performItemClick(null, at[0], at[0]);
	}
}
