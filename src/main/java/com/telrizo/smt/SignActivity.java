/*
 * Shows a month calendar of the logged-in user's check-ins and lets them check in for today. The
 * activity tracks the shown year and month; the arrows step them and pass them to
 * DateAdapter.update, which rebuilds the 49 grid cells, toggles the sign button and asks the
 * server for that month's check-ins. Check-in days come back into a map keyed by day number, which
 * getView uses to mark cells; a successful check-in reloads the same month.
 */
package com.telrizo.smt;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrizo.smt.core.BaseActivity;
import com.telrizo.smt.core.MyApplication;
import com.telrizo.smt.entity.Sign;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.JsonHandler;
import com.telrizo.smt.utils.ToastUtil;
import com.telrizo.smt.view.TitleBarView;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignActivity extends BaseActivity {
    TitleBarView titleBarView;
    GridView gridView;
    TextView monthLabel;
    Button sign;
    /**
     * Arrows that step the shown month back and forward.
     */
    ImageView lastMath, nextMath;
    /**
     * Shown year and 0-based month in Calendar's convention, so 0 is January and 11 is December.
     */
    private int year, curMonth;
    DateAdapter adapter;
    TextView total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        titleBarView = (TitleBarView) findViewById(R.id.titlebar);
        titleBarView.setTitle("签到");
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
        monthLabel = (TextView) findViewById(R.id.month);
        total = (TextView) findViewById(R.id.total);
        sign = (Button) findViewById(R.id.sign);
        lastMath = (ImageView) findViewById(R.id.lastMath);
        nextMath = (ImageView) findViewById(R.id.nextMath);
        Calendar today = Calendar.getInstance();
        int weekday = today.get(Calendar.DAY_OF_WEEK);
        // Initial visibility only; update() below recomputes it for the shown month.
        if (weekday != Calendar.SUNDAY && weekday != Calendar.SATURDAY) {
            sign.setVisibility(View.VISIBLE);
        }
        sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays disabled after a successful check-in; only an error response turns it back
                // on.
                sign.setEnabled(false);
                RequestParams param = new RequestParams();
                param.put("id", MyApplication.getLoginUser().getId());
                HttpConfig.post(SignActivity.this, "/api/sign", param, new JsonHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                        if (res.getBoolean("success")) {
                            // Reloads the shown month so today's cell gets its mark and the button
                            // text changes.
                            adapter.loadSign();

                            ToastUtil.Toasts(SignActivity.this, "签到成功！");
                        } else {
                            ToastUtil.Toasts(SignActivity.this, res.getString("msg"));
                            sign.setEnabled(true);

                        }

                    }
                });

            }
        });
        nextMath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps December into January of the next year: month 11 of year Y becomes month 0
                // of Y+1.
                if (curMonth == 11) {
                    curMonth = 0;
                    year++;
                } else {
                    curMonth++;
                }

                adapter.update(year, curMonth);
            }
        });
        lastMath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the forward step: January wraps to December of the year before.
                if (curMonth == 0) {
                    curMonth = 11;
                    year--;
                } else {
                    curMonth--;
                }

                adapter.update(year, curMonth);
            }
        });
        Calendar c = Calendar.getInstance();

        gridView = (GridView) findViewById(R.id.gridView);
        year = c.get(Calendar.YEAR);
        curMonth = c.get(Calendar.MONTH);
        adapter = new DateAdapter(this);
        gridView.setAdapter(adapter);
        adapter.update(year, curMonth);
    }

    class DateAdapter extends BaseAdapter {
        /**
         * Seven weekday headings plus six weeks of seven day cells; getCount always reports 49.
         */
        String[] list = new String[49];
        /**
         * Days per month, indexed by 0-based month; calDay raises February to 29 in leap years.
         */
        int[] days = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int cYear, cMonth, month, year;
        /**
         * Today's date captured when the adapter is built, kept as a string to match the cell
         * text.
         */
        String cDay;
        private final LayoutInflater mInflater;
        private final Context context;
        /**
         * Day-of-month strings of the shown month that have a check-in, such as "5".
         */
        Map<String, Boolean> map = new HashMap<>();

        public DateAdapter(Context context) {
            this.context = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Calendar c = Calendar.getInstance();
            cYear = c.get(Calendar.YEAR);
            cMonth = c.get(Calendar.MONTH);
            cDay = c.get(Calendar.DAY_OF_MONTH) + "";

        }

        public void update(int year, int month) {
            this.year = year;
            this.month = month;
            Calendar today = Calendar.getInstance();
            int weekday = today.get(Calendar.DAY_OF_WEEK);
            // The button shows only on a weekday while the shown month is the current month.
            if (weekday != Calendar.SUNDAY && weekday != Calendar.SATURDAY && year == cYear && month == cMonth) {
                sign.setVisibility(View.VISIBLE);
            } else {
                sign.setVisibility(View.GONE);
            }
            calDay(year, month);
            // The label uses the activity's curMonth plus one, which equals month here because
            // update is always called with curMonth.
            monthLabel.setText(year + "年" + (curMonth+1) + "月");
            notifyDataSetChanged();
            // The grid redraws at once with the previous map; loadSign replaces that map when the
            // reply arrives.
            loadSign();
        }

        public void loadSign() {
            RequestParams params = new RequestParams();
            params.put("id", MyApplication.getLoginUser().getId());
            params.put("year", year);
            // The month is sent 0-based, as the adapter holds it.
            params.put("month", month);
            HttpConfig.post(context, "/api/getSign", params, new JsonHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                    // Cleared before the success check, so a failed reply leaves no marks.
                    map.clear();
                    if (res.getBoolean("success")) {
                        List<Sign> signs = JSON.parseArray(res.getString("list"), Sign.class);
                        Calendar calendar = Calendar.getInstance();
                        for (Sign s : signs) {
                            calendar.setTime(s.getSignDate());
                            map.put(calendar.get(Calendar.DAY_OF_MONTH) + "", true);
                        }
                        // The sum is divided by 100 for display, so 250 shows as 2.5.
                        total.setText("签到收益：" + (res.getIntValue("sum") / 100.0));
                    }
                    notifyDataSetChanged();
                }
            });
        }

        private void calDay(int year, int month) {
            list[0] = "日";
            list[1] = "一";
            list[2] = "二";
            list[3] = "三";
            list[4] = "四";
            list[5] = "五";
            list[6] = "六";
            // Leap rule: divisible by 4 but not by 100, or divisible by 400; 2000 gets 29 days,
            // 1900 keeps 28.
            int dayNum = days[month];
            if (month == Calendar.FEBRUARY) {// 判断是否为闰年，如果是，二月份为29天
                if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
                    dayNum = 29;
            }
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DATE, 1);
            // DAY_OF_WEEK of the 1st, with Sunday = 1 to match the Sunday-first headings; week - 1
            // blank cells come before day 1.
            int week = c.get(Calendar.DAY_OF_WEEK);
            if (week > 1) {
                for (int i = 0; i < week - 1; i++) {
                    list[7 + i] = "";
                }
            }
            for (int i = 0; i < dayNum; i++) {
                // Day d sits at index d + week + 5: a month starting on Wednesday (week 4) has
                // blanks at 7-9 and day 1 at 10, and the largest index, 31 days from a Saturday,
                // is 43.
                list[i + week + 6] = "" + (i + 1);
            }
            // Clears the cells after the last day so values from a longer month do not linger.
            for (int i = dayNum + week + 6; i < 49; i++)
                list[i] = "";

        }

        @Override
        public int getCount() {
            return 49;
        }

        @Override
        public String getItem(int position) {
            return list[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.activity_sign_item, null);
                holder.name = (TextView) convertView.findViewById(R.id.day);
                holder.bg = (ImageView) convertView.findViewById(R.id.bg);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String cur = getItem(position);
            // Headings and blank cells never match, since the map keys are only day numbers.
            if (map.containsKey(getItem(position))) {
                holder.bg.setImageDrawable(getResources().getDrawable(R.drawable.sign_bg3));
                holder.bg.setVisibility(View.VISIBLE);
            } else {
                holder.bg.setVisibility(View.GONE);
            }
            // Today's cell is highlighted only in the current month; when it is already marked,
            // the button text switches to 已签到.
            if (cYear == year && cMonth == month && cDay.equals(cur)) {
                holder.name.setTextColor(getResources().getColor(R.color.app_blue));
                if (map.containsKey(cur)) {
                    sign.setText("已签到");
                }
            } else {
                holder.name.setTextColor(getResources().getColor(R.color.black));
            }

            holder.name.setText(getItem(position));

            return convertView;

        }
    }

    class ViewHolder {
        ImageView bg;
        TextView name;


    }
}
