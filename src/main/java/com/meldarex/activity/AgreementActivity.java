/*
 * Shows the service agreement that the profile and seller forms ask the user to accept; the other
 * pages of plain text (balance help, about) show their own text through getContent.
 */
package com.meldarex.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.meldarex.app.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_textpage)
public class AgreementActivity extends BaseActivity {
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_content)
	private TextView tv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		tv_title.setText(getActivityName());
		tv_content.setText(getContent());
	}

	protected CharSequence getContent() {
		return getText(R.string.agreement_text);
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
		return "服务协议";
	}
}
