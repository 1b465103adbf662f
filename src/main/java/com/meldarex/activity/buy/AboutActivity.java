/*
 * About the app: its name, the installed version and the service phone; opened from settings.
 */
package com.meldarex.activity.buy;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.meldarex.activity.BaseActivity;
import com.meldarex.app.R;
import com.meldarex.util.Constant;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_textpage)
public class AboutActivity extends BaseActivity {
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_content)
	private TextView tv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		tv_title.setText(getActivityName());
		tv_content.setText("去买菜\n\n版本：" + Constant.Appinfo.INTERFACE_VERSION + "\n\n客服电话："
				+ getString(R.string.phone_kf));
	}

	@OnClick({ R.id.left_image })
	public void onClick(View v) {
		finish();
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected String getActivityName() {
		return "关于我们";
	}
}
