/*
 * Shows the login user's withdrawal records in a pull-to-refresh list, filled page by page from
 * /api/cashRecord. Pulling down reloads page 1; pulling up requests the next page until the
 * current page equals the server's totalPage. Each successful response takes page and totalPage
 * from the server, then either replaces the shared list (page 1) or appends to it. The inner
 * adapter reads that list field directly, so every change shows after notifyDataSetChanged. Each
 * row shows the payment-channel icon, account, amount, state, rejection remark and modification
 * time.
 */
package com.telrizo.smt;

import android.content.Context;
import android.graphics.Color;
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
import com.telrizo.smt.entity.Cash;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.JsonHandler;
import com.telrizo.smt.utils.ToastUtil;
import com.telrizo.smt.view.TitleBarView;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CashRecordActivity extends BaseActivity {
    CustomAdapter adapter;
    TitleBarView titleBar;
    PullToRefreshListView listView;
    TextView empty;

    /**
     * page is the last page loaded or being loaded, and pageSize is the number of rows asked for
     * per request. totalPage stays 0 until the first successful response.
     */
    int num =10 ,pageSize = 15,page = 1,totalPage = 0;
    int type = 1;
    /**
     * Shared by loadData and the adapter. It may be replaced by a new list object, so the adapter
     * must read this field rather than keep its own reference.
     */
    List<Cash> list = new ArrayList<Cash>();

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_record);

        titleBar = (TitleBarView) findViewById(R.id.titlebar);
        titleBar.setRightBtnVisable(false);
        titleBar.setTitle("提现记录");
        titleBar.setTitleBarListener(new TitleBarView.BtnClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });

        type  = getIntent().getIntExtra("type",1);

        adapter = new CustomAdapter(this);
        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        empty = (TextView) findViewById(R.id.empty);
        // The list shows this view whenever the adapter reports zero rows; loadData sets its text.
        listView.setEmptyView(empty);
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                page = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // At the last page no request is sent, and the refresh indicator is closed through
                // a 200 ms postDelayed rather than straight away.
                if (page == totalPage) {
                    ToastUtil.Toasts(CashRecordActivity.this, "已经没有数据了！");
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 200);
                } else {
                    // page is advanced before the request and then replaced by the server's
                    // pageNo, or stepped back when the request fails.
                    page++;
                    loadData();
                }
            }
        });
        // The first load uses page 1, the field's starting value.
        loadData();

    }

    /**
     * Posts the current page, the page size and the login user's id. onSuccess applies the result
     * only when success is true; otherwise it shows a toast and resets page.
     */
    private void loadData() {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("pageSize", pageSize);
        params.put("userId", MyApplication.getLoginUser().getId());
        HttpConfig.post(this, "/api/cashRecord", params, new JsonHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                if(MyApplication.debug){
                    System.out.println(res);
                }
                if (res.getBoolean("success")) {
                    totalPage = res.getInteger("totalPage");
                    // The server's pageNo overrides the local counter, so the next pull-up counts
                    // on from the page that was actually returned.
                    page = res.getInteger("pageNo");
                    List<Cash> li = JSON.parseArray(res.getJSONArray("rows").toString(), Cash.class);
                    // Page 1 swaps in the new rows, so a pull-down drops the old ones. Later pages
                    // append: after pages 1 and 2 of 15 rows each, the list holds 30.
                    if (page == 1)
                        list = li;
                    else list.addAll(li);
                    // The empty view's text is cleared whenever rows exist, so "暂无数据" appears only
                    // after a load that ends with no rows.
                    if (list.size() > 0) {
                        empty.setText("");
                    } else {
                        empty.setText("暂无数据");
                    }
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                }else{
                    ToastUtil.Toasts(CashRecordActivity.this,"数据请求失败！");
                    // The rows shown stay, so page goes back to the last page they hold.
                    page = Math.max(1, (list.size() + pageSize - 1) / pageSize);
                    listView.onRefreshComplete();
                }
            }
        });
    }
    /**
     * Adapter over the activity's list field. Each row is a Cash record, and its item id is the
     * record's id.
     */
    class CustomAdapter extends BaseAdapter{
        Context context;
        private LayoutInflater mInflater;
        /**
         * The adapter's own formatter, which includes the time of day, used for each row's
         * modification date.
         */
        private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        public CustomAdapter(Context context) {
            this.context = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Cash getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return list.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CashViewHolder holder;
            // Holder pattern: a new row view is inflated and its children are stored in a
            // CashViewHolder tag, while a recycled view reuses its tag. Every field below must
            // therefore be set again on each bind.
            if (convertView == null) {

                holder = new CashViewHolder();
                convertView = mInflater.inflate(R.layout.activity_cash_record_item, null);

                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.state = (TextView) convertView.findViewById(R.id.state);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.score = (TextView) convertView.findViewById(R.id.score);
                holder.remark = (TextView) convertView.findViewById(R.id.remark);
                holder.account = (TextView) convertView.findViewById(R.id.account);
                convertView.setTag(holder);
            } else {
                holder = (CashViewHolder) convertView.getTag();
            }

            Cash item = getItem(position);

            // A channel-icon request into the same ImageView follows this avatar request. Glide
            // replaces the earlier request for that view, so the row ends up showing the icon.
            Glide.with(CashRecordActivity.this)
                    .load(HttpConfig.BASE_URL + MyApplication.getLoginUser().getAvatar())
                    .placeholder(R.drawable.ic_empty)
                    .error(R.drawable.ic_error)
                    .centerCrop()
                    .crossFade()
                    .into(holder.avatar);
            holder.name.setText(item.getAccountName());
            holder.account.setText(item.getAccount());
            // The amount is shown as stored, after a space and the yuan sign.
            holder.score.setText( " ￥" + item.getMoney() );
            // Type 1 loads the zhi drawable, and every other type loads the weixin2 drawable.
            if(item.getType()==1){
                Glide.with(CashRecordActivity.this)
                        .load(R.drawable.zhi)
                        .asBitmap()
                        .into(holder.avatar);
            }else{
                Glide.with(CashRecordActivity.this)
                        .load(R.drawable.weixin2)
                        .asBitmap()
                        .into(holder.avatar);
            }

            // State codes: 0 is submitted, in black; 1 is transferred, in the app's blue; 2 is
            // rejected, in red.
            if(item.getState()==0){
                holder.state.setText("已提交");
                holder.state.setTextColor(Color.BLACK);
            }else if(1==item.getState()){
                holder.state.setText("已转账");
                holder.state.setTextColor(getResources().getColor(R.color.app_blue));
            }else if(2==item.getState()){
                holder.state.setText("已驳回");
                holder.state.setTextColor(Color.RED);
            }
            // Rows are recycled, so the remark is set on every bind: the reason of a rejection, else empty.
            holder.remark.setText(item.getState()==2 ? item.getRemark() : "");
            // The modification date is shown with the adapter's date-time pattern.
            holder.date.setText(sdf.format(item.getModifyDate()));
            return convertView;
        }
    }
    /**
     * Per-row cache of the child views, stored as the row's tag so findViewById runs only when a
     * row is first inflated.
     */
    class CashViewHolder {
        TextView name;
        ImageView avatar;
        TextView state;
        TextView remark;
        TextView account;
        TextView score;
        TextView date;
    }
}
