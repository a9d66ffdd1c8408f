/*
 * Lets the user change their password. Tapping save checks the old, new and confirm fields in a
 * fixed order and shows a toast at the first problem. Only when every check passes does it post
 * the old and new passwords to /api/modifyPwd. A successful reply sends the user back to
 * LoginActivity; any other reply shows a failure toast and leaves the form as it is.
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
import com.telrizo.smt.view.TitleBarView;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class ModifyPwdActivity extends BaseActivity {

    TitleBarView titlebar;
    EditText password;
    EditText newPassword;
    EditText confirmPassword;
    Button save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_modify_pwd);
        // The title bar's left button closes this screen. The right button is hidden, so its click
        // handler does nothing.
        titlebar = (TitleBarView) this.findViewById(R.id.titlebar);
        titlebar.setTitle("修改密码");
        titlebar.setRightBtnVisable(false);
        titlebar.setTitleBarListener(new TitleBarView.BtnClickListener() {
            @Override
            public void leftClick() {
                ModifyPwdActivity.this.finish();
            }

            @Override
            public void rightClick() {
            }
        });

        password = (EditText) findViewById(R.id.password);
        // The layout ids password1 and password2 hold the new password and its confirmation.
        newPassword = (EditText) findViewById(R.id.password1);
        confirmPassword = (EditText) findViewById(R.id.password2);
        save = (Button) findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branches run top to bottom and stop at the first that matches, and each of
                // them skips the request. For example, old "a", new "abc12" and an empty confirm
                // stop at the length check, so the confirm field is never examined.
                if (VerUtil.isEmpty(password.getText().toString())) {
                    ToastUtil.Toasts(ModifyPwdActivity.this, "请输入旧密码！");
                    save.setEnabled(true);
                }
                else if (VerUtil.isEmpty(newPassword.getText().toString())) {
                    ToastUtil.Toasts(ModifyPwdActivity.this, "请输入新密码！");
                    save.setEnabled(true);
                }
                else if (newPassword.getText().toString().length()<6){
                    ToastUtil.Toasts(ModifyPwdActivity.this, "密码长度不能少于6位！");
                    save.setEnabled(true);
                }
                else if (VerUtil.isEmpty(confirmPassword.getText().toString())) {
                    ToastUtil.Toasts(ModifyPwdActivity.this, "请输入确认密码！");
                    save.setEnabled(true);
                }
                else if (!confirmPassword.getText().toString().equals(newPassword.getText().toString())) {
                    ToastUtil.Toasts(ModifyPwdActivity.this, "两次密码不一致！");
                    save.setEnabled(true);                }
                else{
                    RequestParams params = new RequestParams();
                    // The confirmation is compared only on the device and is not sent; the request
                    // carries just the old and new values.
                    params.put("oldPassword", password.getText().toString());
                    params.put("password", newPassword.getText().toString());
                    HttpConfig.post(ModifyPwdActivity.this, "/api/modifyPwd", params, new JsonHandler(){
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            if(response.getBoolean("success")){
                                Intent i = new Intent(ModifyPwdActivity.this, LoginActivity.class);
                                // CLEAR_TOP with SINGLE_TOP finishes every activity above an
                                // existing LoginActivity in the task, including this one, and
                                // delivers the intent to that instance instead of creating a new
                                // one. If no LoginActivity exists, a new one is started.
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(i);
                                ToastUtil.Toasts(ModifyPwdActivity.this, "密码修改成功！");
                            }
                            else{
                                ToastUtil.Toasts(ModifyPwdActivity.this, "密码修改失败！");
                                save.setEnabled(true);
                            }
                        }
                    });

                }
            }
        });
    }
}
