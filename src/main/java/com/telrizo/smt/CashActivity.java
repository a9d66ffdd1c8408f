/*
 * Serves both withdrawal, when the "flag" extra is "cash", and recharge, for any other flag.
 * onCreate shows the balance as the login user's points divided by 100 and adds arrow icons to
 * three total rows. It fills those rows from /api/scoreStatistics. onResume sets the title and
 * chooses which action button shows, re-reading the balance each time. Either action opens its
 * detail screen with way "alipay" and then closes this one.
 */
package com.telrizo.smt;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telrizo.smt.core.BaseActivity;
import com.telrizo.smt.core.MyApplication;
import com.telrizo.smt.utils.DisplayUtils;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.JsonHandler;
import com.telrizo.smt.view.TitleBarView;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;

/**
 * 充值
 */
public class CashActivity extends BaseActivity implements View.OnClickListener {
    TitleBarView titleBarView;
    TextView member;
    TextView shop;
    TextView my;
    TextView account;
    /**
     * "cash" selects withdrawal mode; any other value, including a missing extra, means recharge
     * mode.
     */
    String flag;
    TextView cashDesc;

    private DecimalFormat df = new DecimalFormat("#.##");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash);
        flag = getIntent().getStringExtra("flag");
        titleBarView = (TitleBarView) findViewById(R.id.titlebar);
        // The right button gets the withdrawal-record label only in cash mode, and its click does
        // nothing in recharge mode.
        if ("cash".equals(flag))
            titleBarView.setBtnText("", "提现记录");
        titleBarView.setTitleBarListener(new TitleBarView.BtnClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
                if ("cash".equals(flag))
                    startActivity(new Intent(CashActivity.this, CashRecordActivity.class));
            }
        });
        titleBarView.setRightBtnVisable(true);
        account = (TextView) findViewById(R.id.account);
        // Points are kept in hundredths and divided as a double. For example, 1234 shows "12.34"
        // and 1200 shows "12.0".
        account.setText("" + MyApplication.getLoginUser().getPoint() / 100.0);
        member = (TextView) findViewById(R.id.member);
        shop = (TextView) findViewById(R.id.shop);
        my = (TextView) findViewById(R.id.my);
        // setCompoundDrawables uses the drawable's existing bounds, so they are set to a 20 dp
        // square first. The same drawable instance is shared by all three rows.
        Drawable right = getResources().getDrawable(R.drawable.right);
        int rsize = DisplayUtils.dip2px(this, 20);
        right.setBounds(0, 0, rsize, rsize);
        member.setCompoundDrawables(null, null, right, null);
        shop.setCompoundDrawables(null, null, right, null);
        my.setCompoundDrawables(null, null, right, null);
        findViewById(R.id.member_layout).setOnClickListener(this);
        findViewById(R.id.shop_layout).setOnClickListener(this);
        findViewById(R.id.my_layout).setOnClickListener(this);

        cashDesc = (TextView) findViewById(R.id.cashDesc);

        findViewById(R.id.cash).setOnClickListener(this);
        findViewById(R.id.recharge).setOnClickListener(this);

        RequestParams params = new RequestParams();
        params.put("userId", MyApplication.getLoginUser().getId());
        HttpConfig.post(this, "/api/scoreStatistics", params, new JsonHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                if (res.getBoolean("success")) {
                    // Keys "2", "3" and "1" fill the member, shop and my rows. Each value is
                    // divided by 100 and formatted with "#.##", so 1234 shows "12.34" and 1200
                    // shows "12".
                    member.setText(df.format(res.getFloatValue("2") / 100));
                    shop.setText(df.format(res.getFloatValue("3") / 100));
                    my.setText(df.format(res.getFloatValue("1") / 100));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The balance is read again on every resume, so it reflects the login user's current
        // points.
        account.setText("" + MyApplication.getLoginUser().getPoint() / 100.0);
        if ("cash".equals(flag)) {
            titleBarView.setTitle("提现");
            findViewById(R.id.recharge).setVisibility(View.GONE);
        } else {
            findViewById(R.id.cash).setVisibility(View.GONE);
            // In recharge mode the recharge button is shown only for user type 3. For other types
            // it keeps its layout visibility.
            if (MyApplication.getLoginUser().getUserType() == 3) findViewById(R.id.recharge).setVisibility
                    (View.VISIBLE);
            titleBarView.setTitle("充值");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recharge:
                // Finishing after starting the detail screen means going back from it does not
                // return here.
                startActivity(new Intent(CashActivity.this, RechargeDetailActivity.class).putExtra("way", "alipay"));
                finish();
                break;
            case R.id.cash:
                startActivity(new Intent(CashActivity.this, CashDetailActivity.class).putExtra("way", "alipay"));
                finish();
                break;
        }

    }
}
