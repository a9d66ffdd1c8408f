/*
 * Shows system notices as a paged list with pull-to-refresh. Each row can be swiped open to reveal
 * delete and read buttons. The fields page, totalPage and list are shared by loadData, the refresh
 * listeners and NoticeAdapter, which reads list through the outer class on every call. The title
 * bar's right button marks every notice read on the server. Tapping a row, or its read or delete
 * button, changes the local list at once without waiting for the server's reply, and tapping a row
 * also opens the notice in WebActivity.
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
import com.telrizo.smt.core.MyApplication;
import com.telrizo.smt.entity.Notice;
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

public class NoticeActivity extends BaseActivity {

    PullToRefreshListView listView;

    TitleBarView titleBar;
    NoticeAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_message);
        titleBar = (TitleBarView) this.findViewById(R.id.titlebar);
        titleBar.setTitle("系统公告");
        // The left label is set to empty text and the right one to the mark-all-read label.
        titleBar.setBtnText("", "全部已读");
        titleBar.setTitleBarListener(new TitleBarView.BtnClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
                HttpConfig.post(NoticeActivity.this, "/api/readNoticeAll", new RequestParams(), new JsonHandler(){
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                        // Only a successful reply flips the local notices to readState 1, which
                        // hides their unread dots. The list is not reloaded from the server.
                        if (res.getBoolean("success")){
                            if(list!=null&&list.size()>0){
                                for(Notice m : list){
                                    m.setReadState(1);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });

            }
        });

        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        adapter = new NoticeAdapter(NoticeActivity.this);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Setting page back to 1 makes loadData replace list instead of appending to it.
                page = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Example: with totalPage 3 and page 3, no request is made, and the refresh
                // indicator is ended 200 ms later through postDelayed. Before the first reply,
                // totalPage is still 0, so pulling up at that point also takes this branch.
                if (page >= totalPage) {
                    ToastUtil.Toasts(NoticeActivity.this, "已经没有数据了！");
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 200);
                } else {
                    // page is advanced before the request; loadData then replaces it with the
                    // server's pageNo, or steps it back when the request fails.
                    page++;
                    loadData();
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Any scroll, even one of zero distance, closes every row that is swiped open.
                adapter.close();
            }
        });
        // Row taps are handled by each row's DragView foreground click, so this listener does
        // nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            }
        });

        loadData();
    }

    /**
     * pageSize is sent with each request. totalPage and page are then overwritten from the server
     * reply.
     */
    int pageSize = 10;
    int page = 1;
    int totalPage = 0;
    /**
     * On page 1 this reference is replaced with a new list, which is why the adapter never keeps
     * its own copy.
     */
    List<Notice> list = new ArrayList<>();

    private void loadData() {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("pageSize", pageSize);
        HttpConfig.post(this, "/api/notice", params, new JsonHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                if (MyApplication.debug) System.out.println(res);
                if (res.getBoolean("success")) {
                    // The server's pageNo, not the value that was sent, decides below whether the
                    // rows replace the list or are appended to it.
                    totalPage = res.getInteger("totalPage");
                    page = res.getInteger("pageNo");
                    List<Notice> li = JSON.parseArray(res.getJSONArray("rows").toString(), Notice.class);
                    if (page == 1)
                        list = li;
                    else
                        list.addAll(li);
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                } else {
                    ToastUtil.Toasts(NoticeActivity.this, "数据请求失败！");
                    // The rows shown stay, so page goes back to the last page they hold.
                    page = Math.max(1, (list.size() + pageSize - 1) / pageSize);
                    listView.onRefreshComplete();
                }
            }
        });
    }

    /**
     * Builds the rows from the outer list. views records the DragViews currently swiped open, so
     * that close() can shut them all.
     */
    class NoticeAdapter extends BaseAdapter {
        Context context;
        /**
         * Rows are added from onOpened, removed from onClosed and all dropped by close().
         */
        List<DragView> views = new ArrayList<>();
        /**
         * Times are shown to the minute, for example 2020-01-05 14:30.
         */
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        private LayoutInflater mInflater;

        public NoticeAdapter(Context context) {
            this.context = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Notice getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return list.get(position).getId();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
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
            // A new listener is attached every time the row is bound, so a recycled view always
            // refers to its current position instead of the row it showed before.
            holder.dragView.setOnDragStateListener(new DragView.DragStateListener() {

                // Closes all open rows and reports how many were open
                @Override
                public int getOpen() {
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
                    // position is the final parameter of the getView call that attached this
                    // listener.
                    Notice msg = adapter.getItem(position);
                    RequestParams params = new RequestParams();
                    // The reply is not examined. The notice is marked read locally whether the
                    // request succeeds or fails.
                    params.put("id", msg.getId() + "");
                    HttpConfig.post(NoticeActivity.this, "/api/readNotice", params, new JsonHandler());

                    Intent intent = new Intent(NoticeActivity.this, WebActivity.class);
                    intent.putExtra("title", "系统公告");
                    // The page URL uses getNoticeId, while the read and delete requests send
                    // getId.
                    intent.putExtra("url", HttpConfig.BASE_URL + "/notice/" + msg.getNoticeId());
                    msg.setReadState(1);

                    // The list is refreshed before the new screen starts, so the row has no unread
                    // dot when the user comes back.
                    notifyDataSetChanged();

                    startActivity(intent);
                }

                @Override
                public void onBackgroundViewClick(DragView dragView, View v) {

                }
            });
            // msg is captured here for the delete button. The read button looks its notice up
            // again by position.
            final Notice msg = getItem(position);
            // Only a readState of exactly 0 shows the dot; null and every other value hide it.
            if (msg.getReadState() != null && msg.getReadState() == 0)
                holder.noread.setVisibility(View.VISIBLE);
            else
                holder.noread.setVisibility(View.GONE);
            holder.dragView.close();
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ToastUtil.Toasts(NoticeActivity.this, "删除");
                    RequestParams params = new RequestParams();
                    // close() runs first, so open rows are shut and the tracking list is empty
                    // before this row disappears. The delete reply is ignored, and remove(Object)
                    // drops the first element equal to msg.
                    params.put("id", msg.getId());
                    HttpConfig.post(NoticeActivity.this, "/api/delNotice", params, new JsonHandler());
                    adapter.close();
                    list.remove(msg);
                    adapter.notifyDataSetChanged();
                }
            });
            holder.read.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ToastUtil.Toasts(NoticeActivity.this, "已读");
                    Notice msg = adapter.getItem(position);
                    RequestParams params = new RequestParams();
                    params.put("id", msg.getId());
                    HttpConfig.post(NoticeActivity.this, "/api/readNotice", params, new JsonHandler());
                    adapter.close();
                    msg.setReadState(1);
                    adapter.notifyDataSetChanged();
                }
            });
            // Every field is set on each bind, even to empty text, so a recycled view never keeps
            // the title or time of an earlier row.
            if (!TextUtils.isEmpty(getItem(position).getTitle()))
                holder.message.setText(getItem(position).getTitle());
            else
                holder.message.setText("");

            if (getItem(position).getTimestamp() != null)
                holder.time.setText(sdf.format(getItem(position).getTimestamp()));
            else
                holder.time.setText("");
            return convertView;
        }

        /**
         * Rows that are still open are closed with an animation. The tracking list is then
         * cleared, even of entries that were already closed.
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
     * Created once per inflated row and stored as its tag, so later binds skip the findViewById
     * lookups.
     */
    class ViewHolder {
        TextView message;
        TextView time;
        ImageView noread;
        DragView dragView;
        Button delete;
        Button read;
    }
}
