/*
 * Shows the current shop's name and its recruit text, lets the user edit the text, and posts it to
 * the saveRecruit endpoint keyed by the logged-in user's id. The shop comes from MyApplication and
 * may be null. In that case the fields start blank, but saving still posts. After the server
 * accepts, the text is also written into the held Shop object and the screen closes.
 */
package com.telrizo.smt;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telrizo.smt.core.BaseActivity;
import com.telrizo.smt.core.MyApplication;
import com.telrizo.smt.entity.Shop;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.JsonHandler;
import com.telrizo.smt.utils.ToastUtil;
import com.telrizo.smt.view.TitleBarView;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

/**
 * Edits and saves the recruit text of the shop held by MyApplication, as BenefitActivity does for
 * the benefit text.
 */
public class RecruitActivity extends BaseActivity {
    Shop shop;
    TitleBarView titleBarView;
    TextView name;
    EditText recruit;
    Button save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recruit);
        titleBarView = (TitleBarView) findViewById(R.id.titlebar);
        titleBarView.setTitle("招聘信息");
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
        name = (TextView) findViewById(R.id.name);
        recruit = (EditText) findViewById(R.id.recruit);
        save = (Button) findViewById(R.id.save);
        // The Shop is kept in a field so the save callback can update the same object that filled
        // the form.
        shop = MyApplication.getShop();
        if (shop != null) {
            name.setText(shop.getName());
            recruit.setText(shop.getRecruit());
        }
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RequestParams params = new RequestParams();
                // Keyed by the current user's id, as /api/saveBenefit is.
                params.put("id", MyApplication.getLoginUser().getId());
                // The text is sent exactly as typed, without trimming. An empty field saves an
                // empty recruit text.
                params.put("recruit", recruit.getText().toString());
                HttpConfig.post(RecruitActivity.this, HttpConfig.saveRecruit, params, new JsonHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                        // On a refusal nothing is shown, and the screen stays open with the user's
                        // edits intact.
                        if (res.getBoolean("success")) {
                            if (shop != null) {
                                // The local Shop changes only after the server accepts, so a
                                // refused save leaves it as it was.
                                shop.setRecruit(recruit.getText().toString());
                            }
                            ToastUtil.Toasts(RecruitActivity.this, "保存成功");
                            finish();
                        }
                    }
                });
            }
        });
    }
}
