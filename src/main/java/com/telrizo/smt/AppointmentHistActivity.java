/*
 * The fields page, totalPage and list are shared between the refresh listeners, loadData and the
 * adapter. Pulling down resets page to 1. Pulling up either stops at the last page or advances
 * page. loadData posts the current page and size to /api/appointmentList. On success it takes
 * totalPage and pageNo from the server, then replaces the list for page 1 or appends to it
 * otherwise. The adapter reads the same list field, so notifyDataSetChanged after each change is
 * enough to show the result.
 */
package com.telrizo.smt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.telrizo.smt.entity.Appointment;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.JsonHandler;
import com.telrizo.smt.utils.ToastUtil;
import com.telrizo.smt.view.TitleBarView;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of the user's appointments with pull-to-refresh. Tapping a row opens
 * VideoActivity with that appointment's shop.
 */
public class AppointmentHistActivity extends BaseActivity {

    int num = 10;
    /**
     * Rows per request, also used to work out the current page after a failed request.
     */
    int pageSize = 15;
    /**
     * 1-based number of the last page requested or loaded.
     */
    int page = 1;
    /**
     * Stays 0 until the first successful response.
     */
    int totalPage = 0;
    CustomAdapter adapter;
    List<Appointment> list = new ArrayList<>();
    /**
     * One formatter shared by all rows, used for each appointment's start date.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    PullToRefreshListView listView;
    TitleBarView titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_hist);
        titleBar = (TitleBarView) findViewById(R.id.titlebar);
        titleBar.setRightBtnVisable(false);
        titleBar.setTitle("我的预约");
        titleBar.setTitleBarListener(new TitleBarView.BtnClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
            }
        });
        adapter = new CustomAdapter(this);
        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The equality test relies on page never passing totalPage. While totalPage is
                // still 0, page 1 does not match, so a pull-up requests page 2.
                if (page == totalPage) {
                    ToastUtil.Toasts(AppointmentHistActivity.this, "已经没有数据了！");
                    // There is nothing to load, so the pull-up indicator is closed after 200 ms.
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 200);
                } else {
                    // The counter moves ahead before the request, and the server's pageNo
                    // overwrites it when the response comes back; a refused request sets it back.
                    page++;
                    loadData();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AppointmentHistActivity.this, VideoActivity.class);
                // The tapped appointment's shop goes to the next screen as the "shop" extra.
                intent.putExtra("shop",((Appointment) parent.getAdapter().getItem(position)).getShop());
                startActivity(intent);
            }
        });
        // The first request uses the initial page, 1.
        loadData();
    }

    private void loadData() {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("pageSize", pageSize);

        HttpConfig.post(this, "/api/appointmentList", params, new JsonHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                if (MyApplication.debug) System.out.println(res);
                if (res.getBoolean("success")) {
                    // The server's totalPage and pageNo override the local counters, so page
                    // follows what was actually returned.
                    totalPage = res.getInteger("totalPage");
                    page = res.getInteger("pageNo");
                    List<Appointment> li = JSON.parseArray(res.getJSONArray("rows").toString(), Appointment.class);
                    // Page 1 replaces the list reference; this still reaches the adapter because
                    // it reads the field on each call.
                    if (page == 1) list = li;
                    else list.addAll(li);
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                } else {
                    // The rows shown stay, so page goes back to the last page they hold.
                    page = Math.max(1, (list.size() + pageSize - 1) / pageSize);
                    listView.onRefreshComplete();
                    ToastUtil.Toasts(AppointmentHistActivity.this, "数据请求失败！");
                }
            }
        });

    }


    class CustomAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        Context context;

        public CustomAdapter(Context context) {
            this.context = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Appointment getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the appointment's own id, not the position.
            return list.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppViewHolder holder;
            if (convertView == null) {

                holder = new AppViewHolder();
                convertView = mInflater.inflate(R.layout.fragment_order_fav_item, null);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.address = (TextView) convertView.findViewById(R.id.address);
                convertView.setTag(holder);
            } else {
                holder = (AppViewHolder) convertView.getTag();
            }
            Appointment app = getItem(position);

            // Each row shows its shop's thumbnail (a full address). A placeholder shows while
            // loading, and an error image if loading fails.
            Glide.with(AppointmentHistActivity.this)
                    .load(app.getShop().getThumbnail())
                    .placeholder(R.drawable.ic_empty)
                    .error(R.drawable.ic_error)
                    .centerCrop()
                    .crossFade()
                    .into(holder.image);
            holder.name.setText(app.getShop().getName());
            holder.address.setText("地址：" + app.getShop().getAddress());
            // The start date appears in the shared yyyy-MM-dd HH:mm:ss form after the "预约时间："
            // label.
            holder.time.setText("预约时间：" + sdf.format(app.getStartDate()));

            return convertView;
        }
    }

    /**
     * Caches a row's child views through the view's tag so recycled rows skip findViewById.
     */
    class AppViewHolder {
        ImageView image;
        TextView name;
        TextView time;
        TextView address;
    }
}
