/*
 * Lists the shops the logged-in user has referred, loading them page by page from
 * /api/recommendShop into a pull-to-refresh list, with each row labelled by its shop type name.
 * onCreate fills map with root shop type ids and names, and getView reads it when drawing rows.
 * The fields page, totalPage and list are shared by the refresh listener, loadData and the
 * adapter. onResume starts again at page 1 each time the screen comes back. Tapping a row opens a
 * chat with the shop's user unless that user is the logged-in one.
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
import com.telrizo.smt.entity.Shop;
import com.telrizo.smt.entity.ShopType;
import com.telrizo.smt.entity.User;
import com.telrizo.smt.utils.DbUtil;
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
import java.util.HashMap;
import java.util.List;

public class RecShopActivity extends BaseActivity {
    TitleBarView titleBar;
    PullToRefreshListView listView;
    ShopAdapter adapter;
    TextView empty;
    int num = 10;
    int pageSize = 15;
    int page = 1;
    int totalPage = 0;
    List<Shop> list = new ArrayList<>();
    /**
     * Maps a root shop type id to its name, filled once in onCreate. A type id missing from the
     * map gives null, which string concatenation prints as "null".
     */
    private HashMap<Long, String> map = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        titleBar = (TitleBarView) this.findViewById(R.id.titlebar);
        titleBar.setRightBtnVisable(false);
        titleBar.setTitle("介绍的商家");
        titleBar.setTitleBarListener(new TitleBarView.BtnClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });
        listView = (PullToRefreshListView) this.findViewById(R.id.pull_refresh_list);
        adapter = new ShopAdapter(this);
        listView.setAdapter(adapter);
        empty = (TextView) this.findViewById(R.id.empty);
        listView.setEmptyView(empty);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Paging stops when page equals totalPage. While totalPage is still 0 from the
                // field default, this test cannot match.
                if (page == totalPage) {
                    ToastUtil.Toasts(RecShopActivity.this, "已经没有数据了！");
                    // No request runs on this path, so the refresh indicator is closed here after
                    // 200 ms.
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 200);
                } else {
                    // The request for the next page goes out with the raised value. A refused
                    // response sets page back from the rows held.
                    page += 1;
                    loadData();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(RecShopActivity.this, ChatActivity.class);
                // The chat partner is the User attached to the tapped Shop, not the shop itself.
                User user = ((Shop) parent.getAdapter().getItem(position)).getUser();
                UserUtils.getChatUser(user, null);
                // The chat opens only when a user is logged in and the shop's username differs
                // from that user's. Otherwise the cannot-chat-with-yourself toast appears.
                if (MyApplication.getLoginUser() != null && !MyApplication.getLoginUser().getUsername().equals(user.getUsername())) {
                    if (user != null && user.getUsername() != null) {
                        intent.putExtra("userId", user.getUsername());
                        startActivity(intent);
                    }
                } else {
                    ToastUtil.Toasts(RecShopActivity.this, "不能和自己聊天！");
                }
            }
        });
        // Shop types are loaded through DbUtil, and then the root types are read back. Each one's
        // id and name go into map. If getRootShopType returns null, map stays empty.
        DbUtil.loadShopTypes(this, null);
        List<ShopType> list = DbUtil.getRootShopType();
        if (list != null) {
            for (ShopType s : list) {
                map.put(s.getId(), s.getName());
            }
        }
    }

    /**
     * Data loads on every resume, including the first one after onCreate, starting again at page
     * 1.
     */
    @Override
    protected void onResume() {
        super.onResume();
        page = 1;
        loadData();
    }

    private void loadData() {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("pageSize", pageSize);
        // Only onSuccess is overridden, so this is where the response is handled and the refresh
        // indicator is closed.
        HttpConfig.post(this, "/api/recommendShop", params, new JsonHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                // The raw response is printed to standard output only when MyApplication.debug is
                // set.
                if (MyApplication.debug) {
                    System.out.println(res);
                }
                if (res.getBoolean("success")) {
                    totalPage = res.getInteger("totalPage");
                    page = res.getInteger("pageNo");
                    List<Shop> li = JSON.parseArray(res.getJSONArray("rows").toString(), Shop.class);
                    // Page 1 swaps in a new list object, replacing the old rows, and later pages
                    // are added to the end. The adapter reads the field on every call, so it sees
                    // the new object.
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
                    ToastUtil.Toasts(RecShopActivity.this, "数据请求失败！");
                }
            }
        });
    }

    class ShopAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        Context context;
        /**
         * Registration dates are shown to the day only.
         */
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        public ShopAdapter(Context context) {
            this.context = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Shop getItem(int position) {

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
            // cached in a ViewHolder through setTag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.activity_shop_item, null);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.balance = (TextView) convertView.findViewById(R.id.balance);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Shop shop = getItem(position);
            // The image is the avatar of the shop's user, joined onto BASE_URL.
            Glide.with(RecShopActivity.this)
                    .load(HttpConfig.BASE_URL + shop.getUser().getAvatar())
                    .placeholder(R.drawable.ic_empty)
                    .error(R.drawable.ic_error)
                    .centerCrop()
                    .crossFade()
                    .into(holder.image);
            // The label prefix is the type name taken from map by the shop's type id.
            String type = map.get(shop.getType());
            // The int value of the user's ad fee is divided by 100.0. For example, 2550 gives a
            // balance of 25.5.
            String balance = "余额:" + shop.getUser().getAdFee().intValue() / 100.0;
            // The label is the type name, a colon, and then the shop name if it is non-empty,
            // otherwise the user's nickname, otherwise the username passed through
            // MobileUtil.getMobile.
            if (!TextUtils.isEmpty(shop.getName())) {
                holder.name.setText(type + ":" + shop.getName());
            } else {
                if (!TextUtils.isEmpty(shop.getUser().getNickName())) {
                    holder.name.setText(type + ":" + shop.getUser().getNickName());
                } else if (!TextUtils.isEmpty(shop.getName())) {
                    holder.name.setText(type + ":" + shop.getName());
                } else {
                    holder.name.setText(type + ":" + MobileUtil.getMobile(shop.getUser().getUsername()));
                }
            }
            // A null registration date leaves only the label.
            if (shop.getUser().getCreateDate() != null) {
                holder.time.setText("注册日期：" + sdf.format(shop.getUser().getCreateDate()));
            } else {
                holder.time.setText("注册日期：");
            }
            holder.balance.setText(balance);
            return convertView;
        }


    }

    /**
     * Holds one row's child views so a recycled row can be filled without looking them up again.
     */
    class ViewHolder {
        ImageView image;
        TextView name;
        TextView time;
        TextView balance;
    }

}
