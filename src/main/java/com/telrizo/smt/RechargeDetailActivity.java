/*
 * Lets the user enter a whole amount and choose a payment channel, posts an order to the recharge
 * endpoint, and hands the returned charge to Ping++, whose outcome comes back through
 * onActivityResult. The pay button is the shared guard against duplicate orders: submitting
 * disables it, and it is re-enabled when the server refuses the order, when the payment screen
 * returns a non-OK result code, or when a cancel request succeeds. orderNo links the order call to
 * the later cancel call, so cancelOrder depends on a successful order having set it first.
 */
package com.telrizo.smt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.telrizo.smt.core.BaseActivity;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.JsonHandler;
import com.telrizo.smt.utils.ToastUtil;
import com.telrizo.smt.view.TitleBarView;
import com.loopj.android.http.RequestParams;
import com.pingplusplus.android.Pingpp;

import cz.msebera.android.httpclient.Header;

/**
 * 充值：录入金额（元）并选择支付宝或微信，/api/recharge 下单后由 Ping++ 支付。
 * The extra "way" preselects the channel; without it Alipay is chosen.
 */
public class RechargeDetailActivity extends BaseActivity implements View.OnClickListener {
    TitleBarView titleBarView;
    EditText money;
    RadioButton zhifubao, weixin;
    Button pay;
    private String orderNo;//定单ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_detail);
        titleBarView = (TitleBarView) findViewById(R.id.titlebar);
        titleBarView.setTitle("充值");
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
        money = (EditText) findViewById(R.id.money);
        zhifubao = (RadioButton) findViewById(R.id.zhifubao);
        weixin = (RadioButton) findViewById(R.id.weixin);
        findViewById(R.id.zfb_layout).setOnClickListener(this);
        findViewById(R.id.weixin_layout).setOnClickListener(this);
        // A missing "way" extra falls back to Alipay. Any value other than "alipay", including
        // "wx" or an unknown value, selects the WeChat row.
        String way = getIntent().getStringExtra("way");
        if (way == null) {
            way = "alipay";
        }
        // Clicking the chosen row programmatically reuses onClick, so the radio pair is set
        // exactly as a user tap would set it.
        findViewById("alipay".equals(way) ? R.id.zfb_layout : R.id.weixin_layout).performClick();

        pay = (Button) findViewById(R.id.pay);
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty, so it is stopped by the
                // check below.
                String tmp = money.getText().toString().trim();
                if (TextUtils.isEmpty(tmp)) {
                    ToastUtil.Toasts(RechargeDetailActivity.this, "请录入充值金额!");
                    return;
                }
                // Disabled until the order is refused, cancelled, or the payment screen returns.
                pay.setEnabled(false);
                RequestParams params = new RequestParams();
                // The amount is sent as a whole number of yuan, for example "50" sends money=50.
                params.put("money", Integer.parseInt(tmp));
                // Only the Alipay radio is checked here. Whenever it is unchecked, the order goes
                // out as "wx".
                params.put("way", zhifubao.isChecked() ? "alipay" : "wx");
                HttpConfig.post(RechargeDetailActivity.this, HttpConfig.recharge, params, new JsonHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                        // An accepted order carries orderNo and a charge string.
                        // Pingpp.createPayment opens the payment screen, and its answer arrives
                        // under Pingpp.REQUEST_CODE_PAYMENT.
                        if (res.getBoolean("success")) {
                            // Kept so cancelOrder can name this order if payment fails or is cancelled.
                            orderNo = res.getString("orderNo");
                            Pingpp.createPayment(RechargeDetailActivity.this, res.getString("charge"));
                        } else {
                            pay.setEnabled(true);
                            ToastUtil.Toasts(RechargeDetailActivity.this, res.getString("msg"));
                        }
                    }
                });
            }
        });
    }

    /**
     * The two radio buttons sit in separate rows, so each row click checks one and clears the other.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.weixin_layout:
                zhifubao.setChecked(false);
                weixin.setChecked(true);
                break;
            case R.id.zfb_layout:
                zhifubao.setChecked(true);
                weixin.setChecked(false);
                break;
        }
    }

    /**
     * onActivityResult 获得支付结果: "success" closes the screen; anything else cancels the order.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are handled by super only.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the outcome string is in the "pay_result" extra. Only "success"
                // closes the screen, and the button stays disabled because the activity is
                // finishing.
                String result = data.getExtras().getString("pay_result");
                if ("success".equals(result)) {
                    ToastUtil.Toasts(this, "充值成功!");
                    finish();
                } else if ("cancel".equals(result)) {
                    // The button stays disabled until the cancel request below is confirmed.
                    cancelOrder();
                    ToastUtil.Toasts(this, "取消支付!");
                } else {
                    cancelOrder();
                    ToastUtil.Toasts(this, "支付失败!");
                }
            } else {
                // A non-OK result code re-enables the button directly, without reading pay_result
                // or cancelling the order.
                pay.setEnabled(true);
            }
        }
    }

    /**
     * 取消定单
     */
    private void cancelOrder() {
        RequestParams params = new RequestParams();
        params.put("orderNo", orderNo);
        HttpConfig.post(this, HttpConfig.cancelOrder, params, new JsonHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                // pay is re-enabled only when the server confirms the cancel. Otherwise it stays
                // disabled.
                if (res.getBoolean("success")) {
                    pay.setEnabled(true);
                }
            }
        });
    }
}
