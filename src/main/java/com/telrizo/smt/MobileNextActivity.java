/*
 * Handles the second step of changing the phone number. The user enters a new number, receives an
 * SMS code on it, and submits the number and code to "/api/modifyMobileNext". On success, the
 * returned user and shop replace the logged-in pair in the local database, the application object
 * and shared preferences. MainActivity is then started and this screen finishes. Code sending uses
 * the same countdown thread and Handler pair as MobileActivity, but here it runs only after the
 * number passes validation.
 */
package com.telrizo.smt;

import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.telrizo.smt.entity.Shop;
import com.telrizo.smt.entity.User;
import com.telrizo.smt.utils.DbUtil;
import com.telrizo.smt.utils.DisplayUtils;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.JsonHandler;
import com.telrizo.smt.utils.SpUtils;
import com.telrizo.smt.utils.ToastUtil;
import com.telrizo.smt.view.TitleBarView;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class MobileNextActivity extends BaseActivity {
    TitleBarView titleBar;
    TextView validatebtn;
    EditText validatecode;
    TextView phone;
    TextView email;
    Button register;
    EditText username;
    TextView web;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile2);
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
        register = (Button) findViewById(R.id.register);
        username = (EditText) findViewById(R.id.username);
        // The icon is sized to 40dp in pixels; setCompoundDrawables draws with the bounds set here
        // rather than the drawable's intrinsic size.
        int iconSize = DisplayUtils.dip2px(this, 40);
        Drawable userIcon = getResources().getDrawable(R.drawable.user1);
        userIcon.setBounds(0, 0, iconSize, iconSize);
        username.setCompoundDrawables(userIcon, null, null, null);
        validatebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled before validation. Each rejected input re-enables it, while a valid one
                // leaves it off until the countdown ends.
                validatebtn.setEnabled(false);
                if (TextUtils.isEmpty(username.getText().toString())) {
                    ToastUtil.Toasts(MobileNextActivity.this, "手机号不能为空！");
                    validatebtn.setEnabled(true);
                } else if (!username.getText().toString().matches("1\\d{10}")) {
                    ToastUtil.Toasts(MobileNextActivity.this, "手机号格式不正确！");
                    validatebtn.setEnabled(true);
                } else {
                    // The countdown starts before the send result arrives.
                    new Thread(countdown).start();
                    RequestParams params = new RequestParams();
                    params.put("mobile", username.getText().toString());
                    HttpConfig.post(MobileNextActivity.this, "/api/sendMsg", params, new JsonHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                            if (res.getBoolean("success")) {
                                ToastUtil.Toasts(MobileNextActivity.this, "短信验证码发送成功！");
                            } else {
                                ToastUtil.Toasts(MobileNextActivity.this, "短信验证码发送失败," + res.getString("msg"));
                            }
                        }

                    });
                }
            }
        });
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled to block double submits. It is re-enabled on an empty code and on a
                // failed request, but not on success, where the screen finishes.
                register.setEnabled(false);
                final String code = validatecode.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.Toasts(MobileNextActivity.this, "验证码不能为空！");
                    register.setEnabled(true);
                } else {
                    RequestParams params = new RequestParams();
                    // The number is read again from the field, so any edit made after the code was
                    // sent goes with this request.
                    params.put("mobile", username.getText().toString());
                    params.put("validatecode", code);
                    HttpConfig.post(MobileNextActivity.this, "/api/modifyMobileNext", params, new JsonHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            if (response.getBoolean("success")) {
                                // The returned user and shop are written to the local database,
                                // the application object and preferences, so all three hold the
                                // new number.
                                User user = response.getObject("user", User.class);
                                Shop shop = response.getObject("shop", Shop.class);
                                DbUtil.saveUser(user, shop);
                                MyApplication.setUser(user);
                                MyApplication.setShop(shop);
                                // The stored username, password and login flag are rewritten with
                                // the returned user's values.
                                SpUtils.setString(MyApplication.getInstance(), "username", user.getUsername());
                                SpUtils.setString(MyApplication.getInstance(), "password", user.getPassword());
                                SpUtils.setBoolean(MyApplication.getInstance(), "login", true);
                                Intent intent = new Intent(MobileNextActivity.this, MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            } else {
                                register.setEnabled(true);
                                ToastUtil.Toasts(MobileNextActivity.this, response.getString("msg"));
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // On a transport failure, the superclass handles the error, then the
                            // button is freed for another try.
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
     * Handles countdown ticks on the thread that built the activity. what 123 marks a tick and
     * arg1 holds the seconds left; 0 restores the label, color and enabled state.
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
            // Starting from 60, this posts 59 down to 1 and sleeps a second after each, so the
            // final 0 tick comes about 59 seconds after the tap.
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
