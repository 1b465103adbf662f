/*
 * Tests: the merchant home (MerchantMainActivity): its four tabs under the unpaid dialog, the
 * merchant tiles of its home page and the "update" broadcast that switches tabs.
 */
package com.meldarex.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldarex.activity.sell.HallOfFameActivity;
import com.meldarex.app.MerchantMainActivity;
import com.meldarex.app.R;
import com.meldarex.fragment.MerFourFragment;
import com.meldarex.fragment.MerTwoFragment;
import com.meldarex.fragment.OneFragment;
import com.meldarex.fragment.ThreeFragment;
import com.meldarex.widget.ShowDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each test here starts from SellerTest's seller(), whose account is unpaid, which is why opening
 * the merchant home also shows the payment dialog.
 */
public class MerchantHomeTest extends SellerTest {

	@Test
	public void anUnpaidSellerSeesThePaymentDialogAndTheTilesTabsAndBroadcastStillWork() {
		// The seller must be signed in before the activity starts, because the home reads the
		// account as it opens.
		seller();
		MerchantMainActivity main = start(MerchantMainActivity.class);
		assertEquals(View.VISIBLE, main.findViewById(R.id.home_dateout).getVisibility());
		// The newest dialog is taken to be the payment notice, so a test that opens another dialog
		// first would pick up the wrong one.
		ShowDialog dialog = (ShowDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("本功能仅对付费用户开放", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());

		assertEquals(OneFragment.class, shown(main));
		assertEquals("去抢单", text(main, R.id.tv_v1));
		assertEquals("荣誉榜", text(main, R.id.tv_v2));
		assertEquals("Hall of Fame", text(main, R.id.tv_introduce_english_v2));
		// The rl_v3 tile opens the hall of fame as a separate activity and does not change the
		// shown fragment.
		click(main, R.id.rl_v3);
		assertEquals(HallOfFameActivity.class.getName(), startedClass(main));
		click(main, R.id.rl_v2);
		// Tab changes go through fragment transactions, so the test waits until the fragment in
		// the main container changes instead of asserting at once.
		waitFor(() -> shown(main) == MerTwoFragment.class);
		assertEquals(R.drawable.tab_hall_on,
				shadowOf(((ImageView) main.findViewById(R.id.iv_mer_timer)).getDrawable()).getCreatedFromResId());
		click(main, R.id.tab_padnote);
		waitFor(() -> shown(main) == ThreeFragment.class);

		// The broadcast's "detail" extra picks the tab: 3 leads to MerFourFragment here, and 1
		// leads to MerTwoFragment below.
		main.sendBroadcast(new Intent("update").putExtra("detail", 3));
		waitFor(() -> shown(main) == MerFourFragment.class);
		// Without "detail" the tab stays as it is. There is no change to wait for, so the test
		// idles a fixed 100 ms and then checks the fragment is unchanged.
		main.sendBroadcast(new Intent("update"));
		idleFor(java.time.Duration.ofMillis(100));
		assertEquals(MerFourFragment.class, shown(main));
		main.sendBroadcast(new Intent("update").putExtra("detail", 1));
		waitFor(() -> shown(main) == MerTwoFragment.class);
		click(main, R.id.tab_index);
		waitFor(() -> shown(main) == OneFragment.class);
		assertEquals("去抢单", text(main, R.id.tv_v1));
	}
}
