/*
 * Requests today's score statistics for the logged-in user once, when the screen opens, and shows
 * the three amounts and their total. The day runs from local midnight today to local midnight
 * tomorrow, both formatted with sdf. Amounts arrive in hundredths, are divided by 100 and are
 * shown with at most two decimals.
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
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 今日收益：ProfitActivity 的三项收益，只算今天（/api/scoreStatistics 加今天的 startDate/endDate，
 * 与 PointRecordActivity 给 /api/scoreRecord 的时间范围同一格式，endDate 为次日零点，不含）。
 */
public class TodayProfitActivity extends BaseActivity {
	TitleBarView titleBarView;
	/**
	 * "#.##" drops trailing zeros: 1234 hundredths shows 12.34, and 1200 shows 12.
	 */
	private DecimalFormat df = new DecimalFormat("#.##");
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	TextView my;
	TextView shop;
	TextView member;
	TextView account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_today_profit);
		titleBarView= (TitleBarView) findViewById(R.id.titlebar);
		titleBarView.setTitle("今日收益");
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

		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		// Milliseconds are not reset, but sdf prints only down to seconds, so the value sent is
		// exactly midnight.
		today.set(Calendar.SECOND, 0);
		Calendar tomorrow = (Calendar) today.clone();
		// Adding one DAY_OF_MONTH rolls over into the next month or year when needed, for example
		// from the 31st of a month to the 1st of the next.
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		RequestParams params = new RequestParams();
		params.put("userId", MyApplication.getLoginUser().getId());
		params.put("startDate", sdf.format(today.getTime()));
		params.put("endDate", sdf.format(tomorrow.getTime()));

		HttpConfig.post(TodayProfitActivity.this, HttpConfig.scoreStatistics, params, new JsonHandler() {
			@Override
			public void onSuccess(int status, Header[] headers, JSONObject res) {
				// On a refusal all four fields keep their layout text.
				if (res.getBoolean("success")) {
					// Keys "1", "2" and "3" (my, member, shop) in hundredths; the total is their sum.
					member.setText(df.format(res.getFloatValue("2")/100));
					shop.setText(df.format(res.getFloatValue("3")/100));
					my.setText(df.format(res.getFloatValue("1")/100));
					// The three raw values are added first and then divided, for example 150 + 250
					// + 100 = 500 shows 5.
					account.setText(df.format((res.getFloatValue("1") + res.getFloatValue("2") + res.getFloatValue("3"))/100));
				}
			}
		});
	}
}
