/*
 * Checks where the launcher intent leads. GuideActivity is the launch target: on a first run it
 * shows four pages, then moves on to LoginActivity and finishes. Later launches finish it at once
 * and start LoginActivity, MainActivity or MerchantMainActivity, depending on the signed-in user.
 * Each launch() call stands for one run of the app, and the second test expects its first launch
 * to count as the first run.
 */
package com.meldarex.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.meldarex.AppTest;
import com.meldarex.activity.GuideActivity;
import com.meldarex.activity.LoginActivity;
import com.meldarex.app.MainActivity;
import com.meldarex.app.MerchantMainActivity;
import com.meldarex.app.R;

import org.junit.Test;

/** The start: the launcher, the guide on the first run, and where later runs go. */
public class StartTest extends AppTest {

	private GuideActivity launch() {
		// The package's launch intent must point at GuideActivity, and that same intent starts it.
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertEquals(GuideActivity.class.getName(), launcher.getComponent().getClassName());
		return start(GuideActivity.class, launcher);
	}

	@Test
	public void firstRunShowsTheFourGuidePagesThenSignIn() {
		GuideActivity guide = launch();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
		assertEquals(4, pager.getAdapter().getCount());
		System.out.println("First screen: " + guide.getClass().getSimpleName() + " with "
				+ pager.getAdapter().getCount() + " guide pages");

		// This jumps to the last of the four pages (index 3) without animation, then idles the
		// main looper so the pager can lay out its children. Any child with a click listener is
		// clicked.
		pager.setCurrentItem(3, false);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.hasOnClickListeners()) {
				page.performClick();
			}
		}
		// Leaving the guide must start LoginActivity and finish the guide; the printed lines are
		// output only, not checks.
		assertEquals(LoginActivity.class.getName(), shadowOf(guide).peekNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());

		LoginActivity login = (LoginActivity) follow(guide);
		System.out.println("Then: " + login.getClass().getSimpleName() + " with its button \""
				+ ((TextView) login.findViewById(R.id.btn_login)).getText() + "\"");
	}

	@Test
	public void laterRunsGoStraightToSignInOrHomeByUserType() {
		launch();
		GuideActivity again = launch();
		assertTrue(again.isFinishing());
		assertEquals(LoginActivity.class.getName(), startedClass(again));

		// Once a user is signed in, the user type picks the target: the default from account(...)
		// leads to MainActivity, and userType "1" leads to MerchantMainActivity.
		signIn(account("123456"));
		assertEquals(MainActivity.class.getName(), startedClass(launch()));

		JsonObject seller = account("123456");
		seller.addProperty("userType", "1");
		signIn(seller);
		assertEquals(MerchantMainActivity.class.getName(), startedClass(launch()));
	}
}
