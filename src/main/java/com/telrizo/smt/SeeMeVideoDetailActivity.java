/*
 * Shows a paged, pull-to-refresh list of Evaluate records fetched for the user passed in the user
 * extra together with the logged-in user. loadData posts the shared page and pageSize fields. The
 * server's pageNo and totalPage then overwrite page and totalPage; page 1 replaces the list and
 * later pages append to it. Pull-down restarts at page 1, pull-up asks for the next page until
 * totalPage is reached, and tapping a row opens ChatActivity with the reviewer's username.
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
import com.telrizo.smt.entity.Evaluate;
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

public class SeeMeVideoDetailActivity extends BaseActivity {
    TitleBarView titleBar;
    PullToRefreshListView listView;
    int num = 10;
    /**
     * Rows requested per page; the failure branch of loadData also uses it to work out which page
     * the shown rows reach.
     */
    int pageSize = 15;
    int page = 1;
    /**
     * Zero until the first successful response; pull-up stops requesting only when page equals it
     * exactly.
     */
    int totalPage = 0;
    private User user;
    CustomAdapter adapter;
    /**
     * Read by CustomAdapter on every call, so the adapter sees a replaced reference on page 1
     * after notifyDataSetChanged.
     */
    List<Evaluate> list = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_me_video);
        // loadData sends this user's id as the id parameter, so the extra is required.
        user = (User)getIntent().getSerializableExtra("user");
        titleBar = (TitleBarView)findViewById(R.id.titlebar);
        titleBar.setRightBtnVisable(false);
        titleBar.setTitle("广告记录查看");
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
        listView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                page = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // On the last page no request is sent, and the refresh indicator is closed through
                // a 200 ms delayed post.
                if(page == totalPage) {
                    ToastUtil.Toasts(SeeMeVideoDetailActivity.this, "已经没有数据了！");
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 200);
                }else{
                    // Incremented before the request. A failed response steps it back and ends
                    // the refresh indicator.
                    page++;
                    loadData();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(SeeMeVideoDetailActivity.this, ChatActivity.class);
                Evaluate eva = (Evaluate)adapterView.getAdapter().getItem(position);
                UserUtils.getChatUser(eva.getUser(), null);
                // Chat opens only when a user is logged in and the reviewer's username differs
                // from theirs and is not null. The toast shows whenever the first check fails,
                // including when nobody is logged in.
                if(MyApplication.getLoginUser()!=null && !MyApplication.getLoginUser().getUsername().equals(eva.getUser().getUsername())) {
                    if (eva.getUser() != null && eva.getUser().getUsername() != null) {
                        intent.putExtra("userId", eva.getUser().getUsername());
                        startActivity(intent);
                    }
                }else{
                    ToastUtil.Toasts(SeeMeVideoDetailActivity.this,"不能和自己聊天！");
                }
            }
        });
        loadData();
    }

    private void loadData(){
        RequestParams params = new RequestParams();
        params.put("page",page);
        params.put("pageSize",pageSize);
        params.put("userId",MyApplication.getLoginUser().getId());
        params.put("id",user.getId());
        HttpConfig.post(SeeMeVideoDetailActivity.this, "/api/seeMeVideoDetail",params, new JsonHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                if(res.getBoolean("success")){
                    totalPage = res.getInteger("totalPage");
                    // page follows the server's pageNo rather than the value sent, which keeps it
                    // in step with totalPage for the pull-up check.
                    page = res.getInteger("pageNo");
                    List<Evaluate> li = JSON.parseArray(res.getJSONArray("rows").toString(), Evaluate.class);
                    // Page 1 replaces the list, so pull-down drops stale rows; any later page is
                    // appended.
                    if(page == 1){
                        list = li;
                    }else{
                        list.addAll(li);
                    }
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                }else{
                    // For example, with 32 rows shown and pageSize 15, page becomes (32 + 14) / 15
                    // = 3; with no rows it becomes max(1, 0) = 1.
                    ToastUtil.Toasts(SeeMeVideoDetailActivity.this,"数据请求失败！");
                    // The rows shown stay, so page goes back to the last page they hold.
                    page = Math.max(1, (list.size() + pageSize - 1) / pageSize);
                    listView.onRefreshComplete();
                }
            }
        });
    }

    class CustomAdapter extends BaseAdapter {
        Context context;
        private LayoutInflater mInflater;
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
        public Evaluate getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is the record's own id, not its position.
            return list.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            final ViewHolder holder;
            // Each row view is inflated once and its children are cached in a ViewHolder tag, so
            // recycled views skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.activity_see_me_video_detail_item, null);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.msg = (TextView) convertView.findViewById(R.id.msg);
                holder.money = (TextView) convertView.findViewById(R.id.money);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Evaluate eva =getItem(position);
            // The avatar is BASE_URL plus the user's avatar path, with ic_empty shown while
            // loading and ic_error if loading fails.
            Glide.with(SeeMeVideoDetailActivity.this).load(HttpConfig.BASE_URL + eva.getUser().getAvatar()).placeholder(R.drawable.ic_empty).error(R.drawable.ic_error).centerCrop().crossFade().into(holder.image);
            // The name falls back from nickname to name, and then to the username passed through
            // MobileUtil.getMobile.
            if(!TextUtils.isEmpty(eva.getUser().getNickName())){
                holder.name.setText(eva.getUser().getNickName());
            }else if(!TextUtils.isEmpty(eva.getUser().getName())){
                holder.name.setText(eva.getUser().getName());
            }else{
                holder.name.setText(MobileUtil.getMobile(eva.getUser().getUsername()));
            }
            holder.msg.setText(eva.getEvaluate());
            // A null date clears the text, because a recycled row view may still hold the previous
            // row's time.
            if(eva.getCreateDate()!=null) {
                holder.time.setText("" + sdf.format(eva.getCreateDate()));
            }else{
                holder.time.setText("");
            }
            return convertView;
        }
    }

    class ViewHolder {
        TextView name;
        TextView msg;
        TextView time;
        TextView money;
        ImageView image;
    }
}
