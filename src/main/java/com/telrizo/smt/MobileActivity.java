/*
 * Handles the first step of changing the bound phone number. It shows the logged-in user's current
 * number (their username), sends an SMS code to it, and submits that code to "/api/modifyMobile".
 * Tapping the code button disables it and starts a background countdown thread. That thread posts
 * ticks to a Handler, which updates the button text and re-enables it on the final 0 tick. On
 * success the flow moves on to MobileNextActivity. The register button is disabled during each
 * attempt and re-enabled on every outcome.
 */
package com.telrizo.smt;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telrizo.smt.core.BaseActivity;
import com.telrizo.smt.core.MyApplication;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.JsonHandler;
import com.telrizo.smt.utils.ToastUtil;
import com.telrizo.smt.view.TitleBarView;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class MobileActivity extends BaseActivity {
    TitleBarView titleBar;
    TextView validatebtn;
    EditText validatecode;
    TextView phone;
    TextView email;
    TextView mobile;
    Button register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile);
        titleBar = (TitleBarView) findViewById(R.id.titlebar);
        titleBar.setTitle("更换手机号");
        titleBar.setTitleBarListener(new TitleBarView.BtnClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });
        titleBar.setRightBtnVisable(false);
        validatecode = (EditText) findViewById(R.id.validatecode);
        validatebtn = (TextView) findViewById(R.id.validatebtn);
        mobile = (TextView)findViewById(R.id.mobile);
        // The username serves as the bound phone number, here and in both requests below.
        mobile.setText("当前绑定手机号："+ MyApplication.getLoginUser().getUsername());
        register = (Button) findViewById(R.id.register);

        validatebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays disabled until the countdown's 0 tick, so only one countdown
                // thread runs on the shared num at a time.
                validatebtn.setEnabled(false);
                // The countdown starts before the send result arrives and runs whether or not the
                // SMS is sent.
                new Thread(countdown).start();
                RequestParams params = new RequestParams();
                params.put("mobile", MyApplication.getLoginUser().getUsername());
                HttpConfig.post(MobileActivity.this, "/api/sendMsg", params, new JsonHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                        if (res.getBoolean("success")) {
                            ToastUtil.Toasts(MobileActivity.this, "短信验证码发送成功！");
                        } else {
                            ToastUtil.Toasts(MobileActivity.this, "短信验证码发送失败," + res.getString("msg"));
                        }
                    }

                });
            }
        });
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled first to block double submits; each branch below re-enables it.
                register.setEnabled(false);
                final String code = validatecode.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.Toasts(MobileActivity.this, "验证码不能为空！");
                    register.setEnabled(true);
                } else {
                    RequestParams params = new RequestParams();
                    params.put("mobile", MyApplication.getLoginUser().getUsername());
                    params.put("validatecode", code);
                    HttpConfig.post(MobileActivity.this, "/api/modifyMobile", params, new JsonHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            if (response.getBoolean("success")) {
                                // This screen is not finished, so it stays on the back stack
                                // beneath MobileNextActivity.
                                Intent intent = new Intent(MobileActivity.this, MobileNextActivity.class);
                                startActivity(intent);
                                register.setEnabled(true);
                            } else {
                                register.setEnabled(true);
                                ToastUtil.Toasts(MobileActivity.this, response.getString("msg"));
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // On a transport failure, the superclass handles the error first, then
                            // the button is freed for another try.
                            super.onFailure(statusCode, headers, responseBody, error);
                            register.setEnabled(true);
                        }
                    });
                }
            }
        });
    }
    /**
     * Seconds left in the countdown. It is written by the countdown thread and reset to 60 at the
     * end of each run.
     */
    int num = 60;
    /**
     * Built as a field of the activity, so the countdown thread's ticks are handled on the thread
     * that created it. what 123 marks a tick and arg1 holds the seconds left; 0 restores the
     * original label, color and enabled state.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.what == 123) {
                validatebtn.setText(msg.arg1 + "秒后重发");
                validatebtn.setTextColor(getResources().getColor(R.color.text_color));
                if (msg.arg1 == 0) {
                    validatebtn.setEnabled(true);
                    validatebtn.setTextColor(getResources().getColor(R.color.app_blue));
                    validatebtn.setText("发送短信验证码");
                }
            }
        }

    };

    // Counts down the resend delay, posting one tick per second to the handler; the tick with 0
    // comes after the reset, so a send tapped at once starts from 60 again.
    Runnable countdown = new Runnable() {

        public void run() {
            // Starting from 60, this posts 59 down to 1 and sleeps a second after each, so the 0
            // tick arrives about 59 seconds after the tap.
            while (num > 1) {
                num--;
                Message msg = new Message();
                msg.arg1 = num;
                msg.what = 123;
                handler.sendMessage(msg);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            num = 60;
            // obtainMessage(123, 0, 0) gives what 123 and arg1 0, the tick that re-enables the
            // button.
            handler.sendMessage(handler.obtainMessage(123, 0, 0));
        }
    };
}
