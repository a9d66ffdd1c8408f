/*
 * Edits the benefit text of the shop held in MyApplication. onCreate fills the name and current
 * benefit from that shop, if there is one. Save posts the edited text with the logged-in user's id
 * to /api/saveBenefit. On success it writes the text back into that same Shop object, shows a
 * toast and closes.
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

public class BenefitActivity extends BaseActivity {
    Shop shop;
    TitleBarView titleBarView;
    TextView name;
    EditText benefit;
    Button save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_benefit);
        titleBarView = (TitleBarView) findViewById(R.id.titlebar);
        titleBarView.setTitle("商户特权");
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
        benefit = (EditText) findViewById(R.id.benefit);
        save = (Button) findViewById(R.id.save);
        // If no shop is cached, both fields stay empty; saving still posts whatever text was
        // typed.
        shop = MyApplication.getShop();
        if (shop != null) {
            name.setText(shop.getName());
            benefit.setText(shop.getBenefit());
        }
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RequestParams params = new RequestParams();
                // The id sent is the logged-in user's id, not the shop's.
                params.put("id", MyApplication.getLoginUser().getId());
                params.put("benefit", benefit.getText().toString());
                HttpConfig.post(BenefitActivity.this, "/api/saveBenefit", params, new JsonHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                        // When success is false nothing happens: there is no message and the
                        // screen stays open.
                        if (res.getBoolean("success")) {
                            if (shop != null) {
                                // Updates the Shop object returned by MyApplication.getShop, so
                                // later reads of that object see the new text.
                                shop.setBenefit(benefit.getText().toString());
                            }
                            ToastUtil.Toasts(BenefitActivity.this, "保存成功");
                            finish();
                        }
                    }
                });
            }
        });
    }
}
