/*
 * Lets the logged-in user request a withdrawal of their point balance to a WeChat or Alipay
 * account. On creation it shows the balance, loads the last withdrawal record to prefill the
 * account and payee name and to show a rejection reason, and selects Alipay by default. The submit
 * handler checks the amount, account and name, asks for confirmation, then posts to /api/cash. On
 * success the returned user is stored and a share dialog follows; a failure message about identity
 * information sends the user to PersonalInfoActivity. The submit button is disabled during this
 * flow and re-enabled when validation fails, the confirmation is cancelled or the request does not
 * succeed.
 */
package com.telrizo.smt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrizo.smt.core.BaseActivity;
import com.telrizo.smt.core.MyApplication;
import com.telrizo.smt.dialog.AlertDialog;
import com.telrizo.smt.dialog.ConfirmDialog;
import com.telrizo.smt.dialog.ShareDialog;
import com.telrizo.smt.entity.Cash;
import com.telrizo.smt.entity.User;
import com.telrizo.smt.utils.DbUtil;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.JsonHandler;
import com.telrizo.smt.utils.ToastUtil;
import com.telrizo.smt.view.TitleBarView;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;

public class CashDetailActivity extends BaseActivity implements View.OnClickListener {
    TitleBarView titleBarView;
    TextView account,msg;
    Button cash_btn;
    EditText cash,accounts,name;
    RadioButton weixin,zhifubao;

    /**
     * Input method service, used to close the soft keyboard before the confirmation dialog opens.
     */
    InputMethodManager imm;
    /**
     * Payout channel code, "wx_pub" or "alipay". It is set from the radio buttons just before the
     * confirmation dialog and read by that dialog's OK handler when it builds the request.
     */
    String way;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_detail);
        titleBarView = (TitleBarView) findViewById(R.id.titlebar);
        titleBarView.setTitle("提现");
        titleBarView.setTitleBarListener(new TitleBarView.BtnClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        account= (TextView) findViewById(R.id.account);
        // Points are held in hundredths of the shown unit, so 1234 points display as 12.34.
        account.setText("" + MyApplication.getLoginUser().getPoint().intValue() / 100.0);
        titleBarView.setRightBtnVisable(false);
        cash_btn= (Button) findViewById(R.id.cash_btn);
        cash= (EditText) findViewById(R.id.cash);
        accounts = (EditText) findViewById(R.id.accounts);
        name = (EditText) findViewById(R.id.name);

        cash_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled at once so repeated taps cannot open a second confirmation or send a
                // second request. Each validation failure below turns it back on.
                cash_btn.setEnabled(false);
                String amountText = cash.getText().toString().trim();
                if(TextUtils.isEmpty(amountText)){
                    ToastUtil.Toasts(CashDetailActivity.this,"请录入提现金额!");
                    cash_btn.setEnabled(true);
                }else{
                    final int amount = Integer.parseInt(amountText);
                    // The limit uses integer division, so a fraction of the balance cannot be
                    // withdrawn. With 1299 points the limit is 12, and entering 13 is refused even
                    // though 12.99 is shown.
                    if(amount>MyApplication.getLoginUser().getPoint().intValue()/100){
                        ToastUtil.Toasts(CashDetailActivity.this,"提现金额不能大于余额，请确认!");
                        cash_btn.setEnabled(true);
                    }else{
                        if(TextUtils.isEmpty(accounts.getText().toString().trim())){
                            ToastUtil.Toasts(CashDetailActivity.this,"请填写您的账号!");
                            cash_btn.setEnabled(true);
                        }else{
                            if(TextUtils.isEmpty(name.getText().toString().trim())){
                                ToastUtil.Toasts(CashDetailActivity.this,"请填写收款人姓名!");
                                cash_btn.setEnabled(true);
                            }else{
                                if (imm.isActive()) {
                                    imm.hideSoftInputFromWindow(CashDetailActivity.this.getCurrentFocus().getApplicationWindowToken(), 0);
                                }
                                // onClick keeps the two radio buttons mutually exclusive, so an
                                // unchecked WeChat button means Alipay was chosen.
                                if(weixin.isChecked()){
                                    way = "wx_pub";
                                }else{
                                    way = "alipay";
                                }
                                // This local msg is only the dialog text and shadows the TextView
                                // field of the same name, which is not touched here. The dialog
                                // shows the account untrimmed, while the request sends it trimmed.
                                String msg = "您将提现到" + ("alipay".equals(way)?"支付宝":"微信") + ",账号为：" + accounts.getText().toString() + ",请仔细确认您的提现信息是否正确？";
                                ConfirmDialog.newInstance("提示",msg ).setCancellistener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Cancelling returns the user to the form, so the button
                                        // is enabled again for another attempt.
                                        cash_btn.setEnabled(true);
                                    }
                                }).setOklistener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The request carries the amount in the same unit as the
                                        // shown balance, the channel code chosen above, and the
                                        // trimmed account and payee name.
                                        final RequestParams params = new RequestParams();
                                        params.put("money", amount);
                                        params.put("way", way);
                                        params.put("account", accounts.getText().toString().trim());
                                        params.put("name", name.getText().toString().trim());

                                        HttpConfig.post(CashDetailActivity.this, "/api/cash", params, new JsonHandler() {
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                                                // If the response carries a user, it is saved
                                                // through DbUtil and set on MyApplication. A missing
                                                // user leaves both as they were.
                                                if (res.getBoolean("success")) {
                                                    User u = JSON.parseObject(res.getString("user"), User.class);
                                                    if(u!=null){
                                                        DbUtil.saveUser(u);
                                                        MyApplication.setUser(u);
                                                    }
                                                    // The share dialog shows the server's message. Its
                                                    // OK opens the share panel and its cancel closes
                                                    // this screen; the submit button stays disabled on
                                                    // this path.
                                                    ShareDialog.newInstance("提示", res.getString("msg") + "\n" + "快把这个消息分享给我的好友吧？", "分享").setOklistener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            UMImage thumb =  new UMImage(CashDetailActivity.this, R.drawable.logo);
                                                            // The share link encodes the login user's id and the
                                                            // withdrawn amount, for example BASE_URL +
                                                            // "/share/cash/42/50" for user 42 withdrawing 50.
                                                            UMWeb  web = new UMWeb(HttpConfig.BASE_URL + "/share/cash/" + MyApplication.getLoginUser().getId() + "/" + amount);
                                                            web.setThumb(thumb);
                                                            web.setDescription("我在视觉通提现"+amount+"元，快来加入我们吧！");
                                                            web.setTitle("视觉通");//标题

                                                            // The panel offers QQ, WeChat and WeChat Moments.
                                                            // Only a completed share finishes the activity. A
                                                            // start, an error or a cancel leaves it open with
                                                            // the submit button still disabled.
                                                            new ShareAction(CashDetailActivity.this).setDisplayList(SHARE_MEDIA.QQ,SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                                                                    .withMedia(web)
                                                                    .setCallback(new UMShareListener() {
                                                                        @Override
                                                                        public void onStart(SHARE_MEDIA share_media) {

                                                                        }

                                                                        @Override
                                                                        public void onResult(SHARE_MEDIA share_media) {
                                                                            finish();
                                                                            ToastUtil.Toasts(CashDetailActivity.this, "分享成功");
                                                                        }

                                                                        @Override
                                                                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                                                                        }

                                                                        @Override
                                                                        public void onCancel(SHARE_MEDIA share_media) {

                                                                        }
                                                                    }).open();
                                                        }
                                                    }).setCancellistener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            finish();
                                                        }
                                                    }).show(getSupportFragmentManager(), "");
                                                } else {
                                                    // A failure message that mentions identity card
                                                    // information is shown in an alert whose OK opens
                                                    // PersonalInfoActivity and closes this screen. Any
                                                    // other message appears as a toast. Both cases
                                                    // enable the button again.
                                                    String msg = res.getString("msg");
                                                    if (msg.contains("身份证信息")) {
                                                        AlertDialog.newInstance("提示", msg).setOkListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                startActivity(new Intent(CashDetailActivity.this,PersonalInfoActivity.class));
                                                                finish();
                                                            }
                                                        }).show(getSupportFragmentManager(), "");
                                                    } else {
                                                        ToastUtil.Toasts(CashDetailActivity.this, res.getString("msg"));
                                                    }
                                                    cash_btn.setEnabled(true);
                                                }

                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                                // The base handler's failure handling runs first,
                                                // then the button is enabled again so the user can
                                                // retry.
                                                super.onFailure(statusCode, headers, responseBody, error);
                                                cash_btn.setEnabled(true);
                                            }
                                        });
                                    }
                                }).show(CashDetailActivity.this.getSupportFragmentManager(), "");
                            }
                        }
                    }
                }
            }
        });
        // These buttons must be assigned before the performClick below, which checks them through
        // onClick. The submit listener set above reads them only when tapped, which is after
        // onCreate returns.
        weixin= (RadioButton) findViewById(R.id.weixin);
        zhifubao= (RadioButton) findViewById(R.id.zhifubao);

        // Filled by the last-cash response with the reason a previous request was rejected, or
        // hidden.
        msg= (TextView) findViewById(R.id.msg);

        findViewById(R.id.zfb_layout).setOnClickListener(this);
        findViewById(R.id.weixin_layout).setOnClickListener(this);
        // A simulated tap that makes Alipay the default choice.
        findViewById(R.id.zfb_layout).performClick();

        // Fetches the user's most recent withdrawal once per creation to prefill the form. A
        // response with success false changes nothing.
        HttpConfig.post(this,"/api/lastCash",new RequestParams(),new JsonHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                if(res.getBoolean("success")){
                    Cash cash = JSON.parseObject(res.getString("cash"),Cash.class);
                    if(cash!=null){
                        accounts.setText(cash.getAccount());
                        name.setText(cash.getAccountName());
                        // A non-empty remark on that record is treated as a rejection reason. It
                        // is shown together with the record's creation date, formatted as year,
                        // month and day. An empty remark hides the notice.
                        if(!TextUtils.isEmpty(cash.getRemark())){
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                            msg.setText("您"+sdf.format(cash.getCreateDate())+"的提现申请被驳回，驳回原因："+cash.getRemark());
                            msg.setVisibility(View.VISIBLE);
                        }else{
                            msg.setVisibility(View.GONE);
                        }
                    }else{
                        // With no earlier record, only the payee name is prefilled from the login
                        // user's name. The account field stays empty.
                        name.setText(MyApplication.getLoginUser().getName());
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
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

    @Override
    public void onResume() {
        super.onResume();

        account.setText("" + MyApplication.getLoginUser().getPoint().intValue() / 100.0);
    }
}
