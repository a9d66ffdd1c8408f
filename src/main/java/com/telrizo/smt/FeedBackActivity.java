/*
 * Sends user feedback: the trimmed text, a type from the selected radio button, and the logged-in
 * user's id and username go to /api/contactSave. On a success flag the screen closes. The save
 * button is disabled for each attempt and enabled again on empty text or a refused save.
 */
package com.telrizo.smt;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.telrizo.smt.core.BaseActivity;
import com.telrizo.smt.core.MyApplication;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.JsonHandler;
import com.telrizo.smt.utils.ToastUtil;
import com.telrizo.smt.view.TitleBarView;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class FeedBackActivity extends BaseActivity {

    TitleBarView titleBarView;
    Button save;
    EditText content;
    RadioGroup group;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        titleBarView = (TitleBarView) findViewById(R.id.titlebar);
        titleBarView.setTitle("信息反馈");
        titleBarView.setTitleBarListener(new TitleBarView.BtnClickListener() {

            @Override
            public void rightClick() {

            }

            @Override
            public void leftClick() {
                finish();
            }
        });
        titleBarView.setRightBtnVisable(false);

        content = (EditText) findViewById(R.id.content);
        save = (Button) findViewById(R.id.save);
        group = (RadioGroup) findViewById(R.id.radiogroup);
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled first so a second tap cannot send again while this attempt is checked
                // or sent.
                save.setEnabled(false);
                // Text made only of spaces trims to empty and is refused like no text.
                if (TextUtils.isEmpty(content.getText().toString().trim())) {
                    ToastUtil.Toasts(FeedBackActivity.this, "请填写意见！");
                    save.setEnabled(true);
                } else {
                    // Radio 1 to 3 map to types 1 to 3. No selection (-1) or any other id keeps
                    // type 1.
                    int id = group.getCheckedRadioButtonId();
                    int type = 1;
                    if (id == R.id.radio1) {
                        type = 1;
                    } else if (id == R.id.radio2) {
                        type = 2;
                    } else if (id == R.id.radio3) {
                        type = 3;
                    }
                    RequestParams param = new RequestParams();
                    param.put("type", type);
                    param.put("content", content.getText().toString().trim());
                    // Needs a logged-in user; the username is sent as the mobile field.
                    param.put("userId", MyApplication.getLoginUser().getId());
                    param.put("mobile", MyApplication.getLoginUser().getUsername());
                    HttpConfig.post(FeedBackActivity.this,"/api/contactSave", param, new JsonHandler() {
                        @Override
                        public void onSuccess(final int statusCode, final Header[] headers, final JSONObject res) {
                            if (res.getBoolean("success")) {
                                ToastUtil.Toasts(FeedBackActivity.this, "保存成功！");
                                finish();
                            } else {
                                ToastUtil.Toasts(FeedBackActivity.this, "保存失败！");
                                // A refused save keeps the text so the user can try again.
                                save.setEnabled(true);
                            }
                        }
                    });
                }

            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
