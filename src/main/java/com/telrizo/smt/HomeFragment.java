/*
 * Builds the home screen: a grid of at most ten root shop categories, an auto-cycling ad banner,
 * and two lists of "new" and "hot" shop videos. onCreateView wires the views, shows cached ads and
 * then asks the server for fresh ones, and may open either a cash-out prompt or a guide-video
 * dialog, depending on the logged-in user's points and flags kept in shared preferences. onResume
 * builds a location client if none exists and starts a one-shot fix. The fix callback fills both
 * video lists from cached JSON first and then replaces them from the server. onPause destroys and
 * nulls the client and cancels requests tagged HomeTag, so each later resume gets a fresh client
 * and a fresh fix.
 */
package com.telrizo.smt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.telrizo.smt.core.MyApplication;
import com.telrizo.smt.dialog.AlertDialog;
import com.telrizo.smt.dialog.GuideDialog;
import com.telrizo.smt.entity.Activity;
import com.telrizo.smt.entity.Shop;
import com.telrizo.smt.entity.ShopType;
import com.telrizo.smt.entity.User;
import com.telrizo.smt.utils.DbUtil;
import com.telrizo.smt.utils.DisplayUtils;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.JsonHandler;
import com.telrizo.smt.utils.LifeUtils;
import com.telrizo.smt.utils.SpUtils;
import com.telrizo.smt.utils.ToastUtil;
import com.telrizo.smt.utils.UserUtils;
import com.telrizo.smt.view.ImageCycleView;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements AMapLocationListener {
    /**
     * Cancel tag for requests that should stop when the page pauses. In this class only the
     * chat-owner lookup sets it, and onPause cancels by it.
     */
    private static final String HomeTag = "homeTag";

    Handler handler = new Handler();
    Drawable[] drawable;
    GridView gridView;
    EditText search;
    TextView location;
    ImageCycleView ad_view;
    PopupWindow popupWindow;
    HotVideoAdapter newVideoAdapter;
    HotVideoAdapter hotVideoAdapter;
    SearchAdapter searchAdapter;
    LinearLayout home_new_layout;
    LinearLayout home_hot_layout;
    ListView home_new;
    ListView home_hot;
    private View.OnClickListener searchClickListener;

    /**
     * Ads behind the banner. Banner click positions index into this list, so it must stay in the
     * same order as the image URLs given to ad_view.
     */
    List<Activity> adList;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        gridView = (GridView) rootView.findViewById(R.id.gridView);
        // The adapter starts with no items; its categories arrive later through the DbUtil
        // callback in its constructor.
        gridView.setAdapter(new HomeAdapter(getActivity()));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShopType menu = ((HomeAdapter) parent.getAdapter()).getItem(position);
                // The category name picks the action. "公益" only shows a toast. "全部" and "更多" open
                // the full category list. Any other name opens the map with the ShopType as the
                // "menu" extra, which requires ShopType to be Parcelable or Serializable for
                // putExtra to accept it.
                if ("公益".equals(menu.getName())) {
                    ToastUtil.Toasts(getActivity(), "公益广告正在开发中，敬请期待！");
                } else if ("全部".equals(menu.getName()) || "更多".equals(menu.getName())) {
                    startActivity(new Intent(getActivity(), AllTypeActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), MapActivity.class).putExtra("menu", menu));
                }
            }
        });
        search = (EditText) rootView.findViewById(R.id.search);
        ad_view = (ImageCycleView) rootView.findViewById(R.id.ad_view);
        // The search box takes no typing here. A click opens the map with the "search" extra set
        // to true.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), MapActivity.class).putExtra("search", true));
            }
        });
        location = (TextView) rootView.findViewById(R.id.location);
        // The stored ads are read before loadAd runs, so adList is non-null when the async reply
        // clears and refills it.
        adList = DbUtil.getAllActivity();
        loadAd();
        // Set once the cash-out prompt is shown, so at most one of the two dialogs, cash-out or
        // guide, opens per view creation.
        boolean display = false;
        User user = MyApplication.getLoginUser();
        // The cash-out prompt needs more than 200 points and an unset "signCash" flag: 201 points
        // shows it, 200 does not. The flag is set only when OK is pressed, so closing the dialog
        // another way lets it appear again the next time the view is created.
        if (user.getPoint() > 200 && !SpUtils.getBoolean(getActivity(), "signCash", false)) {
            display = true;
            AlertDialog.newInstance("提示", "您的余额已可以提现，点击进行提现！").setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SpUtils.setBoolean(getActivity(), "signCash", true);
                    startActivity(new Intent(getActivity(), CashDetailActivity.class));
                }
            }).show(getFragmentManager(), "");
        }
        if (!display) {
            // final because the click listeners below capture it. The "type" value is put in
            // before the dialog shows, so the later post carries it.
            final RequestParams params = new RequestParams();
            // Users with zero points are offered a guide video until "signGuide" is set. User type
            // 3 gets "shopGuideVideo" and every other type gets "memberGuideVideo".
            if (user.getPoint() == 0) {
                if (!SpUtils.getBoolean(getActivity(), "signGuide", false)) {
                    if (user.getUserType() == 3) {
                        params.put("type", "shopGuideVideo");
                    } else {
                        params.put("type", "memberGuideVideo");
                    }
                    GuideDialog.newInstance().setOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HttpConfig.post(getActivity(), "/api/guideVideo", params, new JsonHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                                    // The flag is stored only on a successful reply, so a failed
                                    // or abandoned request offers the guide again next time. The
                                    // reply's "msg" is the video URL handed to VideoActivity2. The
                                    // isAlive check stops a late reply from starting an activity
                                    // from a dead fragment.
                                    if (res.getBoolean("success") && LifeUtils.isAlive(HomeFragment.this)) {
                                        SpUtils.setBoolean(getActivity(), "signGuide", true);
                                        startActivity(new Intent(getActivity(), VideoActivity2.class)
                                                .putExtra("url", res.getString("msg")));
                                    }
                                }
                            });
                        }
                    }).show(getFragmentManager(), "");
                }
            } else {
                // Users with points are offered the "fwsGuideVideo" guide, gated by the stored
                // "fwsGuide" flag and the level test.
                if (!SpUtils.getBoolean(getActivity(), "fwsGuide", false)
                        && (7 != user.getLeve() || 8 != user.getLeve())) {
                    params.put("type", "fwsGuideVideo");
                    GuideDialog.newInstance().setOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HttpConfig.post(getActivity(), "/api/guideVideo", params, new JsonHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                                    // On success "fwsGuide" is stored, so this guide is not
                                    // offered again, and the returned "msg" URL is played.
                                    if (res.getBoolean("success") && LifeUtils.isAlive(HomeFragment.this)) {
                                        SpUtils.setBoolean(getActivity(), "fwsGuide", true);
                                        startActivity(new Intent(getActivity(), VideoActivity2.class)
                                                .putExtra("url", res.getString("msg")));
                                    }
                                }
                            });
                        }
                    }).show(getFragmentManager(), "");
                }

            }
        }
        // Each list gets its own HotVideoAdapter, and both start empty. They are filled only in
        // onLocationChanged, after a successful fix.
        home_new = (ListView) rootView.findViewById(R.id.home_new);
        home_hot = (ListView) rootView.findViewById(R.id.home_hot);
        newVideoAdapter = new HotVideoAdapter(getActivity());
        hotVideoAdapter = new HotVideoAdapter(getActivity());
        home_new.setAdapter(newVideoAdapter);
        home_hot.setAdapter(hotVideoAdapter);
        home_new_layout = (LinearLayout) rootView.findViewById(R.id.home_new_layout);
        home_hot_layout = (LinearLayout) rootView.findViewById(R.id.home_hot_layout);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Banner cycling stops while the page is hidden and restarts in onResume.
        ad_view.pauseImageCycle();
        if (null != mLocationClient) {
            //停止定位
            mLocationClient.stopLocation();
        }
        // The client is destroyed and nulled so that onResume builds a new one through
        // initLocation before calling startLocation.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            //销毁定位客户端。
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        // Only requests created with HomeTag are cancelled. The other posts in this class carry no
        // tag and can still deliver after a pause.
        HttpConfig.cancelReqTag(HomeTag);

    }

    @Override
    public void onResume() {
        super.onResume();
        ad_view.startImageCycle();
        // initLocation must run before startLocation, because onPause always leaves the field
        // null.
        if (mLocationClient == null) {
            initLocation();
        }
        //启动定位
        mLocationClient.startLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops cycling on destroy too, for the case where the fragment is destroyed without a
        // matching onPause having stopped it.
        ad_view.pauseImageCycle();
    }

    /**
     * Posts to /api/indexAd. On success adList is cleared. If the returned list has items, they
     * are saved through DbUtil, copied into adList, and turned into full image URLs (BASE_URL plus
     * each image path) in the same order. That shared order lets banner position i map to adList
     * index i.
     */
    private void loadAd() {
        HttpConfig.post(getActivity(), "/api/indexAd", new RequestParams(), new JsonHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                if (res.getBoolean("success")) {
                    List<Activity> list = JSON.parseArray(res.getString("list"), Activity.class);
                    adList.clear();
                    if (list != null && list.size() > 0) {
                        DbUtil.saveActivity(list);
                        adList.addAll(list);
                        ArrayList<String> ad = new ArrayList<>();
                        for (Activity item : list) {
                            ad.add(HttpConfig.BASE_URL + item.getImage());
                        }
                        ad_view.setImageResources(ad, mAdCycleViewListener);
                    }
                }
            }
        });
    }

    /**
     * Builds a popup window whose content is a list backed by a new SearchAdapter. The window ends
     * up with a transparent ColorDrawable as its background, because the second
     * setBackgroundDrawable call replaces the first.
     */
    private void initSearchWin() {
        LayoutInflater mInflater = (LayoutInflater)
                getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupWindow = new PopupWindow();
        View view = mInflater.inflate(R.layout.fragment_home_popup_search, null);
        popupWindow.setContentView(view);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        searchAdapter = new SearchAdapter(getActivity());
        listView.setAdapter(searchAdapter);
    }

    /**
     * Reads through the grid's adapter. Valid positions run from 0 to getCount minus one, which is
     * never above 9.
     */
    public ShopType getItem(int position) {
        return (ShopType) gridView.getAdapter().getItem(position);
    }

    public void setSearchClickListener(View.OnClickListener searchClickListener) {
        this.searchClickListener = searchClickListener;
    }

    //声明AMapLocationClient类对象
    AMapLocationClient mLocationClient;
    //声明AMapLocationClientOption对象
    AMapLocationClientOption mLocationOption;
    /**
     * Last successful fix. It stays null until onLocationChanged succeeds and is passed as the
     * "location" extra to VideoActivity, so that extra can be null when a video opens before any
     * fix.
     */
    LatLng curLocation;

    /**
     * 初始化定位
     */
    private void initLocation() {
        //初始化client
        mLocationClient = new AMapLocationClient(getActivity());
        //设置定位回调监听
        mLocationClient.setLocationListener(this);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Battery_Saving，低功耗模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //设置返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置只定位一次
        mLocationOption.setOnceLocation(true);
        //设置强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);
        //不允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
    }

    /**
     * Destroys the client if it still exists. After a normal onPause the field is already null, so
     * nothing happens here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mLocationClient != null) {
            //销毁定位客户端。
            mLocationClient.onDestroy();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Error code 0 marks a successful fix. A null location or any other code is ignored, and
        // the lists keep what they show. Because the option asks for a single fix, this normally
        // runs once per resume.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            curLocation = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            // The city name from the address lookup, enabled by setNeedAddress, goes into the
            // location label.
            location.setText(aMapLocation.getCity());

            // The JSON cached from the last server reply is shown first, so the list appears
            // before the network answers. A missing key, an empty string or an empty array hides
            // the section.
            String home_new = SpUtils.getString(getContext(), "home_new", "");
            if (!TextUtils.isEmpty(home_new)) {
                List<Shop> list = JSON.parseArray(home_new, Shop.class);
                if (list != null && list.size() > 0) {
                    newVideoAdapter.update(list);
                    home_new_layout.setVisibility(View.VISIBLE);
                } else {
                    home_new_layout.setVisibility(View.GONE);
                }
            } else {
                home_new_layout.setVisibility(View.GONE);
            }
            // Same cache-first step for the hot list, under its own key "home_hot".
            String home_hot = SpUtils.getString(getContext(), "home_hot", "");
            if (!TextUtils.isEmpty(home_hot)) {
                List<Shop> list = JSON.parseArray(home_hot, Shop.class);
                if (list != null && list.size() > 0) {
                    hotVideoAdapter.update(list);
                    home_hot_layout.setVisibility(View.VISIBLE);
                } else {
                    home_hot_layout.setVisibility(View.GONE);
                }
            } else {
                home_hot_layout.setVisibility(View.GONE);
            }
            // The server query sends the fix's latitude, longitude and area code.
            RequestParams params = new RequestParams();
            params.put("lat", aMapLocation.getLatitude());
            params.put("lng", aMapLocation.getLongitude());
            params.put("areacode", aMapLocation.getAdCode());
            HttpConfig.post(getActivity(), "/api/hotVideo", params, new JsonHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                    // The reply holds "new" and "hot" arrays. A non-empty array overwrites its
                    // cache key and its list. An empty or missing array hides the section but
                    // leaves the old cache in place, so the next fix shows those cached entries
                    // first again.
                    if (res.getBoolean("success") && LifeUtils.isAlive(HomeFragment.this)) {
                        List<Shop> list = JSON.parseArray(res.getString("new"), Shop.class);
                        if (list != null && list.size() > 0) {
                            SpUtils.setString(HomeFragment.this.getContext(), "home_new", res.getString("new"));
                            newVideoAdapter.update(list);
                            home_new_layout.setVisibility(View.VISIBLE);
                        } else {
                            home_new_layout.setVisibility(View.GONE);
                        }
                        list = JSON.parseArray(res.getString("hot"), Shop.class);
                        if (list != null && list.size() > 0) {
                            SpUtils.setString(HomeFragment.this.getContext(), "home_hot", res.getString("hot"));
                            hotVideoAdapter.update(list);
                            home_hot_layout.setVisibility(View.VISIBLE);
                        } else {
                            home_hot_layout.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Backs both video lists. update keeps the caller's list object rather than a copy, so the
     * caller must not change that list afterwards without notifying the adapter.
     */
    class HotVideoAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        List<Shop> list = new ArrayList<>();
        private final Context context;

        public HotVideoAdapter(Context context) {
            this.context = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void update(List<Shop> list) {
            this.list = list;
            notifyDataSetChanged();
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard holder reuse: child views are looked up once per inflated row and then read
            // back from the view tag.
            HotViewHolder holder;
            if (convertView == null) {
                holder = new HotViewHolder();
                convertView = mInflater.inflate(R.layout.fragment_home_video_item, null);
                holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                holder.play = (ImageView) convertView.findViewById(R.id.play);
                holder.fav = (TextView) convertView.findViewById(R.id.fav);
                holder.msg = (TextView) convertView.findViewById(R.id.msg);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (HotViewHolder) convertView.getTag();
            }
            final Shop shop = getItem(position);
            if (!TextUtils.isEmpty(shop.getThumbnail())) {
                // The thumbnail is loaded as given, while the avatar below gets BASE_URL
                // prepended. Thumbnails are therefore full URLs and avatars are server-relative
                // paths.
                Glide.with(getActivity()).load(shop.getThumbnail()).asBitmap().into(holder.image);
            }
            if (shop.getUser() != null && !TextUtils.isEmpty(shop.getUser().getAvatar())) {
                Glide.with(getActivity()).load(HttpConfig.BASE_URL + shop.getUser().getAvatar()).asBitmap().into(holder.avatar);
            }
            if (!TextUtils.isEmpty(shop.getName())) {
                holder.name.setText(shop.getName());
            }
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            // The three button listeners are set again on every bind and capture this position's
            // shop, so a recycled row's buttons act on the item it now shows.
            holder.play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shop != null) {
                        // Users with more than 200 points must pass a profile-completeness check
                        // on the server before the video opens. If the check fails, a prompt leads
                        // to PersonalInfoActivity. Users with 200 or fewer points, say 150, go
                        // straight to VideoActivity.
                        if (MyApplication.getLoginUser().getPoint() > 200) {
                            RequestParams param = new RequestParams();
                            param.put("id", MyApplication.getLoginUser().getId());
                            HttpConfig.post(getActivity(), "/api/getUserInfoComplate", param, new JsonHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                                    // A reply that comes once the fragment is gone or its state
                                    // saved opens nothing.
                                    if (!LifeUtils.isAlive(HomeFragment.this) || isStateSaved()) {
                                        return;
                                    }
                                    if (!res.getBoolean("success")) {
                                        AlertDialog.newInstance("提示", "请完善您的个人信息后再观看广告！").setOkListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                HomeFragment.this.startActivity(new Intent(getActivity(), PersonalInfoActivity.class));
                                            }
                                        }).show(getActivity().getSupportFragmentManager(), "");
                                    } else {
                                        Intent intent = new Intent(getActivity(), VideoActivity.class);
                                        intent.putExtra("shop", shop);
                                        intent.putExtra("location", curLocation);
                                        startActivity(intent);
                                    }
                                }
                            });
                        } else {
                            Intent intent = new Intent(getActivity(), VideoActivity.class);
                            intent.putExtra("shop", shop);
                            intent.putExtra("location", curLocation);
                            startActivity(intent);
                        }
                    }
                }
            });
            holder.fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This request carries no cancel tag, so its toast can appear after the page
                    // is paused, but not once the fragment is gone.
                    RequestParams params = new RequestParams();
                    // Posts the shop id to /api/favorite. On success a fixed toast appears;
                    // otherwise the server's "msg" text is shown.
                    params.put("shopId", shop.getId());
                    HttpConfig.post(getActivity(), "/api/favorite", params, new JsonHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                            if (!LifeUtils.isAlive(HomeFragment.this)) {
                                return;
                            }
                            if (res.getBoolean("success")) {
                                ToastUtil.Toasts(getActivity(), "收藏成功");
                            } else {
                                ToastUtil.Toasts(getActivity(), res.getString("msg"));
                            }
                        }
                    });
                }
            });
            holder.msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shop != null) {
                        RequestParams params = new RequestParams();
                        // Looks up the shop's owner by the shop id. A parsed owner is passed to
                        // UserUtils.getChatUser together with the shop before ChatActivity opens,
                        // keyed by the owner's username. A failed reply or a missing user both
                        // give the same toast. This request carries HomeTag, so onPause cancels
                        // it.
                        params.put("id", shop.getId());
                        HttpConfig.post(getActivity(), "/api/getUser", params, new JsonHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                                if (res.getBoolean("success")) {
                                    User owner = JSON.parseObject(res.getString("user"), User.class);
                                    if (owner != null) {
                                        UserUtils.getChatUser(owner, shop);
                                        startActivity(new Intent(getActivity(), ChatActivity.class)
                                                .putExtra("userId", owner.getUsername()));
                                    } else {
                                        ToastUtil.Toasts(getActivity(), "该商户已失效！");
                                    }
                                } else {
                                    ToastUtil.Toasts(getActivity(), "该商户已失效！");
                                }
                            }
                        }.setCancelTag(HomeTag));
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Holds the row's child views for HotVideoAdapter, so getView finds them once per inflated
     * row.
     */
    class HotViewHolder {
        TextView name;
        ImageView avatar;
        LinearLayout layout;
        ImageView image;
        ImageView play;
        TextView fav;
        TextView msg;
    }

    /**
     * List adapter for the search popup. Like HomeAdapter, it sizes each row from the parent's
     * height.
     */
    class SearchAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        List<Shop> list = new ArrayList<>();
        private final Context context;

        public SearchAdapter(Context context) {
            this.context = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void update(List<Shop> list) {
            this.list = list;
            notifyDataSetChanged();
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.fragment_home_item, null);
                holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The row height is half the parent's height minus 2dp, converted to pixels through
            // DisplayUtils.dip2px.
            int parentHeight = parent.getHeight();
            int gap = DisplayUtils.dip2px(context, 2.0F);
            holder.layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (parentHeight - gap) / 2));
            return convertView;
        }
    }

    /**
     * Starts with an empty list. The constructor asks DbUtil to load shop types; its callback
     * swaps in the root types and refreshes the grid.
     */
    class HomeAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        List<ShopType> list = new ArrayList<>();
        private final Context context;

        public HomeAdapter(Context context) {
            this.context = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            DbUtil.loadShopTypes(getActivity(), new Runnable() {
                @Override
                public void run() {
                    list = DbUtil.getRootShopType();
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            // Caps the grid at ten cells: 14 root types show the first 10, and 7 show all 7.
            // Because positions never reach past the cap, getItem stays within the list.
            return list.size() <= 10 ? list.size() : 10;
        }

        @Override
        public ShopType getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflating with the parent and false lets the item's root layout attributes be
                // resolved against the grid without attaching the view.
                convertView = mInflater.inflate(R.layout.fragment_home_item, parent, false);
                holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Example: a 600px-tall grid at density 2 gives gap = 4px, so each cell is (600 - 4) /
            // 2 = 298px high.
            int parentHeight = parent.getHeight();
            int gap = DisplayUtils.dip2px(context, 2.0F);
            ShopType item = getItem(position);
            // GridView children take AbsListView.LayoutParams. The width is MATCH_PARENT,
            // and the height is half the grid minus 2dp, so two rows fill the grid.
            holder.layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (parentHeight - gap) / 2));
            // The icon URL is BASE_URL + "/image/type/" + icon + ".png". Scoping Glide to the
            // fragment ties the load to the fragment's lifecycle, and DiskCacheStrategy.SOURCE
            // keeps the original download on disk.
            Glide.with(HomeFragment.this).load(HttpConfig.BASE_URL + "/image/type/" + item.getIcon() + ".png")
                    .asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.image);
            holder.name.setText(item.getName());
            return convertView;
        }
    }

    /**
     * Shared by SearchAdapter and HomeAdapter, since both inflate fragment_home_item.
     */
    class ViewHolder {
        LinearLayout layout;
        ImageView image;
        TextView name;
    }

    /**
     * Banner callbacks: a click maps its position to the matching ad in adList, and displayImage
     * loads each URL given in loadAd.
     */
    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

        @Override
        public void onImageClick(final int position, View imageView) {
            final Activity act = adList.get(position);
            // An ad with no user id opens its web page in WebActivity with its name and url. An ad
            // with a user id first fetches that user's shop.
            if (act.getUserId() == null) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("title", adList.get(position).getName());
                intent.putExtra("url", adList.get(position).getUrl());
                startActivity(intent);
            } else {
                RequestParams params = new RequestParams();
                params.put("id", act.getUserId());
                HttpConfig.post(getActivity(), "/api/getShop", params, new JsonHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                        super.onSuccess(statusCode, headers, res);
                        // A reply that comes once the fragment is gone opens nothing.
                        if (!LifeUtils.isAlive(HomeFragment.this)) {
                            return;
                        }
                        // On success the "result" JSON is parsed as a Shop and played in
                        // VideoActivity; if it parses to null, nothing opens. When success is
                        // false, the ad's web page opens instead.
                        if (res.getBoolean("success")) {
                            Shop shop = JSON.parseObject(res.getString("result"), Shop.class);
                            if (shop != null) {
                                final Intent intent = new Intent(getActivity(), VideoActivity.class);
                                intent.putExtra("shop", shop);
                                intent.putExtra("location", curLocation);
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(getActivity(), WebActivity.class);
                            intent.putExtra("title", adList.get(position).getName());
                            intent.putExtra("url", adList.get(position).getUrl());
                            startActivity(intent);
                        }
                    }
                });
            }
        }

        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            // A placeholder shows while the image loads and an error drawable if it fails.
            // centerCrop fills the banner frame, and crossFade fades the image in.
            Glide.with(getActivity()).load(imageURL)
                    .placeholder(R.drawable.ic_empty2)
                    .error(R.drawable.ic_error2)
                    .centerCrop()
                    .crossFade()
                    .into(imageView);
        }

    };

}
