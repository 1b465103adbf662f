/*
 * Explains the wallet balance; opened from the expenses and withdrawal screens.
 */
package com.meldarex.activity;

import com.meldarex.app.R;

public class BalanceHelpActivity extends AgreementActivity {

	@Override
	protected CharSequence getContent() {
		return getText(R.string.balance_help_text);
	}

	@Override
	protected String getActivityName() {
		return "余额说明";
	}
}
