/*
 * Shows a map centred on the device's location and places shop markers from a server for the
 * visible area, filtered by an optional shop type from the fragment arguments and by the search
 * box text. Location fixes, and camera moves that end above zoom 10, set `location` and call
 * initShops. initShops posts the visible bounds with a request counter, and initMarks replaces the
 * markers with ones for the returned rows. Tapping a marker shows an info window whose two buttons
 * either start a chat with the shop owner or open a video screen for the shop. The MapView gets
 * its lifecycle forwarded from this fragment, from onCreate in onCreateView to onDestroy in
 * onDestroyView, and requests tagged with MapTag are cancelled in onPause.
 */
package com.telrizo.smt;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.telrizo.smt.core.MyApplication;
import com.telrizo.smt.dialog.AlertDialog;
import com.telrizo.smt.entity.Shop;
import com.telrizo.smt.entity.ShopType;
import com.telrizo.smt.entity.User;
import com.telrizo.smt.utils.DisplayUtils;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.JsonHandler;
import com.telrizo.smt.utils.LifeUtils;
import com.telrizo.smt.utils.ToastUtil;
import com.telrizo.smt.utils.UserUtils;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the map's location source: the map calls activate, which builds a location client
 * whose fixes arrive in onLocationChanged. It also supplies the marker info window through
 * getInfoWindow.
 */
public class MapFragment extends SupportMapFragment implements
        AMapLocationListener, LocationSource, AMap.InfoWindowAdapter {
    /**
     * Cancel tag shared by every request sent from this fragment, so onPause can cancel them
     * together.
     */
    private static final String MapTag = "mapTag";
    /**
     * Shared instance handed out by newInstance.
     */
    static MapFragment fragment;
    /**
     * Set by activate and cleared by deactivate; onLocationChanged passes each successful fix to
     * it so the map can draw the position.
     */
    private LocationSource.OnLocationChangedListener mLocationChangeListener = null;
    AMapLocationClient mLocationClient;
    AMapLocationClientOption mLocationOption;

    /**
     * Last successful fix, kept after it is handed to the map listener.
     */
    private AMapLocation mMyLocationPoint;
    MapView mapView;
    /**
     * Coordinates of the last successful fix, sent as the "location" extra when VideoActivity is
     * opened; null until a fix arrives.
     */
    private LatLng curLocation;

    /**
     * Creates the instance on the first call and returns that same object on every later call, so
     * callers share one fragment and its arguments bundle.
     */
    public static MapFragment newInstance() {
        if (fragment == null) {
            synchronized (MapFragment.class) {
                fragment = new MapFragment();
            }
        }
        return fragment;
    }

    AMap mAmap;
    EditText search;
    Button searchBtn;
    InputMethodManager imm;
    WindowManager wm;
    /**
     * Shop type read from the "menu" argument; when present, its id narrows the search by "type".
     */
    ShopType menu;
    int i = 0;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // getArguments must return a bundle here; the "menu" entry may be missing, which leaves
        // menu null and the search unfiltered.
        menu = (ShopType) getArguments().getSerializable("menu");
        View view = inflater.inflate(R.layout.map_fragment, null);
        // Only the coarse location grant is checked. When it is missing, all five permissions are
        // requested together with request code 1, and the map setup below goes on without waiting
        // for the answer.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_NETWORK_STATE,
                            Manifest.permission.ACCESS_WIFI_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,}, 1);
        }
        mapView = (MapView) view.findViewById(R.id.map);
        // MapView has to receive onCreate before getMap is used, and it later gets the matching
        // onResume, onPause, save and destroy calls.
        mapView.onCreate(savedInstanceState);
        mAmap = mapView.getMap();
        mAmap.setInfoWindowAdapter(this);
        mAmap.showMapText(true);
        mAmap.showBuildings(false);
        // Returning true marks every marker click as handled. Only markers that carry a Shop
        // object, attached in initMarks, open the info window.
        mAmap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (marker.getObject() != null)
                    marker.showInfoWindow();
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

            // Once a move settles above zoom 10, the new centre becomes the search point and shops
            // reload. At zoom 10 or less nothing is sent and the old markers stay. For example, a
            // pinch out to zoom 9 leaves the last results on screen.
            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                if (cameraPosition.zoom > 10) {
                    location = cameraPosition.target;
                    initShops();
                }
            }
        });
        // r is 12 dp in pixels. Each drawable is decoded and centre-cropped to an r by r square.
        int r = DisplayUtils.dip2px(getActivity(), 12);
        // Keys "1" to "10" are matched against s.getType() + "" in initMarks, so a type outside
        // this range finds no bitmap.
        iconMap.put("1", ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.yl), r, r));
        iconMap.put("2", ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.ms), r, r));
        iconMap.put("3", ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.fc), r, r));
        iconMap.put("4", ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.fz), r, r));
        iconMap.put("5", ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.gw), r, r));
        iconMap.put("6", ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.zs), r, r));
        iconMap.put("7", ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.qc), r, r));
        iconMap.put("8", ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.scp), r, r));
        iconMap.put("9", ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.other), r, r));
        iconMap.put("10", ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.gy), r, r));
        search = (EditText) view.findViewById(R.id.search);
        // The keyboard shows a send action. Send, Done, or an Enter key press hides the keyboard
        // and reruns the search, and the result list is then filtered by the typed text. Returning
        // true consumes every editor action.
        search.setImeOptions(EditorInfo.IME_ACTION_SEND);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    /*隐藏软键盘*/
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    initShops();
                }
                return true;
            }
        });
        // Registers this fragment as the location source, so the first fix centres the map and
        // triggers the first search.
        initMyLocation();
        return view;
    }
    /**
     * Rows of the latest accepted response, parsed into Shop objects; null until one arrives.
     */
    List<Shop> list;
    /**
     * Reads location as the search centre and the projection's visible region as the bounding box,
     * then posts both with the type filter and the next request number.
     */
    private void initShops() {
        RequestParams params = new RequestParams();
        params.put("lat", location.latitude);
        params.put("lng", location.longitude);
        if(menu != null){
            params.put("type", menu.getId());
        }
        // The two corners are opposite each other, so min and max are taken per axis to keep the
        // bounds ordered. Example: farLeft (30.2, 120.1) and nearRight (30.1, 120.3) give minLat
        // 30.1, maxLat 30.2, minLng 120.1, maxLng 120.3.
        LatLng farLeft = this.mAmap.getProjection().getVisibleRegion().farLeft;  //左上角
        LatLng nearRight = this.mAmap.getProjection().getVisibleRegion().nearRight;  //右下角
        params.put("minLat", farLeft.latitude < nearRight.latitude ? farLeft.latitude : nearRight.latitude);
        params.put("minLng", farLeft.longitude < nearRight.longitude ? farLeft.longitude : nearRight.longitude);
        params.put("maxLat", farLeft.latitude < nearRight.latitude ? nearRight.latitude : farLeft.latitude);
        params.put("maxLng", farLeft.longitude < nearRight.longitude ? nearRight.longitude : farLeft.longitude);
        // Each request gets the next num, which the server echoes back as "num".
        params.put("num", ++num);
        // Tagged with MapTag so a pause cancels a search still in flight.
        HttpConfig.post(getActivity(), "/api/searchService", params, new JsonHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                // A failed response, or a fragment that is no longer alive, draws nothing.
                if (!res.getBoolean("success") || !LifeUtils.isAlive(MapFragment.this))
                    return;
                int echoedNum = res.getIntValue("num");
                // Only the response to the latest request is drawn. For example, after requests
                // sent with 2 and 3, a late reply echoing 2 is dropped.
                if (num == echoedNum) {
                    // The "rows" array replaces list, and initMarks redraws every marker from it.
                    list = JSON.parseArray(res.get("rows").toString(), Shop.class);
                    initMarks();
                }
            }
        }.setCancelTag(MapTag));
    }

    Marker curMarker;
    /**
     * One window view, inflated on first use and reused for every marker.
     */
    View infoWindow;
    /**
     * Scaled type icons, keyed by the type number as a string and filled in onCreateView.
     */
    Map<String, Bitmap> iconMap = new HashMap<>();
    /**
     * Starts at 1, so the first request sends 2. It is compared with the echoed "num" in
     * onSuccess.
     */
    private int num = 1;
    /**
     * Removes the markers in markerList, then adds one for each shop in list that passes the
     * search filter.
     */
    public void initMarks() {
        // A null list (no result yet) returns early. An empty result clears the markers of the
        // previous one.
        if (list != null) {
            /*清空地图上marker*/
            if (markerList.size() > 0) {
                for (Marker m : markerList) {
                    m.remove();
                }
                markerList.clear();
            }
            // Old markers are removed even when the fragment is no longer alive; new ones are
            // added only while it is.
            if (LifeUtils.isAlive(this)) {
                String searchText = search.getText().toString();
                for (Shop s : list) {
                    // A shop passes when the search box is empty, or when its non-empty name
                    // contains the text. The match is case-sensitive: "Tea" keeps "Tea House" but
                    // drops "tea bar" and shops with no name.
                    if ((!TextUtils.isEmpty(s.getName()) && !TextUtils.isEmpty(searchText) && s.getName().contains(searchText)) || TextUtils.isEmpty(searchText)) {
                        // Shops without a name get this default label under their icon.
                        String name = "商户";
                        if (!TextUtils.isEmpty(s.getName())) {
                            name = s.getName();
                        }
                        LatLng latLng = new LatLng(s.getLat(), s.getLng());
                        // The icon is picked by shop type from iconMap and drawn with the label by
                        // bitmapDesc.
                        MarkerOptions markerOption = new MarkerOptions().icon(bitmapDesc(iconMap.get(s.getType() + ""), name))
                                .position(latLng)
                                .draggable(false)
                                .visible(true);
                        Marker mark = this.mAmap.addMarker(markerOption);
                        // The attached Shop lets the click listener open the info window and lets
                        // the window's buttons read the shop.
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
     * Markers currently on the map, kept so the next initMarks can remove them.
     */
    List<Marker> markerList = new ArrayList<>();

    /**
     * Inflates the marker layout, places the bitmap as a 15 dp square above the name, and renders
     * the whole view as the marker image. The 12 dp icons from iconMap are drawn stretched to
     * these 15 dp bounds.
     */
    private BitmapDescriptor bitmapDesc(Bitmap bm, String title) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_map_icon, null);
        TextView nameView = (TextView) view.findViewById(R.id.name);
        int iconSize = DisplayUtils.dip2px(getActivity(), 15);
        Drawable top = new BitmapDrawable(bm);
        top.setBounds(0, 0, iconSize, iconSize);
        nameView.setCompoundDrawables(null, top, null, null);
        nameView.setText(title);
        return BitmapDescriptorFactory.fromView(view);
    }

    /**
     * Called from activate. It builds a high-accuracy client that asks for the address and reports
     * to this fragment, then starts it. With once-location set, each start produces a single fix.
     */
    private void initLocation() {
        mLocationClient = new AMapLocationClient(getActivity());
        //设置定位回调监听
        mLocationClient.setLocationListener(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //返回地址信息
        mLocationOption.setNeedAddress(true);
        //获取一次定位结果
        mLocationOption.setOnceLocation(true);

        //设置是否强制刷新WIFI，默认为强制刷新
        mLocationOption.setWifiActiveScan(true);
        //设置是否允许模拟位置,默认为false，不允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒,默认为2000ms
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * Setting this fragment as the location source and enabling my-location lets the map call
     * activate, and map-follow mode keeps the camera on the position.
     */
    private void initMyLocation() {
        mAmap.setLocationSource(this);//设置了定位的监听,这里要实现LocationSource接口
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.interval(2000); //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        mAmap.getUiSettings().setMyLocationButtonEnabled(true);//设置默认定位按钮是否显示，非必需设置。
        mAmap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。

        //设置定位的类型
        mAmap.setMyLocationType(AMap.LOCATION_TYPE_MAP_FOLLOW);
        mAmap.getUiSettings().setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);//设置地图logo显示位置
        mAmap.getUiSettings().setScaleControlsEnabled(true);//设置地图默认的比例尺是否显示
        mAmap.getUiSettings().setCompassEnabled(true);//设置地图默认的指南针是否显示

        // Logs the map's zoom range for debugging.
        Log.d("ContentValues", "max = " + mAmap.getMaxZoomLevel() + "min = " + mAmap.getMinZoomLevel());
    }
    /**
     * Centre point for shop searches, null until the first fix or qualifying camera move sets it.
     */
    LatLng location = null;
    /**
     * Besides pausing the MapView, this stops location updates, and deactivate destroys and nulls
     * the client. The client is rebuilt only when activate runs again, and pending requests tagged
     * MapTag are cancelled.
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        if (mLocationClient != null) {
            mLocationClient.stopLocation();//停止定位
        }
        deactivate();
        HttpConfig.cancelReqTag(MapTag);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        if (mLocationClient != null) {
            mLocationClient.startLocation();//开始定位
        }
        // Zoom 15 is above the threshold of 10 that onCameraChangeFinish requires before it
        // reloads shops.
        mAmap.moveCamera(CameraUpdateFactory.zoomTo(15));
        // A true "search" argument puts focus in the search box and forces the keyboard open.
        boolean searchMode = getArguments().getBoolean("search", false);
        if (searchMode) {
            search.requestFocus();
            search.findFocus();
            imm.showSoftInput(search, InputMethodManager.SHOW_FORCED);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Ends the location client and the MapView that onCreateView started.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mLocationClient != null) {
            mLocationClient.onDestroy();//销毁定位客户端。
        }
        mapView.onDestroy();
    }

    // 各种 listener 相关代码

    @Override
    public void deactivate() {
        Log.d("ContentValues", "deactivate");
        mLocationChangeListener = null;
        if(mLocationClient != null){
            mLocationClient.stopLocation();//停止定位
            mLocationClient.onDestroy();//销毁定位客户端。
            mLocationClient = null;
        }
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        Log.d("ContentValues", "activate");
        mLocationChangeListener = listener;
        //启动定位
        if(mLocationClient == null){
            initLocation();
        }
    }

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
                // Both branches do the same work; the first fix just sets location after moving
                // the camera instead of before.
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
                // Passes the fix to the listener that activate stored.
                mLocationChangeListener.onLocationChanged(mMyLocationPoint);
            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                Log.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        }
    }

    @Override
    public View getInfoWindow(Marker marker) {
        if (infoWindow == null) {
            infoWindow = LayoutInflater.from(getActivity()).inflate(R.layout.popup_map, null);
        }
        // Asks for the owner of the shop's id. With an owner, it prepares the chat user and opens
        // ChatActivity with the owner's username. A false "success" or a missing user shows the
        // same "shop no longer valid" toast.
        infoWindow.findViewById(R.id.yuyue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Shop shop = (Shop) marker.getObject();
                RequestParams params = new RequestParams();
                params.put("id", shop.getId());
                HttpConfig.post(getActivity(), "/api/getUser", params, new JsonHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                        if (res.getBoolean("success")) {
                            final User owner = JSON.parseObject(res.getString("user"), User.class);
                            if (owner != null) {
                                UserUtils.getChatUser(owner, shop);
                                startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("userId", owner.getUsername()));
                            } else {
                                ToastUtil.Toasts(getActivity(), "该商户已失效！");
                            }
                        } else {
                            ToastUtil.Toasts(getActivity(), "该商户已失效！");
                        }
                    }
                }.setCancelTag(MapTag));
            }
        });
        infoWindow.findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Users at level 7 or 8 with more than 200 points go through a server check first.
                // A false "success" there opens the prompt to complete their profile instead of the
                // video.
                if((MyApplication.getLoginUser().getLeve() == 8 || MyApplication.getLoginUser().getLeve() == 7) && MyApplication.getLoginUser().getPoint() > 200){
                    RequestParams param = new RequestParams();
                    param.put("id", MyApplication.getLoginUser().getId());
                    HttpConfig.post(getActivity(), "/api/getUserInfoComplate", param, new JsonHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                            // A reply that comes once the fragment is gone or its state saved
                            // opens nothing.
                            if (!LifeUtils.isAlive(MapFragment.this) || isStateSaved()) {
                                return;
                            }
                            if (!res.getBoolean("success")) {
                                AlertDialog.newInstance("提示", "请完善您的个人信息后再观看广告！")
                                        .setOkListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                startActivity(new Intent(getActivity(), PersonalInfoActivity.class));
                                            }
                                        }).show(getActivity().getSupportFragmentManager(), "");
                            } else {
                                final Shop shop = (Shop) marker.getObject();
                                Intent intent = new Intent(getActivity(), VideoActivity.class);
                                intent.putExtra("shop", shop);
                                intent.putExtra("location", curLocation);
                                startActivity(intent);
                            }
                        }
                    });
                } else {
                    // Other users open VideoActivity at once with the shop and curLocation, which
                    // is still null if no fix has come in.
                    final Shop shop = (Shop) marker.getObject();
                    Intent intent = new Intent(getActivity(), VideoActivity.class);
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
}
