/*
 * Lists the members the logged-in user has referred, loading them page by page from
 * /api/recommendUser into a pull-to-refresh list. The fields page, totalPage and list are shared
 * by the refresh listener, loadData and the adapter. Pull-down resets page to 1 and pull-up moves
 * it forward. The response from loadData either replaces list (page 1) or adds to it, and the
 * adapter then redraws from list. Tapping a row opens a chat with that member unless the member is
 * the logged-in user.
 */
package com.telrizo.smt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.telrizo.smt.entity.User;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.JsonHandler;
import com.telrizo.smt.utils.MobileUtil;
import com.telrizo.smt.utils.ToastUtil;
import com.telrizo.smt.utils.UserUtils;
import com.telrizo.smt.view.TitleBarView;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class RecCustomActivity extends BaseActivity {
    TitleBarView titleBar;
    PullToRefreshListView listView;
    CustomAdapter adapter;
    TextView empty;
    int num = 10;
    /**
     * Sent with every request, and also used to work out page again after a refused request.
     */
    int pageSize = 15;
    /**
     * Pages start at 1. After each successful response the value is replaced by the server's
     * pageNo.
     */
    int page = 1;
    /**
     * Stays 0 until the first successful response. While it is 0 the pull-up equality test cannot
     * match, so pull-up always asks for the next page.
     */
    int totalPage = 0;
    List<User> list = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom);
        titleBar = (TitleBarView) this.findViewById(R.id.titlebar);
        titleBar.setRightBtnVisable(false);
        titleBar.setTitle("介绍的会员");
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
        listView = (PullToRefreshListView) this.findViewById(R.id.pull_refresh_list);
        listView.setAdapter(adapter);
        empty = (TextView) this.findViewById(R.id.empty);
        // The list shows this view when the adapter has no rows. loadData sets its text: empty
        // when rows exist, the no-data message when there are none.
        listView.setEmptyView(empty);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Paging stops on equality. For example, with totalPage 3 and page 3 a toast
                // appears instead of a request for page 4.
                if (page == totalPage) {
                    ToastUtil.Toasts(RecCustomActivity.this, "已经没有数据了！");
                    // No request runs on this path, so nothing else would close the refresh
                    // indicator. It is closed here after 200 ms.
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 200);
                } else {
                    // The page counter goes up before the request is sent. On success, the
                    // server's pageNo replaces it; a refused request sets it back.
                    page += 1;
                    loadData();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(RecCustomActivity.this, ChatActivity.class);
                User user = (User) parent.getAdapter().getItem(position);
                UserUtils.getChatUser(user, null);
                // The chat opens only when a user is logged in and the row's username differs from
                // that user's. In every other case, including when nobody is logged in, the
                // cannot-chat-with-yourself toast appears.
                if (MyApplication.getLoginUser() != null && !MyApplication.getLoginUser().getUsername().equals(user.getUsername())) {
                    if (user != null && user.getUsername() != null) {
                        // The chat screen receives the member's username under the extra key
                        // "userId".
                        intent.putExtra("userId", user.getUsername());
                        startActivity(intent);
                    }
                } else {
                    ToastUtil.Toasts(RecCustomActivity.this, "不能和自己聊天！");
                }
            }
        });
        // The first page loads once, when the activity is created.
        loadData();
    }

    /**
     * Posts the current page and pageSize to /api/recommendUser through HttpConfig.post. Only
     * onSuccess is overridden, so this is where the response is handled and the refresh indicator
     * is closed.
     */
    private void loadData() {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("pageSize", pageSize);
        HttpConfig.post(this, "/api/recommendUser", params, new JsonHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                // On success, the totals and the page number come from the response, and the rows
                // are parsed into User objects.
                if (res.getBoolean("success")) {
                    totalPage = res.getInteger("totalPage");
                    page = res.getInteger("pageNo");
                    List<User> li = JSON.parseArray(res.getJSONArray("rows").toString(), User.class);
                    // Page 1 swaps in a new list object, so a pull-down drops the old rows. Later
                    // pages are added to the end. The adapter reads the field on every call, so
                    // notifyDataSetChanged picks up the new object.
                    if (page == 1) {
                        list = li;
                    } else {
                        list.addAll(li);
                    }
                    if (list.size() > 0) {
                        empty.setText("");
                    } else {
                        empty.setText("暂无数据");
                    }
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                } else {
                    // The rows shown stay, so page goes back to the last page they hold.
                    page = Math.max(1, (list.size() + pageSize - 1) / pageSize);
                    // Worked example: with 32 rows held, (32 + 14) / 15 = 3. With no rows held,
                    // Math.max keeps page at 1.
                    listView.onRefreshComplete();
                    ToastUtil.Toasts(RecCustomActivity.this, "数据请求失败！");
                }
            }
        });
    }

    /**
     * Reads the activity's list field directly, so its count and rows follow whichever list
     * loadData stored last.
     */
    class CustomAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        Context context;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        public CustomAdapter(Context context) {
            this.context = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public User getItem(int position) {

            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return list.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row layout is inflated only when no recycled view is given. Its child views are
            // cached in a ViewHolder through setTag, so reused rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.activity_custom_item, null);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.money = (TextView) convertView.findViewById(R.id.money);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            User user = getItem(position);
            // The avatar path is joined onto BASE_URL for every row. A failed load shows the error
            // drawable.
            Glide.with(RecCustomActivity.this)
                    .load(HttpConfig.BASE_URL + user.getAvatar())
                    .placeholder(R.drawable.ic_empty)
                    .error(R.drawable.ic_error)
                    .centerCrop()
                    .crossFade()
                    .into(holder.image);
            // The display name falls back in order: nickname, then name, then the username passed
            // through MobileUtil.getMobile.
            if (!TextUtils.isEmpty(user.getNickName())) {
                holder.name.setText(user.getNickName());
            } else if (!TextUtils.isEmpty(user.getName())) {
                holder.name.setText(user.getName());
            } else {
                holder.name.setText(MobileUtil.getMobile(user.getUsername()));
            }

            if (user.getProfit() != null) {
                // The int value of the profit is divided by 100.0. For example, 1234 shows "12.34"
                // and 500 shows "5.0". A null profit shows "0".
                holder.money.setText("" + user.getProfit().intValue() / 100.0);
            } else {
                holder.money.setText("0");
            }

            // A null registration date leaves only the label.
            if (user.getCreateDate() != null) {
                holder.time.setText("注册日期：" + sdf.format(user.getCreateDate()));
            } else {
                holder.time.setText("注册日期：");
            }
            return convertView;
        }


    }

    /**
     * Holds one row's child views so a recycled row can be filled without looking them up again.
     */
    class ViewHolder {
        ImageView image;
        TextView name;
        TextView money;
        TextView time;
    }

}
