/*
 * Shows the user's ad-fee balance and a paged list of records fetched from /api/seeMeVideo. Two
 * tabs choose the mode: total asks for all records, and detail limits them to the range chosen in
 * MonthDate. Tab clicks, month changes and pull-down reset page to 1 and call loadData, while
 * pull-up asks for the next page until totalPage is reached. Each reply sets page and totalPage
 * from the server, replaces or extends list, and refreshes CustomAdapter, which reads the list
 * field directly and binds each record through a ViewHolder.
 */
package com.telrizo.smt;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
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
import com.telrizo.smt.entity.Evaluate;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.JsonHandler;
import com.telrizo.smt.utils.MobileUtil;
import com.telrizo.smt.utils.ToastUtil;
import com.telrizo.smt.view.TitleBarView;
import com.telrizo.view.MonthDate;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//广告费
public class AdFeeActivity extends BaseActivity {

    TitleBarView titleBar;

    TextView account;//广告费余额

    MonthDate monthDate;//时间选择
    TextView total;//合计
    TextView detail;//明细

    PullToRefreshListView listView;

    TextView empty;
    int num = 10;
    /**
     * Rows asked for per request; also used to recompute page after a failed load.
     */
    int pageSize = 15;
    /**
     * Current page, counted from 1; overwritten by the server's pageNo on each successful reply.
     */
    int page = 1;//页码
    /**
     * Page count from the last reply; it stays 0 until the first load answers.
     */
    int totalPage = 0;
    /**
     * Shared by loadData and CustomAdapter. Page 1 swaps in a new list object, which the adapter
     * still sees because it reads this field on every call.
     */
    List<Evaluate> list = new ArrayList<>();
    /**
     * Format with seconds for the date range sent to the server; the adapter has its own
     * minute-level format for display.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_fee);

        titleBar = (TitleBarView) findViewById(R.id.titlebar);
        titleBar.setRightBtnVisable(false);
        titleBar.setTitle("广告费");
        titleBar.setTitleBarListener(new TitleBarView.BtnClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });

        account = (TextView) findViewById(R.id.account);
        // The stored fee is divided by 100.0 for display, so 1234 shows as 12.34.
        account.setText("" + MyApplication.getLoginUser().getAdFee() / 100.0);

        monthDate = (MonthDate) findViewById(R.id.monthDate);
        // Either month change starts again from page 1; the chosen dates only reach the request
        // while the detail tab is selected.
        monthDate.setListener(new MonthDate.MonthChangeListener() {
            @Override
            public void lastMonth(Date d) {
                page = 1;
                loadData();
            }

            @Override
            public void nextMonth(Date d) {
                page = 1;
                loadData();
            }
        });

        total = (TextView) findViewById(R.id.total);

        detail = (TextView) findViewById(R.id.detail);
        // The tabs keep the mode in their selected state. loadData reads total.isSelected() to
        // decide whether to send a date range, so the flags are set before each load.
        total.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                total.setSelected(true);
                detail.setSelected(false);
                total.setTextColor(getResources().getColor(R.color.app_blue));
                detail.setTextColor(getResources().getColor(R.color.black));
                // The yuetongji view is hidden in total mode and shown again by the detail tab.
                findViewById(R.id.yuetongji).setVisibility(View.GONE);
                page = 1;
                loadData();
            }
        });
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                total.setSelected(false);
                detail.setSelected(true);
                detail.setTextColor(getResources().getColor(R.color.app_blue));
                total.setTextColor(getResources().getColor(R.color.black));
                findViewById(R.id.yuetongji).setVisibility(View.VISIBLE);
                page = 1;
                loadData();
            }
        });
        // Starts in total mode and issues the first load.
        total.performClick();

        adapter = new CustomAdapter(this);
        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        listView.setAdapter(adapter);
        empty = (TextView) findViewById(R.id.empty);
        // The list shows empty when the adapter has no rows, and loadData also sets its text.
        listView.setEmptyView(empty);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                page = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // On the last page no request is made, and the refreshing state is ended 200 ms
                // later through postDelayed rather than inside this callback.
                if (page == totalPage) {
                    ToastUtil.Toasts(AdFeeActivity.this, "已经没有数据了！");
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 200);

                } else {
                    // For example, at page 2 of 3 this asks for page 3.
                    ++page;
                    loadData();
                }
            }
        });
    }


    CustomAdapter adapter;

    private void loadData() {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("pageSize", pageSize);
        // A date range is added only in detail mode, from MonthDate's start and end dates.
        if (total.isSelected() == false) {
            params.put("startDate", sdf.format(monthDate.getStartDate()));
            params.put("endDate", sdf.format(monthDate.getEndDate()));
        }
        params.put("userId", MyApplication.getLoginUser().getId());
        HttpConfig.post(AdFeeActivity.this, "/api/seeMeVideo", params, new JsonHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                if (MyApplication.debug) {
                    System.out.println(res);
                }
                if (res.getBoolean("success")) {
                    // The server's pageNo replaces the requested page, so the next pull-up
                    // continues from what was actually returned.
                    totalPage = res.getInteger("totalPage");
                    page = res.getInteger("pageNo");

                    List<Evaluate> li = JSON.parseArray(res.getJSONArray("rows").toString(), Evaluate.class);
                    // Page 1 replaces the list and later pages append to it; with pageSize 15, two
                    // loaded pages hold up to 30 rows.
                    if (page == 1) {
                        list = li;
                    } else {
                        list.addAll(li);
                    }
                    // With rows present the empty view's text is cleared; otherwise it reads 暂无数据
                    // (no data).
                    if(list.size()>0){
                        empty.setText("");
                    }else{
                        empty.setText("暂无数据");
                    }
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();

                } else {
                    ToastUtil.Toasts(AdFeeActivity.this, "数据请求失败！");
                    // The rows shown stay, so page goes back to the last page they hold.
                    page = Math.max(1, (list.size() + pageSize - 1) / pageSize);
                    listView.onRefreshComplete();
                }
            }
        });
    }


    /**
     * Adapter over the activity's list. In select mode each row shows a checkbox bound to that
     * record's isSelect flag.
     */
    class CustomAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        Context context;

        public CustomAdapter(Context context) {
            this.context = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        private boolean select = false;  //是否处于select 模式

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        /**
         * Changing the mode redraws every row, so the checkboxes appear or vanish together.
         */
        public void setSelect(boolean sel) {
            this.select = sel;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Evaluate getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids come from each record's id rather than its position.
            return list.get(position).getId();
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated once and its child views are cached in a ViewHolder tag, so a
            // recycled row skips the findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.activity_see_me_video_item, null);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.money = (TextView) convertView.findViewById(R.id.money);
                holder.sum = (TextView) convertView.findViewById(R.id.sum);
                holder.type = (TextView) convertView.findViewById(R.id.type);
                holder.select = (CheckBox) convertView.findViewById(R.id.select);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Evaluate eva = getItem(position);

            if (select) {
                holder.select.setVisibility(View.VISIBLE);
            } else {
                holder.select.setVisibility(View.GONE);
            }
            // The checked state is set on every bind, so a recycled row never keeps another
            // record's tick.
            holder.select.setChecked(eva.isSelect());

            // The avatar path is appended to HttpConfig.BASE_URL, and Glide shows ic_empty while
            // loading and ic_error if the load fails.
            Glide.with(AdFeeActivity.this).load(HttpConfig.BASE_URL + eva.getUser().getAvatar()).placeholder(R.drawable.ic_empty).error(R.drawable.ic_error).centerCrop().crossFade().into(holder.image);
            // The name falls back from nickname, to name, to the username passed through
            // MobileUtil.getMobile.
            if (!TextUtils.isEmpty(eva.getUser().getNickName())) {
                holder.name.setText(eva.getUser().getNickName());
            } else {
                if (!TextUtils.isEmpty(eva.getUser().getName())) {
                    holder.name.setText(eva.getUser().getName());
                } else {
                    holder.name.setText(MobileUtil.getMobile(eva.getUser().getUsername()));
                }
            }

            holder.sum.setText("浏览" + eva.getSum() + "次");
            if (eva.getCreateDate() != null) {
                holder.time.setText("" + sdf.format(eva.getCreateDate()));
            } else {
                holder.time.setText("");
            }
            // Level 8 is labelled by user type, with 2 as member and 3 as merchant. Levels 7 down
            // to 3 each get a service-provider label.
            if (eva.getUser().getLeve() == 8) {
                if (eva.getUser().getUserType() == 2) {
                    holder.type.setText("类型：会员");
                } else if (eva.getUser().getUserType() == 3) {
                    holder.type.setText("类型：商户");
                } else {
                    holder.type.setText("");
                }
            } else {
                int level = eva.getUser().getLeve();
                if (level == 7) {
                    holder.type.setText("类型：体验式服务商");
                } else if (level == 6) {
                    holder.type.setText("类型：一星服务商");
                } else if (level == 5) {
                    holder.type.setText("类型：二星服务商");
                } else if (level == 4) {
                    holder.type.setText("类型：三星服务商");
                } else if (level == 3) {
                    holder.type.setText("类型：四点星服务商");
                }
            }
            return convertView;
        }

    }

    /**
     * Child views of one list row, looked up once when the row is inflated.
     */
    class ViewHolder {
        TextView sum;//浏览次数
        TextView money;//开销
        TextView name;//谁
        TextView time;//时间
        TextView type;//类型
        CheckBox select;
        ImageView image;
    }

}
