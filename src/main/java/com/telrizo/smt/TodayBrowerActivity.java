/*
 * Lists, page by page, the users who viewed the current user's ad today, fetched from the
 * todayBrower endpoint. Pull-down resets page to 1 and reloads. Pull-up requests the next page
 * unless page already equals totalPage. loadData and the adapter share page, totalPage and list:
 * the server's pageNo and totalPage overwrite the local values, and the returned page number
 * decides whether rows replace or extend list. Each row shows an avatar, a display name, a view
 * count, a time and a type label taken from the user's level and userType.
 */
package com.telrizo.smt;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.telrizo.smt.entity.Evaluate;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.JsonHandler;
import com.telrizo.smt.utils.MobileUtil;
import com.telrizo.smt.utils.ToastUtil;
import com.telrizo.smt.view.TitleBarView;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 今日观看：今天看过我广告的人，分页列表（/api/todayBrower），行与广告费页相同。
 */
public class TodayBrowerActivity extends BaseActivity {

    TitleBarView titleBar;
    PullToRefreshListView listView;
    TextView empty;
    CustomAdapter adapter;
    /**
     * The number of rows asked for per request, sent with every load.
     */
    int pageSize = 15;
    int page = 1;//页码
    /**
     * Stays 0 until the first response arrives.
     */
    int totalPage = 0;
    /**
     * CustomAdapter reads this field directly. Page 1 assigns a new list to it, so the adapter
     * must keep reading the field rather than holding its own reference.
     */
    List<Evaluate> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_brower);

        titleBar = (TitleBarView) findViewById(R.id.titlebar);
        titleBar.setRightBtnVisable(false);
        titleBar.setTitle("今日观看");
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
        empty = (TextView) findViewById(R.id.empty);
        listView.setEmptyView(empty);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                page = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // On the last page no request is sent, so nothing else would close the pull
                // indicator. It is therefore closed after a 200 ms delay.
                if (page == totalPage) {
                    ToastUtil.Toasts(TodayBrowerActivity.this, "已经没有数据了！");
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 200);
                } else {
                    // page is advanced before the request. The pageNo in the response then sets it
                    // again.
                    ++page;
                    loadData();
                }
            }
        });
        loadData();
    }

    private void loadData() {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("pageSize", pageSize);
        HttpConfig.post(this, HttpConfig.todayBrower, params, new JsonHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                if (res.getBoolean("success")) {
                    totalPage = res.getInteger("totalPage");
                    // The server's page number wins. For example, a pull-up from page 2 sends 3,
                    // and pageNo 3 keeps the two in step.
                    page = res.getInteger("pageNo");
                    List<Evaluate> li = JSON.parseArray(res.getJSONArray("rows").toString(), Evaluate.class);
                    // Page 1 replaces the list; later pages append.
                    if (page == 1) {
                        list = li;
                    } else {
                        list.addAll(li);
                    }
                    // The empty view's text is cleared while there are rows and set to 暂无数据 when
                    // the list ends up empty.
                    if (list.size() > 0) {
                        empty.setText("");
                    } else {
                        empty.setText("暂无数据");
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.Toasts(TodayBrowerActivity.this, "数据请求失败！");
                }
                // Runs whether the server accepted or refused, so the pull indicator closes after
                // each response handled here.
                listView.onRefreshComplete();
            }
        });
    }

    class CustomAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        /**
         * One formatter per adapter, used only from getView on the UI thread.
         */
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        public CustomAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            // The row id is the Evaluate's own id.
            return list.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row view is inflated only when there is none to recycle. Recycled rows get their
            // views back from the ViewHolder stored as the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.activity_see_me_video_item, null);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.sum = (TextView) convertView.findViewById(R.id.sum);
                holder.type = (TextView) convertView.findViewById(R.id.type);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Evaluate eva = getItem(position);

            // Avatar paths are joined to BASE_URL. ic_empty shows while the image loads, and
            // ic_error shows if the load fails.
            Glide.with(TodayBrowerActivity.this).load(HttpConfig.BASE_URL + eva.getUser().getAvatar()).placeholder(R.drawable.ic_empty).error(R.drawable.ic_error).centerCrop().crossFade().into(holder.image);
            // nickname, then name, then the masked username
            if (!TextUtils.isEmpty(eva.getUser().getNickName())) {
                holder.name.setText(eva.getUser().getNickName());
            } else if (!TextUtils.isEmpty(eva.getUser().getName())) {
                holder.name.setText(eva.getUser().getName());
            } else {
                holder.name.setText(MobileUtil.getMobile(eva.getUser().getUsername()));
            }
            // For example, a sum of 12 shows 浏览12次.
            holder.sum.setText("浏览" + eva.getSum() + "次");
            // A missing create date leaves the time blank instead of formatting null.
            if (eva.getCreateDate() != null) {
                holder.time.setText(sdf.format(eva.getCreateDate()));
            } else {
                holder.time.setText("");
            }
            // Level 8: member (type 2) or merchant (type 3); levels 7 to 3 are service-provider tiers.
            int level = eva.getUser().getLeve();
            if (level == 8) {
                if (eva.getUser().getUserType() == 2) {
                    holder.type.setText("类型：会员");
                } else if (eva.getUser().getUserType() == 3) {
                    holder.type.setText("类型：商户");
                } else {
                    // Level 8 with any userType other than 2 or 3 gets no label.
                    holder.type.setText("");
                }
            } else if (level == 7) {
                holder.type.setText("类型：体验式服务商");
            } else if (level == 6) {
                holder.type.setText("类型：一星服务商");
            } else if (level == 5) {
                holder.type.setText("类型：二星服务商");
            } else if (level == 4) {
                holder.type.setText("类型：三星服务商");
            } else if (level == 3) {
                holder.type.setText("类型：四星服务商");
            } else {
                // Levels outside 3 to 8 get no label.
                holder.type.setText("");
            }
            return convertView;
        }
    }

    /**
     * Caches one row's views. It is attached as that row view's tag so recycled rows skip
     * findViewById.
     */
    class ViewHolder {
        TextView sum;//浏览次数
        TextView name;//谁
        TextView time;//时间
        TextView type;//类型
        ImageView image;
    }
}
