/*
 * Shows a screen with a red title bar, an empty title and an "导入" text button on the right whose
 * click only shows a toast with that same text.
 */
package com.cyraren.baobao.personcontact.activity.add;

import android.os.Bundle;
import android.view.View;

import com.cyraren.baobao.R;
import com.cyraren.baobao.personcontact.common.BaseActivity;

public class NoPermissionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_permission);
		initData();
		initView();
	}

	private void initData() {
	}

	private void initView() {
		setTitle("");
		mTitleBar.setBackgroud(R.color.index_red);
		mTitleBar.showRightText("导入", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showToast("导入");
			}
		});
	}
}
