/*
 * Month picker that shows one month as text and steps it forward or back with two image buttons. A
 * single Calendar is the shared state. init sets it to midnight on the first day of the current
 * month. The buttons move it by one month, refresh the label and then notify the
 * MonthChangeListener, and the getters read from it. As in TitleBarView, only the AttributeSet
 * constructor inflates the layout and creates the calendar.
 */
package com.telrizo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrizo.smt.R;
import com.telrizo.smt.utils.DisplayUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MonthDate extends LinearLayout {
    Calendar calendar;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月");
    ImageView nextButton;
    ImageView lastButton;
    private TextView monthText;
    private MonthChangeListener listener;
    private int size;


    public MonthDate(Context context) {
        super(context);
        size = DisplayUtils.dip2px(context, 30);
    }

    public MonthDate(Context context, AttributeSet attrs) {
        super(context, attrs);
        size = DisplayUtils.dip2px(context, 30);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.month_date, this);
        calendar = Calendar.getInstance();
        // Pinning to the first day at midnight makes the calendar the month's first instant. Month
        // steps then never clamp: from the 31st, adding a month into a 30-day month would land on
        // the 30th, but day 1 always stays day 1.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        monthText = (TextView) findViewById(R.id.name);
        nextButton = (ImageView) findViewById(R.id.next);
        lastButton = (ImageView) findViewById(R.id.last);
        monthText.setText(dateFormat.format(calendar.getTime()));
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is updated before the listener runs, so the view and the date passed
                // to nextMonth agree.
                calendar.add(Calendar.MONTH, 1);
                monthText.setText(dateFormat.format(calendar.getTime()));
                if (listener != null) {
                    listener.nextMonth(calendar.getTime());
                }
            }
        });
        lastButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same steps as the next button, moving back one month and calling lastMonth.
                calendar.add(Calendar.MONTH, -1);
                monthText.setText(dateFormat.format(calendar.getTime()));
                if (listener != null) {
                    listener.lastMonth(calendar.getTime());
                }
            }
        });

    }

    // 月份变化监听
    public MonthChangeListener getListener() {
        return listener;
    }

    public void setListener(MonthChangeListener listener) {
        this.listener = listener;
    }

    // 获取当前日期
    public Date getDate() {
        // Calendar.getTime returns a new Date on each call, so a caller changing the result does
        // not move the displayed month.
        return calendar.getTime();
    }

    // 获取月初时间
    public Date getStartDate() {
        // This is the same instant as getDate, the first moment of the shown month.
        return calendar.getTime();
    }

    // 获取下月初时间
    public Date getEndDate() {
        // A separate Calendar is used so that adding a month does not move the shown month. The
        // result is the first instant of the next month, an exclusive end for the range that
        // starts at getStartDate.
        Calendar cc = Calendar.getInstance();
        cc.setTime((Date) calendar.getTime().clone());
        cc.add(Calendar.MONTH, 1);
        return cc.getTime();
    }

    public interface MonthChangeListener {
        void nextMonth(Date date);

        void lastMonth(Date date);
    }
}
