/*
 * Starts a password reset. It sends an SMS code to the entered phone through /api/sendMsg, runs a
 * 60-second resend countdown on a background thread, and checks the entered code with /api/verMsg.
 * The countdown thread posts its ticks to a Handler, which updates the resend button on the main
 * thread. The thread and the send callback share num: a refused send sets it to 1 so the loop
 * stops. A correct code opens ForgetPasswordSaveActivity with the phone number and code as extras.
 */
package com.telrizo.smt;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.telrizo.smt.core.BaseActivity;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.JsonHandler;
import com.telrizo.smt.utils.ToastUtil;
import com.telrizo.smt.utils.VerUtil;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class ForgetPasswordActivity extends BaseActivity {

    EditText username, validatecode;
    Button validatebtn, next;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        username = (EditText) findViewById(R.id.username);
        validatecode = (EditText) findViewById(R.id.validatecode);
        validatebtn = (Button) findViewById(R.id.validatebtn);
        next = (Button) findViewById(R.id.next);

        validatebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The button is disabled up front. It is enabled again on invalid input, or when the
                // countdown reaches zero; a failed send ends the countdown at its next second.
                validatebtn.setEnabled(false);
                // Checks run in order: empty input first, then phone format through VerUtil. Each
                // failure shows its own toast.
                if (VerUtil.isEmpty(username.getText().toString())) {
                    ToastUtil.Toasts(ForgetPasswordActivity.this, "请输入手机号！");
                    validatebtn.setEnabled(true);
                } else if (!VerUtil.isValidTelNumber(username.getText().toString())) {
                    ToastUtil.Toasts(ForgetPasswordActivity.this, "请输入正确手机号！");
                    validatebtn.setEnabled(true);
                } else {
                    // The countdown starts before the request is sent, so it runs whether the send
                    // succeeds or is refused.
                    new Thread(countdown).start();
                    RequestParams params = new RequestParams();
                    params.put("mobile", username.getText().toString());

                    HttpConfig.post(ForgetPasswordActivity.this,"/api/sendMsg", params, new JsonHandler() {
                        @Override
                        public void onSuccess(final int statusCode, final Header[] headers, final JSONObject res) {
                            if (res.getBoolean("success")) {
                                ToastUtil.Toasts(ForgetPasswordActivity.this, "手机验证码发送成功！");
                            } else {
                                ToastUtil.Toasts(ForgetPasswordActivity.this, res.getString("msg"));
                                // If the loop is asleep at, say, num 42, it wakes, sees 1 fails
                                // num > 1, resets num to 60 and sends the 0 tick that re-enables
                                // the button.
                                num = 1;
                            }
                        }
                    });
                }
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Disabled while the check runs; enabled again on failure or once the next screen opens.
                next.setEnabled(false);
                if (VerUtil.isEmpty(validatecode.getText().toString())) {
                    ToastUtil.Toasts(ForgetPasswordActivity.this, "请输入手机验证码！");
                    next.setEnabled(true);
                } else {
                    RequestParams params = new RequestParams();
                    // The phone number goes under the username key, alongside the entered code.
                    params.put("username", username.getText().toString());
                    params.put("verCode", validatecode.getText().toString());
                    HttpConfig.post(ForgetPasswordActivity.this,"/api/verMsg", params, new JsonHandler() {
                        @Override
                        public void onSuccess(final int statusCode, final Header[] headers, final JSONObject res) {
                            if (res.getBoolean("success")) {
                                Intent intent = new Intent(ForgetPasswordActivity.this, ForgetPasswordSaveActivity.class);
                                intent.putExtra("verCode", validatecode.getText().toString());
                                intent.putExtra("username", username.getText().toString());
                                startActivity(intent);
                                // Enabled again so the user can verify once more after returning
                                // from the next screen.
                                next.setEnabled(true);
                            } else {
                                ToastUtil.Toasts(ForgetPasswordActivity.this, res.getString("msg"));
                                next.setEnabled(true);
                            }
                        }

                        // Transport or HTTP failures arrive here instead of in onSuccess. The
                        // super call keeps the base handling, then the button is re-enabled.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            super.onFailure(statusCode, headers, responseBody, error);
                            next.setEnabled(true);
                        }
                    });
                }
            }
        });
    }

    /**
     * Seconds left on the resend countdown. It starts at 60, the countdown thread lowers it, and
     * it is set back to 60 when a countdown ends.
     */
    int num = 60;
    /**
     * Created with the activity, so it is bound to the main thread's looper. Background ticks are
     * therefore handled where the button can be changed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message code 123 marks a countdown tick, with arg1 holding the seconds left. A tick
            // of 0 restores the send label and enables the button.
            if (msg.what == 123) {
                validatebtn.setText(msg.arg1 + "秒后重新发送");
                if (msg.arg1 == 0) {
                    validatebtn.setEnabled(true);
                    validatebtn.setText("发送短信验证码");
                }
            }
        }

    };
    // Counts the resend button down once per second, then resets the counter and sends the tick
    // with 0, so a send tapped at once starts from 60 again.
    Runnable countdown = new Runnable() {

        @Override
        public void run() {
            while (num > 1) {
                // num is decremented before sending, so ticks carry 59 down to 1, about one per
                // second; the tick with 0 follows the reset below.
                num--;
                Message msg = new Message();
                msg.arg1 = num;
                msg.what = 123;
                handler.sendMessage(msg);
                try {
                    // An interrupted sleep is only printed, and the loop goes on to its next tick.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            num = 60;
            // Builds a message with code 123 and arg1 0, the final tick that resets the button.
            handler.sendMessage(handler.obtainMessage(123, 0, 0));
        }
    };
}
