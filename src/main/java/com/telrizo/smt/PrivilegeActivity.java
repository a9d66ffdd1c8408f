/*
 * Menu screen with two rows: one opens BenefitActivity and the other opens RecruitActivity. The
 * title bar's left button closes the screen and its right button is hidden.
 */
package com.telrizo.smt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.telrizo.smt.core.BaseActivity;
import com.telrizo.smt.view.TitleBarView;

public class PrivilegeActivity extends BaseActivity {
	TitleBarView titleBarView;
	LinearLayout youhui;
	LinearLayout zhaopin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privilege);
		titleBarView= (TitleBarView) findViewById(R.id.titlebar);
		titleBarView.setTitle("商户特权");
		titleBarView.setTitleBarListener(new TitleBarView.BtnClickListener() {
			@Override
			public void leftClick() {
				finish();
			}

			@Override
			public void rightClick() {

			}
		});
		// Hidden because rightClick does nothing here.
		titleBarView.setRightBtnVisable(false);
		youhui=(LinearLayout)findViewById(R.id.youhui);
		zhaopin=(LinearLayout)findViewById(R.id.zhaopin);
		// Each row only starts its target activity; this screen stays on the back stack beneath
		// it.
		youhui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PrivilegeActivity.this, BenefitActivity.class));
			}
		});
	zhaopin.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(PrivilegeActivity.this, RecruitActivity.class));
		}
	});

	}
}
