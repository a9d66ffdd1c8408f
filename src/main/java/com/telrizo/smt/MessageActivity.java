/*
 * Shows the user's messages in a pull-to-refresh list loaded page by page from "/api/message".
 * Each row can be swiped open to delete the message or mark it read, or tapped to open it in
 * MessageActivityDetail. loadData sends the fields page and pageSize. It then either replaces the
 * shared list (server page 1) or appends to it, and asks the inner MessageAdapter to redraw; the
 * adapter reads that same list for its count and rows. Pull-down resets page to 1, and pull-up
 * advances it until totalPage is reached. Opened swipe rows are tracked in the adapter and closed
 * on scroll and before a row's delete or read.
 */
package com.telrizo.smt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrizo.smt.core.BaseActivity;
import com.telrizo.smt.entity.Message;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.JsonHandler;
import com.telrizo.smt.utils.ToastUtil;
import com.telrizo.smt.view.DragView;
import com.telrizo.smt.view.TitleBarView;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity {

    PullToRefreshListView listView;
    TitleBarView titleBar;
    MessageAdapter adapter;
    /**
     * Rows requested per page; it is also used to rebuild page after a failed load.
     */
    int pageSize = 10;
    /**
     * The 1-based page last requested; loadData overwrites it with the server's pageNo on success.
     */
    int page = 1;
    /**
     * Page count from the last successful load. It stays 0 until then, so a pull-up before any
     * load ends at once with the no-more-data toast, since page 1 >= 0.
     */
    int totalPage = 0;
    /**
     * Shared by loadData and the adapter. It is replaced wholesale on page 1, so the adapter reads
     * this field on every call rather than keeping its own copy.
     */
    List<Message> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        titleBar = (TitleBarView) findViewById(R.id.titlebar);
        titleBar.setTitle("我的消息");
        titleBar.setBtnText("", "全部已读");
        titleBar.setTitleBarListener(new TitleBarView.BtnClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
                // Local rows are set to read only after the server reports success, so a failed
                // call leaves the unread dots in place.
                HttpConfig.post(MessageActivity.this, "/api/readMessageAll", new RequestParams(), new JsonHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                        if(res.getBoolean("success") && list!=null && list.size()>0){
                            for (Message m : list){
                                m.setReadState(1);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        adapter = new MessageAdapter(MessageActivity.this);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Restarting at page 1 makes loadData replace the list rather than append to it.
                page = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Once the last known page is shown, no request is made, but onRefreshComplete
                // must still be called to end the pull; here it is posted 200 ms later.
                if (page >= totalPage) {
                    ToastUtil.Toasts(MessageActivity.this, "已经没有数据了！");
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 200);
                } else {
                    // page is bumped before the call; if the load fails, loadData rolls it back
                    // from the row count.
                    page++;
                    loadData();
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Any scroll closes every opened swipe row, so no row stays open while the list
                // moves.
                adapter.close();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            }
        });
        loadData();
    }

    /**
     * Requests the current page. The response's pageNo, not the requested value, decides replace
     * (1) or append, and totalPage bounds later pull-ups. Both branches end the pull-to-refresh
     * state.
     */
    private void loadData() {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("pageSize", pageSize);
        HttpConfig.post(this, "/api/message", params, new JsonHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                if (res.getBoolean("success")) {
                    totalPage = res.getInteger("totalPage");
                    page = res.getInteger("pageNo");
                    List<Message> li = JSON.parseArray(res.getJSONArray("rows").toString(), Message.class);
                    if (page == 1) {
                        // On page 1 the parsed rows become the new shared list, dropping rows from
                        // earlier pages.
                        list = li;
                    } else {
                        list.addAll(li);
                    }
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                } else {
                    ToastUtil.Toasts(MessageActivity.this, "数据请求失败！");
                    // The rows shown stay, so page goes back to the last page they hold.
                    page = Math.max(1, (list.size() + pageSize - 1) / pageSize);
                    listView.onRefreshComplete();
                }
            }
        });
    }

    /**
     * Binds the shared list to swipe rows. views holds the DragViews reported open through
     * onOpened and onClosed, so close() can shut them all.
     */
    class MessageAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        List<DragView> views = new ArrayList<>();
        Context context;
        /**
         * Row times are shown to the minute; the detail screen shows only the date.
         */
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        public MessageAdapter(Context context) {
            this.context = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Message getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are the message ids.
            return list.get(position).getId();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A newly inflated row stores its child views in a ViewHolder tag, so recycled rows
            // skip the findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.activity_message_item, null);
                holder.message = (TextView) convertView.findViewById(R.id.message);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.noread = (ImageView) convertView.findViewById(R.id.noread);
                holder.dragView = (DragView) convertView.findViewById(R.id.drag_view);
                holder.delete = (Button) convertView.findViewById(R.id.delete);
                holder.read = (Button) convertView.findViewById(R.id.read);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The listener is set again on every bind, so a recycled row's callbacks use the
            // position it now shows.
            holder.dragView.setOnDragStateListener(new DragView.DragStateListener() {
                @Override
                public int getOpen() {
                    // Reports how many rows were open and closes them all; the count is taken
                    // before close() empties views.
                    int num = views.size();
                    close();
                    return num;
                }

                @Override
                public void onOpened(DragView dragView) {
                    views.add(dragView);
                }

                @Override
                public void onClosed(DragView dragView) {
                    views.remove(dragView);
                }

                @Override
                public void onForegroundViewClick(DragView dragView, View v) {
                    // Opening a message marks it read locally and passes it as the "msg" extra;
                    // the detail screen sends the read request to the server.
                    Message msg = adapter.getItem(position);
                    Intent intent = new Intent(MessageActivity.this, MessageActivityDetail.class);
                    intent.putExtra("msg", msg);
                    msg.setReadState(1);
                    adapter.notifyDataSetChanged();
                    startActivity(intent);
                }

                @Override
                public void onBackgroundViewClick(DragView dragView, View v) {

                }
            });
            final Message msg = getItem(position);
            // A null read state counts as read; only 0 shows the unread dot.
            if (msg.getReadState() != null && msg.getReadState() == 0) {
                holder.noread.setVisibility(View.VISIBLE);
            } else {
                holder.noread.setVisibility(View.GONE);
            }
            // Recycled rows are reset to closed so an open state does not carry over to another
            // message.
            holder.dragView.close();
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ToastUtil.Toasts(MessageActivity.this, "删除");
                    RequestParams params = new RequestParams();
                    params.put("id", msg.getId());
                    // The delete post is sent without a handler for its result, and the row is
                    // removed from the list right after it is sent.
                    HttpConfig.post(MessageActivity.this, "/api/delMessage", params, new JsonHandler());
                    adapter.close();
                    // Removal uses the Message object captured at bind time rather than a
                    // position.
                    list.remove(msg);
                    adapter.notifyDataSetChanged();
                }
            });
            holder.read.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ToastUtil.Toasts(MessageActivity.this, "已读");
                    // The item is looked up by position at click time, and its read state is set
                    // locally without waiting for the server's reply.
                    Message msg = adapter.getItem(position);
                    RequestParams params = new RequestParams();
                    params.put("id", msg.getId());
                    HttpConfig.post(MessageActivity.this, "/api/readMessage", params, new JsonHandler());
                    adapter.close();
                    msg.setReadState(1);
                    adapter.notifyDataSetChanged();
                }
            });
            // Null or empty content is shown as blank, so a recycled row never keeps another
            // message's text; the time below follows the same rule.
            if (!TextUtils.isEmpty(getItem(position).getContent()))
                holder.message.setText(getItem(position).getContent());
            else
                holder.message.setText("");
            if (getItem(position).getTimestamp() != null) {
                holder.time.setText(sdf.format(getItem(position).getTimestamp()));
            } else {
                holder.time.setText("");
            }
            return convertView;
        }

        /**
         * Animates shut only the views still open, then empties views in every case.
         */
        public void close() {
            for (int i = 0; i < views.size(); i++) {
                if (views.get(i).isOpen())
                    views.get(i).closeAnim();
            }
            views.clear();
        }
    }

    /**
     * Child views of one row, cached as that row's tag.
     */
    class ViewHolder {
        ImageView noread;
        TextView message;
        TextView time;
        DragView dragView;
        Button delete;
        Button read;
    }
}
