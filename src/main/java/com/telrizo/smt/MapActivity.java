/*
 * Shows a map of shops around the device's position and lets the user filter, search and open
 * them. A single location fix sets curLocation and moves the camera. After that, a camera stop
 * above zoom 10, a search action or a type choice calls initShops, which posts the visible
 * bounding box and the chosen type to the server; only the reply to the newest request replaces
 * list and goes through initMarks to redraw the markers. Tapping a marker stores its Shop in shop
 * and fills the detail panel, from which the user can chat with the owner or open VideoActivity.
 * The type grid, menu and subtype together decide which type filter the next search carries.
 */
package com.telrizo.smt;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.telrizo.smt.core.BaseActivity;
import com.telrizo.smt.core.MyApplication;
import com.telrizo.smt.dialog.AlertDialog;
import com.telrizo.smt.entity.Shop;
import com.telrizo.smt.entity.ShopType;
import com.telrizo.smt.entity.User;
import com.telrizo.smt.utils.DbUtil;
import com.telrizo.smt.utils.DisplayUtils;
import com.telrizo.smt.utils.Distribution;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.JsonHandler;
import com.telrizo.smt.utils.LifeUtils;
import com.telrizo.smt.utils.ToastUtil;
import com.telrizo.smt.utils.UserUtils;
import com.telrizo.smt.view.TitleBarView;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own location source and info-window adapter for the map: the map calls activate and
 * deactivate to start and stop the location client, onLocationChanged receives fixes, and
 * getInfoWindow supplies the marker popup.
 */
public class MapActivity extends BaseActivity implements AMapLocationListener, LocationSource, AMap.InfoWindowAdapter {
    private static final String MapTag = "mapTag";
    static MapActivity fragment;
    MapView mapView;
    AMap mAmap;
    private TitleBarView titleBarView;

    private OnLocationChangedListener mLocationChangeListener = null;
    /**
     * Last point the camera was moved to or settled on; null until the first fix. It is not sent
     * with searches.
     */
    LatLng location = null;
    int i = 0;
    /**
     * Type icons scaled to 12 dp, keyed by the type id as a string and filled asynchronously by
     * Glide in onCreate; a lookup made before a download finishes returns null.
     */
    Map<String, Bitmap> iconMap = new HashMap<>();
    /**
     * Device position from the latest successful fix; initShops sends nothing while it is null,
     * and distances in the detail panel and in initMarks are measured from it.
     */
    private LatLng curLocation = null;
    /**
     * Sequence number of the newest search request; it starts at 1, so the first request sends 2.
     */
    private int num = 1;
    /**
     * Markers currently on the map, kept so the next initMarks can remove them before drawing the
     * new result.
     */
    List<Marker> markerList = new ArrayList<>();
    /**
     * Shops from the newest accepted search reply; null until the first one arrives.
     */
    List<Shop> list;
    WindowManager wm;

    /**
     * Shop of the last tapped marker; the chat and video actions act on it and do nothing while it
     * is null.
     */
    private Shop shop = null;
    private LinearLayout detail_layout;
    private ImageView detail_image;
    private TextView name;
    private TextView type;
    private TextView jili;
    private TextView time;
    private TextView send;

    EditText search;
    Button searchBtn;
    private RatingBar score;
    InputMethodManager imm;

    private TextView title;
    private ImageView icon;
    ImageView big, small;
    ImageView menubtn;

    /**
     * Selected top-level shop type, taken from the launching intent's "menu" extra or set by the
     * first grid tap; when present, every search is restricted to its id.
     */
    ShopType menu;
    TypeAdapter adapter;
    GridView gridView;
    /**
     * Rows shown by the type grid: root types when no menu is chosen, otherwise an "all" entry
     * with id 0 followed by the menu's children.
     */
    private List<ShopType> typelist = new ArrayList<>();
    /**
     * Chosen child type id; null or 0 sends no subType, so the search covers the whole menu type.
     */
    Long subtype = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);


        titleBarView = (TitleBarView) findViewById(R.id.titlebar);
        titleBarView.setTitle("商户地图 ");
        titleBarView.setTitleBarListener(new TitleBarView.BtnClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });
        titleBarView.setRightBtnVisable(false);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        menu = (ShopType) getIntent().getSerializableExtra("menu");

        // Asks for location and storage permissions, with request code 1, when coarse location is
        // missing; the setup below continues without waiting for the answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_NETWORK_STATE,
                            Manifest.permission.ACCESS_WIFI_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },

                    1);
        }
        mapView = (MapView) findViewById(R.id.map);
        // The MapView must receive the activity's lifecycle calls, starting here with onCreate and
        // the saved state; onResume, onPause, onSaveInstanceState and onDestroy below forward the
        // rest.
        mapView.onCreate(savedInstanceState);// 此方法必须重写

        mAmap = mapView.getMap();

        mAmap.setInfoWindowAdapter(this);
        mAmap.showMapText(true);
        mAmap.showBuildings(false);
        // Markers added by initMarks carry their Shop as the object. Tapping one shows the detail
        // panel and button group, hides the type panel and fills in the name, type name, rating,
        // distance and walking time. Returning true consumes the tap.
        mAmap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (marker.getObject() != null) {
                    shop = (Shop) marker.getObject();
                    detail_layout.setVisibility(View.VISIBLE);
                    findViewById(R.id.btngroup).setVisibility(View.VISIBLE);
                    findViewById(R.id.type_layout).setVisibility(View.GONE);
                    Glide.with(MapActivity.this).load(shop.getThumbnail()).asBitmap().into(detail_image);
                    name.setText(shop.getName());
                    ShopType shopType = DbUtil.getShopTypeById(shop.getType());
                    if (shopType != null) {
                        type.setText(shopType.getName());
                    }
                    int distance = Distribution.getDistance(new Distribution(shop.getLng(), shop.getLat()), new Distribution(curLocation.longitude, curLocation.latitude)).intValue();
                    // Walking time at 1.1 per second: a distance of 660 gives 660 / 1.1 = 600
                    // seconds, so 10 minutes; the int cast drops any part minute.
                    int minutes = (int) (distance / 1.1 / 60);
                    jili.setText(distance + "米");
                    time.setText(minutes + "分钟");
                    // A missing score shows as zero stars.
                    score.setRating(shop.getScore() == null ? 0 : shop.getScore());
                }

                return true;
            }
        });
        mAmap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {

            }
        });
        mAmap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override

            public void onCameraChange(CameraPosition cameraPosition) {
            }

            @Override

            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Only a camera that settles closer than zoom 10 refreshes; at zoom 10 or less the
                // markers from the last search stay, and the panels keep their state.
                if (cameraPosition.zoom > 10.0f) {
                    location = cameraPosition.target;
                    detail_layout.setVisibility(View.GONE);
                    findViewById(R.id.btngroup).setVisibility(View.VISIBLE);
                    findViewById(R.id.type_layout).setVisibility(View.GONE);
                    // initShops reads the new visible region, so a pan or zoom moves or resizes
                    // the searched box while the center stays at the device position.
                    initShops();
                }
            }
        });

        final int iconSize = DisplayUtils.dip2px(this, 12);


        // Loads one icon per root type; each download is center-cropped to an iconSize square by
        // extractThumbnail and stored under the type id.
        List<ShopType> list = DbUtil.getRootShopType();
        for (final ShopType s : list) {
            Glide.with(this).load(HttpConfig.BASE_URL + "/image/type/" + s.getIcon() + ".png").asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    iconMap.put("" + s.getId(), ThumbnailUtils.extractThumbnail(resource, iconSize, iconSize));
                }
            });
        }

        UiSettings ui = mAmap.getUiSettings();
        ui.setZoomControlsEnabled(false);


        search = (EditText) findViewById(R.id.search);

        search.setImeOptions(EditorInfo.IME_ACTION_SEND);
        // Send, Done or a hardware Enter press hides the keyboard and reruns the search; initMarks
        // then filters the reply by this text on the device, since the text is not part of the
        // request. Returning true consumes every editor action, including ones that trigger
        // nothing.
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE) || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    initShops();
                }
                return true;
            }
        });
        // Runs after mAmap exists; it registers this activity as the location source, through
        // which the map calls activate to start the location client.
        initMyLocation();


        detail_layout = (LinearLayout) findViewById(R.id.detail_layout);
        detail_image = (ImageView) findViewById(R.id.detail_image);
        name = (TextView) findViewById(R.id.name);
        type = (TextView) findViewById(R.id.type);
        jili = (TextView) findViewById(R.id.jili);
        time = (TextView) findViewById(R.id.time);
        send = (TextView) findViewById(R.id.send);
        title = (TextView) findViewById(R.id.title);
        score = (RatingBar) findViewById(R.id.score);
        // The rating bar only displays a shop's score; it takes no input.
        score.setEnabled(false);
        score.setClickable(false);

        icon = (ImageView) findViewById(R.id.icon);
        big = (ImageView) findViewById(R.id.big);
        small = (ImageView) findViewById(R.id.small);
        menubtn = (ImageView) findViewById(R.id.menu);

        // Each zoom button steps the camera one level at once; when the camera settles above zoom
        // 10, the camera listener refreshes the shops.
        big.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAmap.moveCamera(CameraUpdateFactory.zoomIn());
            }
        });
        small.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAmap.moveCamera(CameraUpdateFactory.zoomOut());
            }
        });

        // Opens the type panel in place of the detail panel and button group, showing the chosen
        // menu type's name and icon when one is set.
        menubtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.detail_layout).setVisibility(View.GONE);
                findViewById(R.id.type_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.btngroup).setVisibility(View.GONE);
                if (menu != null) {
                    title.setText(menu.getName());
                    Glide.with(MapActivity.this).load(HttpConfig.BASE_URL + "/image/type/" + menu.getIcon() + ".png").asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(icon);
                }
            }
        });
        gridView = (GridView) findViewById(R.id.gridView);
        adapter = new TypeAdapter(this);
        gridView.setAdapter(adapter);
        // With no menu, the first tap picks a top-level type: it becomes menu, the grid switches
        // to its children behind an "all" row with id 0, and the panel stays open. A later tap
        // picks a child as subtype, where the "all" row's id 0 clears the child filter, and closes
        // the panel. Either way the search reruns.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (menu != null) {
                    findViewById(R.id.type_layout).setVisibility(View.GONE);
                    findViewById(R.id.detail_layout).setVisibility(View.GONE);
                    findViewById(R.id.btngroup).setVisibility(View.VISIBLE);
                    ShopType type = adapter.getItem(position);
                    subtype = type.getId();
                } else {
                    ShopType type = adapter.getItem(position);
                    menu = type;
                    typelist = DbUtil.getShopTypeByParent(menu.getId());
                    ShopType s = new ShopType();
                    s.setName("全部");
                    s.setSort(0);
                    s.setId(0l);
                    typelist.add(0, s);
                    adapter.notifyDataSetChanged();
                }
                initShops();
            }
        });

        // Asks the server for the owner of the tapped shop and opens a chat with that user's
        // username; an unsuccessful reply or a missing user shows a toast instead. The request is
        // tagged so that onPause cancels it.
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shop != null) {
                    RequestParams params = new RequestParams();
                    params.put("id", shop.getId());
                    HttpConfig.post(MapActivity.this, "/api/getUser", params, new JsonHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                            if (res.getBoolean("success")) {
                                User owner = JSON.parseObject(res.getString("user"), User.class);
                                if (owner != null) {
                                    UserUtils.getChatUser(owner, shop);
                                    startActivity(new Intent(MapActivity.this, ChatActivity.class).putExtra("userId", owner.getUsername()));

                                } else {
                                    ToastUtil.Toasts(MapActivity.this, "该商户已失效！");
                                }
                            } else {
                                ToastUtil.Toasts(MapActivity.this, "该商户已失效！");
                            }

                        }
                    }.setCancelTag(MapTag));
                }
            }
        });


        detail_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shop != null) {
                    // Users with more than 200 points must have a completed profile before the
                    // video opens; everyone else goes straight to VideoActivity. This request
                    // carries no cancel tag, so onPause does not cancel it; a reply that comes
                    // once the activity is gone or its state saved opens nothing.
                    if (MyApplication.getLoginUser().getPoint() > 200) {
                        RequestParams param = new RequestParams();
                        param.put("id", MyApplication.getLoginUser().getId());
                        HttpConfig.post(MapActivity.this, "/api/getUserInfoComplate", param, new JsonHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                                if (!LifeUtils.isAlive(MapActivity.this) || getSupportFragmentManager().isStateSaved()) {
                                    return;
                                }
                                // An unsuccessful reply is treated as an incomplete profile: a
                                // dialog offers PersonalInfoActivity instead of the video.
                                if (!res.getBoolean("success")) {
                                    AlertDialog.newInstance("提示", "请完善您的个人信息后再观看广告！").setOkListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startActivity(new Intent(MapActivity.this, PersonalInfoActivity.class));
                                        }
                                    }).show(getSupportFragmentManager(), "");

                                } else {
                                    Intent intent = new Intent(MapActivity.this, VideoActivity.class);
                                    intent.putExtra("shop", shop);
                                    intent.putExtra("location", curLocation);
                                    startActivity(intent);
                                }
                            }
                        });
                    } else {

                        Intent intent = new Intent(MapActivity.this, VideoActivity.class);
                        intent.putExtra("shop", shop);
                        intent.putExtra("location", curLocation);
                        startActivity(intent);
                    }

                }
            }
        });
    }

    /**
     * Posts a shop search for the visible map area, with the device position as lat and lng,
     * tagged so that onPause cancels it. It does nothing before the first fix.
     */
    private void initShops() {
        if (curLocation != null) {
            RequestParams params = new RequestParams();
            params.put("lat", curLocation.latitude);
            params.put("lng", curLocation.longitude);
            if (menu != null) {
                // type filters by the top-level type; subType narrows it only for a real child id.
                params.put("type", menu.getId());
                if (subtype != null && subtype != 0)
                    params.put("subType", subtype);
            }
            // The two visible corners are sorted into min and max, whichever one holds the smaller
            // value: farLeft lat 30.5 and nearRight lat 30.4 give minLat 30.4 and maxLat 30.5.
            LatLng farLeft = mAmap.getProjection().getVisibleRegion().farLeft;
            LatLng nearRight = mAmap.getProjection().getVisibleRegion().nearRight;
            params.put("minLat", farLeft.latitude < nearRight.latitude ? farLeft.latitude : nearRight.latitude);
            params.put("minLng", farLeft.longitude < nearRight.longitude ? farLeft.longitude : nearRight.longitude);
            params.put("maxLat", farLeft.latitude < nearRight.latitude ? nearRight.latitude : farLeft.latitude);
            params.put("maxLng", farLeft.longitude < nearRight.longitude ? nearRight.longitude : farLeft.longitude);
            // Each request gets the next num, which the server echoes back as "num".
            params.put("num", ++num);
            HttpConfig.post(this, "/api/searchService", params,new JsonHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject res) {

                    // Replies are dropped when unsuccessful or when the activity is no longer
                    // alive.
                    if (res.getBoolean("success")&&LifeUtils.isAlive(MapActivity.this)) {
                        // Example: with requests 2 and 3 in flight, num is 3, so a late reply
                        // echoing 2 fails the check below.
                        int echoedNum = res.getIntValue("num");

                        // Only the response to the latest request replaces list and redraws.
                        if(num==echoedNum){
                            // rows is parsed into Shop objects, replacing the previous list
                            // wholesale.
                            list = JSON.parseArray(res.get("rows").toString(), Shop.class);

                            initMarks();
                        }
                    }

                }
            }.setCancelTag(MapTag));
        }

    }

    /**
     * Replaces the map's markers with one per shop in list that passes the search filter, labeled
     * and sized by bitmapDesc.
     */
    public void initMarks() {
        // A null list (no result yet) returns early. An empty result clears the markers of the
        // previous one.
        if(list!=null) {
            if (markerList.size() > 0) {
                for (Marker m : markerList) {
                    m.remove();
                }
                markerList.clear();
            }
            // Old markers are removed even when the activity is no longer alive; only drawing the
            // new ones is skipped.
            if(LifeUtils.isAlive(this)) {

                String searchText = search.getText().toString();

                for (Shop s : list) {
                    // Empty search text shows every shop; otherwise only shops whose name contains
                    // the text are shown, so unnamed shops appear only when the search is empty.
                    if ((!TextUtils.isEmpty(s.getName()) && !TextUtils.isEmpty(searchText) && s.getName().contains(searchText)) || TextUtils.isEmpty(searchText)) {
                        String name = "商户";
                        if (!TextUtils.isEmpty(s.getName())) {
                            name = s.getName();
                        }
                        double distance = Distribution.getDistance(new Distribution(s.getLng(), s.getLat()), new Distribution(curLocation.longitude, curLocation.latitude));
                        // A shop is drawn small when the device lies outside its radius by more
                        // than 0.00001, or when it lies inside but the owner's adFee is below 6.
                        // Example: distance 520 and radius 500 leave 20, so small; distance 300
                        // and radius 500 give a full-size marker with adFee 10 and a small one
                        // with adFee 3.
                        boolean small = distance - s.getRadius() > 0.00001;
                        if (!small && s.getUser() != null) {
                            if (s.getUser().getAdFee() < 6) {
                                small = true;
                            }
                        }
                        LatLng position = new LatLng(s.getLat(), s.getLng());
                        // The icon comes from iconMap under the shop's type id.
                        MarkerOptions markerOption = new MarkerOptions().icon(bitmapDesc(iconMap.get(s.getType() + ""), name, small)).position(position).draggable(false).visible(true);

                        Marker mark = mAmap.addMarker(markerOption);
                        // The Shop is attached so that the marker click listener and the info
                        // window can read it back.
                        mark.setObject(s);
                        mark.setTitle(" ");
                        mark.setClickable(true);
                        markerList.add(mark);
                    }
                }

            }
        }
    }

    /**
     * Renders the marker layout into a bitmap descriptor. The type icon sits above the name: 9 dp
     * with 8 sp text for small markers, 15 dp with the layout's own text size otherwise. A fresh
     * view is inflated on every call.
     */
    private BitmapDescriptor bitmapDesc(Bitmap bm, String title, boolean small) {
        View view = LayoutInflater.from(this).inflate(R.layout.fragment_map_icon, null);
        TextView nameView = (TextView) view.findViewById(R.id.name);
        int iconSize = DisplayUtils.dip2px(this, small ? 9 : 15);
        Drawable top = new BitmapDrawable(bm);
        // setCompoundDrawables uses these bounds as given, which is what fixes the icon at
        // iconSize.
        top.setBounds(0, 0, iconSize, iconSize);
        nameView.setCompoundDrawables(null, top, null, null);
        nameView.setText(title);
        if (small) {
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        }
        return BitmapDescriptorFactory.fromView(view);
    }

    /**
     * 声明mLocationOption对象
     */
    AMapLocationClientOption mLocationOption;
    /**
     * 声明AMapLocationClient类对象
     */
    AMapLocationClient mLocationClient;

    /**
     * Creates the location client with this activity as its listener and starts it in
     * high-accuracy, single-fix mode with address lookup and mock locations off. activate calls it
     * when no client exists.
     */
    private void initLocation() {
        //初始化定位
        mLocationClient = new AMapLocationClient(this);
        //设置定位回调监听
        mLocationClient.setLocationListener(this);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //返回地址信息
        mLocationOption.setNeedAddress(true);

        //只获取一次定位结果
        mLocationOption.setOnceLocation(true);
        mLocationOption.setWifiActiveScan(true);//设置是否强制主动WIFI扫描

        mLocationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        // With setOnceLocation, each startLocation yields one fix, so onResume calls startLocation
        // again to get a fresh one.
        mLocationClient.startLocation();
    }

    /**
     * Makes this activity the map's location source and turns on the my-location layer in follow
     * mode, along with the locate button, scale bar and compass.
     */
    private void initMyLocation() {
        //设置定位资源。如果不设置此定位资源则定位按钮不可点击。
        mAmap.setLocationSource(this);
        MyLocationStyle mMyLocationStyle = new MyLocationStyle();
        mMyLocationStyle.interval(2000);

        mAmap.getUiSettings().setMyLocationButtonEnabled(true);

        //设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        mAmap.setMyLocationEnabled(true);

        mAmap.setMyLocationType(AMap.LOCATION_TYPE_MAP_FOLLOW);

        //LOCATION_TYPE_LOCATE、LOCATION_TYPE_MAP_FOLLOW 、LOCATION_TYPE_MAP_ROTATE


        mAmap.getUiSettings().setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);
        mAmap.getUiSettings().setScaleControlsEnabled(true);
        mAmap.getUiSettings().setCompassEnabled(true);
        float max = mAmap.getMaxZoomLevel();
        float min = mAmap.getMinZoomLevel();
        Log.d("ContentValues", "max = " + max + "min = " + min);

    }

    /**
     * 方法必须重写
     */
    @Override
    public void onResume() {
        // Resumes the map, asks an existing client for a fresh fix and resets the zoom to 15 on
        // every resume. A true "search" extra focuses the search box and forces the keyboard open.
        super.onResume();
        mapView.onResume();
        if (mLocationClient != null) {
            mLocationClient.startLocation();
        }

        mAmap.moveCamera(CameraUpdateFactory.zoomTo(15));


        boolean search = getIntent().getBooleanExtra("search", false);
        if (search) {
            this.search.requestFocus();
            this.search.findFocus();
            imm.showSoftInput(this.search, InputMethodManager.SHOW_FORCED);

        }
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        super.onPause();
        // Stops locating, releases the client through deactivate and cancels every request tagged
        // MapTag. Afterwards mLocationClient is null, so a new client is created only when the map
        // calls activate.
        mapView.onPause();
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
        deactivate();
        HttpConfig.cancelReqTag(MapTag);
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view saves its own state into the same bundle.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the map view and, if one is still held, the location client.
        mapView.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }

    @Override
    public void deactivate() {
        Log.d("ContentValues", "deactivate");
        mLocationChangeListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        Log.d("ContentValues", "activate");
        mLocationChangeListener = listener;
        if (mLocationClient == null) {
            initLocation();
        }
    }

    private AMapLocation mMyLocationPoint;

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        Log.d("ContentValues", "onLocationChanged");
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                //可在其中解析amapLocation获取相应内容。
                amapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                amapLocation.getLatitude();//获取纬度
                amapLocation.getLongitude();//获取经度
                amapLocation.getAccuracy();//获取精度信息
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(amapLocation.getTime());
                df.format(date);//定位时间
                amapLocation.getAddress();//地址，如果option中设置isNeedAddress为false，则没有此结果，网络定位结果中会有地址信息，GPS定位不返回地址信息。
                amapLocation.getCountry();//国家信息
                amapLocation.getProvince();//省信息
                amapLocation.getCity();//城市信息
                amapLocation.getDistrict();//城区信息
                amapLocation.getRoad();//街道信息
                amapLocation.getCityCode();//城市编码
                amapLocation.getAdCode();//地区编码
                curLocation = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                if (location == null) {
                    CameraUpdate cam = CameraUpdateFactory.newLatLng(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()));
                    mAmap.moveCamera(cam);
                    mAmap.moveCamera(CameraUpdateFactory.zoomTo(15));

                    location = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());

                    initShops();
                } else {
                    CameraUpdate cam = CameraUpdateFactory.newLatLng(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()));
                    location = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                    mAmap.moveCamera(cam);
                    mAmap.moveCamera(CameraUpdateFactory.zoomTo(15));
                    initShops();
                }
                mMyLocationPoint = amapLocation;
                // mLocationChangeListener is set by activate and cleared by deactivate.
                mLocationChangeListener.onLocationChanged(mMyLocationPoint);
            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                Log.e("AmapError", "location Error, ErrCode:" + amapLocation.getErrorCode() + ", errInfo:" + amapLocation.getErrorInfo());
            }
        }
    }


    Marker curMarker;
    View infoWindow;

    @Override
    public View getInfoWindow(final Marker marker) {
        if (infoWindow == null) {
            infoWindow = LayoutInflater.from(this).inflate(R.layout.popup_map, null);
        }
        // Looks up the owner of this marker's shop and opens a chat, the same flow as the send
        // button.
        infoWindow.findViewById(R.id.yuyue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Shop shop = (Shop) marker.getObject();
                RequestParams params = new RequestParams();
                params.put("id", shop.getId());
                HttpConfig.post(MapActivity.this, "/api/getUser", params, new JsonHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                        if (res.getBoolean("success")) {
                            User owner = JSON.parseObject(res.getString("user"), User.class);
                            if (owner != null) {
                                UserUtils.getChatUser(owner, shop);
                                startActivity(new Intent(MapActivity.this, ChatActivity.class).putExtra("userId", owner.getUsername()));

                            } else {
                                ToastUtil.Toasts(MapActivity.this, "该商户已失效！");
                            }
                        } else {
                            ToastUtil.Toasts(MapActivity.this, "该商户已失效！");
                        }
                    }
                }.setCancelTag(MapTag));
            }
        });
        infoWindow.findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only users at level 7 or 8 with more than 200 points must pass the profile check
                // before the video; everyone else opens VideoActivity at once. Unlike the detail
                // panel's check, this one also tests the level.
                if ((MyApplication.getLoginUser().getLeve()==8||MyApplication.getLoginUser().getLeve()==7) &&MyApplication.getLoginUser().getPoint() > 200) {
                    RequestParams param = new RequestParams();
                    param.put("id", MyApplication.getLoginUser().getId());
                    // This request has no cancel tag, so it survives onPause; the check below
                    // keeps a late reply from showing a dialog or starting an activity.
                    HttpConfig.post(MapActivity.this, "/api/getUserInfoComplate", param, new JsonHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                            if (!LifeUtils.isAlive(MapActivity.this) || getSupportFragmentManager().isStateSaved()) {
                                return;
                            }
                            if (!res.getBoolean("success")) {
                                AlertDialog.newInstance("提示", "请完善您的个人信息后再观看广告！").setOkListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(MapActivity.this, PersonalInfoActivity.class));
                                    }
                                }).show(getSupportFragmentManager(), "");
                            } else {
                                // The shop is read from the marker captured when this listener was
                                // bound, so the video opens for that marker.
                                Shop shop = (Shop) marker.getObject();
                                Intent intent = new Intent(MapActivity.this, VideoActivity.class);
                                intent.putExtra("shop", shop);
                                intent.putExtra("location", curLocation);
                                startActivity(intent);
                            }
                        }
                    });
                } else {

                    Shop shop = (Shop) marker.getObject();
                    Intent intent = new Intent(MapActivity.this, VideoActivity.class);
                    intent.putExtra("shop", shop);
                    intent.putExtra("location", curLocation);
                    startActivity(intent);
                }
            }
        });

        return infoWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Caches a row's name view in the row's tag so that recycled rows skip findViewById.
     */
    class ViewHolder {

        TextView name;
    }

    /**
     * Backs the type grid with the outer typelist, so code that reassigns or edits typelist must
     * call notifyDataSetChanged, as the grid click does.
     */
    class TypeAdapter extends BaseAdapter {

        Context context;
        private final LayoutInflater mInflater;


        public TypeAdapter(Context context) {
            this.context = context;
            // Builds the first list from menu as it stands when onCreate creates the adapter: root
            // types (parent 0) without a menu, or an "all" entry with id 0 followed by the menu's
            // children.
            if (menu == null) { //获取父类菜单
                typelist = DbUtil.getShopTypeByParent(0L);

            } else {//获取二级子类
                typelist.clear();

                ShopType s = new ShopType();
                s.setName("全部");
                s.setSort(0);
                s.setId(0l);
                typelist.add(s);
                typelist.addAll(DbUtil.getShopTypeByParent(menu.getId()));
            }
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return typelist.size();
        }

        @Override
        public ShopType getItem(int position) {
            return typelist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions; the click listener reads the ShopType through getItem
            // instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {//没有共享itemview，则创建新的itemview
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.activity_map_item, null);
                //查找id，返回控件给holder
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);//给convertview贴一个标签holder
            } else {//如果有一个可以共享的convertview，直接使用
                holder = (ViewHolder) convertView.getTag();//获取缓存的holder控件
            }
            // Every bind sets the text, so a recycled row never keeps another type's name.
            holder.name.setText(getItem(position).getName());

            return convertView;
        }
    }

}
