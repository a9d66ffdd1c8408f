/*
 * The last step of password recovery. It takes the username and verification code passed in by the
 * previous screen, checks the new password entered twice, and sends all three to /api/forgetPwd.
 * The Save button stays disabled from the tap until a result comes back. It is re-enabled on every
 * path except a successful reset, which moves on to the login screen.
 */
package com.telrizo.smt;

import android.content.Intent;
import android.os.Bundle;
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

public class ForgetPasswordSaveActivity extends BaseActivity {

    EditText password,confirmPassword;
    Button save;

    /**
     * Both are read from the launching Intent's extras and sent unchanged with the request;
     * getStringExtra yields null for a missing extra.
     */
    String verCode,username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        verCode = getIntent().getStringExtra("verCode");
        username = getIntent().getStringExtra("username");
        setContentView(R.layout.activity_forget_pwd_save);
        password = (EditText)findViewById(R.id.password);
        confirmPassword = (EditText)findViewById(R.id.password2);

        save = (Button) findViewById(R.id.save);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling first stops repeated taps from sending duplicate requests, so each
                // early return below must re-enable the button or the form stays locked.
                save.setEnabled(false);
                String newPwd = password.getText().toString();
                String confirmPwd = confirmPassword.getText().toString();
                if (VerUtil.isEmpty(newPwd)){
                    ToastUtil.Toasts(ForgetPasswordSaveActivity.this,"请输入新密码！");
                    save.setEnabled(true);
                    return;
                }
                // This runs after the emptiness check, so an empty field gets its own message;
                // "abc12" (5 characters) fails here and "abc123" passes.
                if (newPwd.length()<6){
                    ToastUtil.Toasts(ForgetPasswordSaveActivity.this,"密码长度不能少于6位！");
                    save.setEnabled(true);
                    return;
                }
                if (VerUtil.isEmpty(confirmPwd)){
                    ToastUtil.Toasts(ForgetPasswordSaveActivity.this,"请输入确认密码！");
                    save.setEnabled(true);
                    return;
                }
                // The comparison is exact and case-sensitive with no trimming, so a trailing space
                // in only one field makes them differ.
                if (!newPwd.equals(confirmPwd)){
                    ToastUtil.Toasts(ForgetPasswordSaveActivity.this,"两次密码不一致！");
                    save.setEnabled(true);
                    return;
                }

                RequestParams params = new RequestParams();
                params.put("password",newPwd);
                params.put("username",username);
                params.put("verCode",verCode);
                HttpConfig.post(ForgetPasswordSaveActivity.this, "/api/forgetPwd", params, new JsonHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        if (response.getBoolean("success")) {
                            Intent i = new Intent(ForgetPasswordSaveActivity.this,LoginActivity.class);
                            // CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already in the task
                            // and removes the activities above it, including this one, instead of
                            // stacking another login screen.
                            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        } else {
                            ToastUtil.Toasts(ForgetPasswordSaveActivity.this, "密码修改失败！");
                            save.setEnabled(true);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // The default failure handling in JsonHandler runs first, then the button
                        // is unlocked so the user can retry.
                        super.onFailure(statusCode, headers, responseBody, error);
                        save.setEnabled(true);
                    }
                });
            }
        });
    }
}
