/*
 * Books a visit at the shop passed in the "shop" extra. onCreate fills in the shop's name,
 * address, rating, and any benefit running now. The submit button only opens a
 * month-day-hour-minute picker. Choosing a time builds a full date in the current or next year and
 * posts it with the shop id to /api/appointment. The server's success flag decides which toast
 * appears.
 */
package com.telrizo.smt;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.airsaid.pickerviewlibrary.TimePickerView;
import com.alibaba.fastjson.JSONObject;
import com.telrizo.smt.core.BaseActivity;
import com.telrizo.smt.entity.Shop;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.JsonHandler;
import com.telrizo.smt.utils.ToastUtil;
import com.telrizo.smt.view.TitleBarView;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AppointmentActivity extends BaseActivity {

    Button btn;
    TimePickerView time;
    Shop shop;
    TitleBarView titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must supply a Shop under "shop"; the getters below use it without a null
        // check.
        shop = (Shop) getIntent().getSerializableExtra("shop");
        setContentView(R.layout.activity_appointment);
        titleBar = (TitleBarView) findViewById(R.id.titlebar);
        titleBar.setTitle("预约");
        titleBar.setTitleBarListener(new TitleBarView.BtnClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
            }
        });
        TextView name = (TextView) findViewById(R.id.name);
        TextView address = (TextView) findViewById(R.id.address);
        TextView other = (TextView) findViewById(R.id.other);
        name.setText("名称：" + shop.getName());
        address.setText("地址：" + shop.getAddress());
        long now = System.currentTimeMillis();
        // The benefit shows only when its text is non-empty, both dates are set, and now lies
        // strictly between start and end. Otherwise the row keeps its layout text.
        if (!TextUtils.isEmpty(shop.getBenefit()) && shop.getBenefitStartTime() != null && now >
                shop.getBenefitStartTime().getTime() && shop.getBenefitEndTime() != null && now < shop
                .getBenefitEndTime().getTime()) {
            other.setText("优惠：" + shop.getBenefit());
            other.setVisibility(View.VISIBLE);
        }
        // If the row's text is still empty because no benefit applied, the row is removed from the
        // layout.
        if (TextUtils.isEmpty(other.getText().toString()))
            other.setVisibility(View.GONE);
        RatingBar score = (RatingBar) findViewById(R.id.score);
        // A shop with no score shows zero stars.
        if (shop.getScore() != null)
            score.setRating(shop.getScore());
        else score.setRating(0);
        titleBar.setRightBtnVisable(false);
        btn = (Button) findViewById(R.id.btnSubmit);

        //时间选择器
        time = new TimePickerView(this, TimePickerView.Type.MONTH_DAY_HOUR_MIN);
        time.setTitle("选择预约日期");
        time.setCyclic(true);
        //时间选择后回调
        time.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                Calendar c = Calendar.getInstance();
                // The picker has no year, so the year is read from today before the picked month,
                // day and time are copied in.
                int year = c.get(Calendar.YEAR);
                c.setTime(date);
                c.set(Calendar.YEAR, year);
                // A picked time that has already passed this year moves to next year. For example,
                // picking January 5 at 10:00 on December 20 gives a time before now, so it becomes
                // January 5 of the following year.
                if (c.getTimeInMillis() < System.currentTimeMillis()) {
                    year++;
                    c.set(Calendar.YEAR, year);
                }
                // The time is sent in the form yyyy-MM-dd HH:mm:ss.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                RequestParams params = new RequestParams();
                params.put("shopId", shop.getId());
                params.put("time", sdf.format(c.getTime()));
                HttpConfig.post(AppointmentActivity.this, "/api/appointment", params, new JsonHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                        if (res.getBoolean("success")) {
                            ToastUtil.Toasts(AppointmentActivity.this, "预约成功");
                        } else {
                            btn.setEnabled(true);
                            ToastUtil.Toasts(AppointmentActivity.this, res.getString("msg"));
                        }
                    }
                });
            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click only opens the picker; the request is sent from onTimeSelect.
                time.show();
            }
        });
    }
}
