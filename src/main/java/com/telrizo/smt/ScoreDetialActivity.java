/*
 * Shows three amounts from /api/scoreStatistics for the logged-in user, with each row linking to a
 * record list. The response keys 1, 2 and 3 fill the my, child and shop rows. Tapping one of those
 * rows opens PointRecordActivity with the same number as its type extra, and the fourth row opens
 * SeeMeVideoActivity.
 */
package com.telrizo.smt;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telrizo.smt.core.BaseActivity;
import com.telrizo.smt.core.MyApplication;
import com.telrizo.smt.entity.User;
import com.telrizo.smt.utils.DisplayUtils;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.JsonHandler;
import com.telrizo.smt.view.TitleBarView;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class ScoreDetialActivity extends BaseActivity implements View.OnClickListener{
    TitleBarView titleBar;
    TextView my;
    TextView child;
    TextView shop;
    TextView see_me;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_detial);
        titleBar = (TitleBarView)findViewById(R.id.titlebar);
        titleBar.setRightBtnVisable(false);
        titleBar.setTitle("浏览记录");
        titleBar.setTitleBarListener(new TitleBarView.BtnClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });
        my = (TextView)findViewById(R.id.my);
        child = (TextView)findViewById(R.id.child);
        shop = (TextView)findViewById(R.id.shop);
        see_me = (TextView)findViewById(R.id.see_me);
        findViewById(R.id.my_layout).setOnClickListener(this);
        findViewById(R.id.child_layout).setOnClickListener(this);
        findViewById(R.id.shop_layout).setOnClickListener(this);
        findViewById(R.id.see_me_layout).setOnClickListener(this);
        // One Drawable instance is shared by all four rows. setCompoundDrawables draws the
        // drawable at its current bounds, so setBounds must run first or the arrow would be drawn
        // with zero size.
        Drawable right = getResources().getDrawable(R.drawable.right);
        int rsize = DisplayUtils.dip2px(this,20);
        right.setBounds(0,0,rsize,rsize);
        my.setCompoundDrawables(null, null, right, null);
        child.setCompoundDrawables(null, null, right, null);
        shop.setCompoundDrawables(null, null, right, null);
        see_me.setCompoundDrawables(null, null, right, null);

        User user = MyApplication.getLoginUser();
        // Users with level 8 do not get the see_me entry. The user from getLoginUser is assumed
        // non-null here and below.
        if(user.getLeve() == 8){
            findViewById(R.id.see_me_layout).setVisibility(View.GONE);
        }
        RequestParams params = new RequestParams();
        params.put("userId",MyApplication.getLoginUser().getId());
        HttpConfig.post(ScoreDetialActivity.this, "/api/scoreStatistics",params, new JsonHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                // Only a success response updates the text; otherwise the rows keep whatever the
                // layout set.
                if(res.getBoolean("success")){
                    // Amounts arrive as integers in hundredths and are divided by 100.0, so 1234
                    // shows as 12.34 元 and 500 as 5.0 元. fastjson's getIntValue gives 0 for a
                    // missing key, which shows as 0.0 元.
                    my.setText(res.getIntValue("1")/100.0+" 元");
                    child.setText(res.getIntValue("2")/100.0+" 元");
                    shop.setText(res.getIntValue("3")/100.0+" 元");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The type extra 1, 2 or 3 matches the response key whose amount the tapped row shows.
        switch (v.getId()) {
            case R.id.my_layout:
                Intent myIntent = new Intent(this, PointRecordActivity.class);
                myIntent.putExtra("type", 1);
                startActivity(myIntent);
                break;
            case R.id.child_layout:
                Intent childIntent = new Intent(this, PointRecordActivity.class);
                childIntent.putExtra("type", 2);
                startActivity(childIntent);
                break;
            case R.id.shop_layout:
                Intent shopIntent = new Intent(this, PointRecordActivity.class);
                shopIntent.putExtra("type", 3);
                startActivity(shopIntent);
                break;
            case R.id.see_me_layout:
                Intent seeMeIntent = new Intent(this, SeeMeVideoActivity.class);
                startActivity(seeMeIntent);
                break;
        }
    }
}
