/*
 * About the app: its name, the installed version and the service phone; opened from settings.
 */
package com.meldarex.activity.buy;

import com.meldarex.activity.AgreementActivity;
import com.meldarex.app.R;
import com.meldarex.util.Constant;

public class AboutActivity extends AgreementActivity {

	@Override
	protected CharSequence getContent() {
		return "去买菜\n\n版本：" + Constant.Appinfo.INTERFACE_VERSION + "\n\n客服电话：" + getString(R.string.phone_kf);
	}

	@Override
	protected String getActivityName() {
		return "关于我们";
	}
}
