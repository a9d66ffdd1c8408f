/*
 * Shows the login user's earnings. The account total comes from the point count held in
 * MyApplication, and three figures come from /api/scoreStatistics under the keys "1", "2" and "3".
 * Each value is divided by 100 and shown with at most two decimals.
 */
package com.telrizo.smt;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telrizo.smt.core.BaseActivity;
import com.telrizo.smt.core.MyApplication;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.JsonHandler;
import com.telrizo.smt.view.TitleBarView;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;

public class ProfitActivity extends BaseActivity {
	TitleBarView titleBarView;
	/**
	 * "#.##" drops trailing zeros: 1234/100 shows "12.34", 1200/100 shows "12" and 5/100 shows
	 * "0.05".
	 */
	private DecimalFormat df = new DecimalFormat("#.##");
	TextView my;
	TextView shop;
	TextView member;
	TextView account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profit);
		titleBarView= (TitleBarView) findViewById(R.id.titlebar);
		titleBarView.setTitle("总收益");
		titleBarView.setTitleBarListener(new TitleBarView.BtnClickListener() {
			@Override
			public void leftClick() {
				finish();
			}

			@Override
			public void rightClick() {

			}
		});
		titleBarView.setRightBtnVisable(false);
		my=(TextView)findViewById(R.id.my);
		shop=(TextView)findViewById(R.id.shop);
		member=(TextView)findViewById(R.id.member);
		account=(TextView)findViewById(R.id.account);
		// The cast to double comes before dividing so the fraction is kept: a point of 1234 shows
		// "12.34", not "12".
		account.setText(df.format((double)MyApplication.getLoginUser().getPoint()/100));

		RequestParams params = new RequestParams();
		params.put("userId", MyApplication.getLoginUser().getId());

		HttpConfig.post(ProfitActivity.this, "/api/scoreStatistics", params, new JsonHandler() {
			@Override
			public void onSuccess(int status, Header[] headers, JSONObject res) {
				// Only a success reply updates the three figures; otherwise they keep the text
				// from the layout.
				if (res.getBoolean("success")) {
					// fastjson's getFloatValue returns 0 for a missing key, so an absent figure
					// shows "0".
					member.setText(df.format(res.getFloatValue("2")/100));
					shop.setText(df.format(res.getFloatValue("3")/100));
					my.setText(df.format(res.getFloatValue("1")/100));

				}
			}
		});

	}



}
