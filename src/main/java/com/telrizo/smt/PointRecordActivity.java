/*
 * Lists the login user's point records in pages, for one of three record types chosen by the
 * "type" intent extra (default 1), which also sets the title. The total tab loads records with no
 * date range, while the detail tab adds the month shown by MonthDate. Switching tab, changing
 * month or pulling down starts again at page 1, and pulling up asks for the next page. loadData
 * posts to /api/scoreRecord, and the reply sets totalPage and page, replacing list for page 1 and
 * appending to it otherwise; CustomAdapter reads list directly.
 */
package com.telrizo.smt;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrizo.smt.core.BaseActivity;
import com.telrizo.smt.core.MyApplication;
import com.telrizo.smt.entity.PointRecord;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.JsonHandler;
import com.telrizo.smt.utils.ToastUtil;
import com.telrizo.smt.view.TitleBarView;
import com.telrizo.view.MonthDate;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PointRecordActivity extends BaseActivity {

    TitleBarView titleBar;
    TextView total;
    TextView detail;

    MonthDate monthDate;
    TextView empty;
    PullToRefreshListView listView;
    CustomAdapter adapter;

    int num = 10;
    int pageSize = 15;
    /**
     * page is one-based and holds the page last asked for or loaded; totalPage comes from the
     * server and stays 0 until the first reply.
     */
    int page = 1;
    int totalPage = 0;
    int type = 1;

    /**
     * Shared with CustomAdapter, which reads it on every call; it is reassigned, not cleared, when
     * page 1 arrives.
     */
    List<PointRecord> list = new ArrayList<PointRecord>();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_record);
        titleBar = (TitleBarView) findViewById(R.id.titlebar);
        titleBar.setRightBtnVisable(false);
        // Any other type keeps the layout's own title.
        type = getIntent().getIntExtra("type", 1);
        if (type == 1) {
            titleBar.setTitle("我看的广告");
        } else if (type == 2) {
            titleBar.setTitle("我介绍的人看的广告");
        } else if (type == 3) {
            titleBar.setTitle("我介绍的商户充值");
        }
        titleBar.setTitleBarListener(new TitleBarView.BtnClickListener() {
            @Override
            public void leftClick() {
                PointRecordActivity.this.finish();
            }

            @Override
            public void rightClick() {

            }
        });

        monthDate = (MonthDate) findViewById(R.id.monthDate);
        monthDate.setListener(new MonthDate.MonthChangeListener() {
            @Override
            public void lastMonth(Date date) {
                // page resets on every month change, but loadData sends the month's range only
                // while the detail tab is selected.
                page = 1;
                loadData();
            }

            @Override
            public void nextMonth(Date date) {
                page = 1;
                loadData();
            }
        });
        total = (TextView) findViewById(R.id.total);
        detail = (TextView) findViewById(R.id.detail);
        total.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                total.setSelected(true);
                detail.setSelected(false);
                total.setTextColor(getResources().getColor(R.color.app_blue));
                detail.setTextColor(getResources().getColor(R.color.black));
                // The monthly summary view is hidden on the total tab and shown again on the
                // detail tab.
                findViewById(R.id.yuetongji).setVisibility(View.GONE);
                page = 1;
                loadData();
            }
        });
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                total.setSelected(false);
                detail.setSelected(true);
                detail.setTextColor(getResources().getColor(R.color.app_blue));
                total.setTextColor(getResources().getColor(R.color.black));
                findViewById(R.id.yuetongji).setVisibility(View.VISIBLE);
                page = 1;
                loadData();
            }
        });
        // Starts on the total tab and sends the first request.
        total.performClick();

        adapter = new CustomAdapter(this);
        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        empty = (TextView) findViewById(R.id.empty);
        listView.setEmptyView(empty);
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // On the last page no request is sent, and onRefreshComplete is posted 200 ms
                // later to end the pull-up. With totalPage 3, page 3 shows the toast, while page 2
                // moves to 3 and loads it.
                if (page == totalPage) {
                    ToastUtil.Toasts(PointRecordActivity.this, "已经没有数据了！");
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 200L);
                } else {
                    page++;
                    loadData();
                }
            }
        });
    }

    private void loadData() {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("pageSize", pageSize);
        params.put("type", type);
        params.put("userId", MyApplication.getLoginUser().getId());

        // Only the detail tab sends startDate and endDate, formatted as yyyy-MM-dd HH:mm:ss from
        // MonthDate's range.
        if (!total.isSelected()) {
            params.put("startDate", sdf.format(monthDate.getStartDate()));
            params.put("endDate", sdf.format(monthDate.getEndDate()));
        }

        HttpConfig.post(PointRecordActivity.this, "/api/scoreRecord", params, new JsonHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                if (res.getBoolean("success")) {
                    totalPage = res.getInteger("totalPage");
                    // page follows the server's pageNo, so the next pull-up counts from the page
                    // actually returned.
                    page = res.getInteger("pageNo");
                    List<PointRecord> li = JSON.parseArray(res.getJSONArray("rows").toString(), PointRecord.class);
                    // Page 1 replaces list with the parsed rows and later pages append to it: page
                    // 1 plus two pull-ups at 15 rows each gives 45 rows.
                    if (page == 1)
                        list = li;
                    else
                        list.addAll(li);

                    // empty is the list's empty view; it shows the no-data text only when nothing
                    // is loaded.
                    if (list.size() > 0) {
                        empty.setText("");
                    } else {
                        empty.setText("暂无数据");
                    }

                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                } else {
                    ToastUtil.Toasts(PointRecordActivity.this, "数据请求失败！");
                    // The rows shown stay, so page goes back to the last page they hold.
                    page = Math.max(1, (list.size() + pageSize - 1) / pageSize);
                    listView.onRefreshComplete();
                }
            }
        });
    }


    /**
     * Keeps a row's views on convertView's tag so a recycled row skips findViewById.
     */
    class RecordViewHolder {
        ImageView avatar;
        TextView name;
        TextView remark;
        TextView date;
        TextView score;

    }

    /**
     * Reads the activity's list field on every call, so the next notifyDataSetChanged sees a list
     * that loadData has reassigned.
     */
    class CustomAdapter extends BaseAdapter {
        Context context;

        private LayoutInflater mInflater;
        /**
         * "HH" is the 24-hour field.
         */
        private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        public CustomAdapter(Context context) {
            this.context = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return list.size();
        }

        public PointRecord getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return list.get(position).getId();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            RecordViewHolder holder;

            if (convertView == null) {
                holder = new RecordViewHolder();

                // Inflated with a null parent, so layout attributes on the item's root element are
                // not applied.
                convertView = mInflater.inflate(R.layout.activity_point_record_item, null);
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.remark = (TextView) convertView.findViewById(R.id.remark);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.score = (TextView) convertView.findViewById(R.id.score);

                convertView.setTag(holder);
            } else {
                holder = (RecordViewHolder) convertView.getTag();
            }

            PointRecord record = getItem(position);
            // Every row loads the login user's avatar, not an image taken from the record.
            Glide.with(PointRecordActivity.this).load(HttpConfig.BASE_URL + MyApplication.getLoginUser().getAvatar()).placeholder(R.drawable.ic_empty).error(R.drawable.ic_error).centerCrop().crossFade().into(holder.avatar);
            holder.name.setText(record.getUserName());
            holder.remark.setText(record.getRole());
            if (record.getPoint() != null)
                holder.score.setText("  +" + record.getPoint());
            holder.date.setText(sdf.format(record.getTimestamp()));

            return convertView;
        }

    }
}
