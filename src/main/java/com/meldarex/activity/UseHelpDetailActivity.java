/*
 * One help topic: the "title" extra in the title bar and the page at the "url" extra.
 */
package com.meldarex.activity;

import android.os.Bundle;

public class UseHelpDetailActivity extends ThirdPartyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		tv_title.setText(title == null ? getActivityName() : title);
	}

	@Override
	protected String getActivityName() {
		return "使用帮助";
	}
}
