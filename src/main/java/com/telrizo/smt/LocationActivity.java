/*
 * Lets a shop owner pick the shop's position on a map and returns it, with a street address and
 * area code, to the calling screen. The Shop arrives in the intent extras under "shop". If it
 * already has coordinates, a marker and name label are drawn there. Otherwise the map shows the
 * device's live position through the LocationSource callbacks, and a long press drops a marker.
 * The marker, shopLocation, address and areacode fields are shared by the map listeners, the
 * reverse-geocoding replies and the save button. Saving writes them into the Shop and finishes
 * with RESULT_OK.
 */
package com.telrizo.smt;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.TextOptions;
import com.telrizo.smt.core.BaseActivity;
import com.telrizo.smt.entity.Shop;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.JsonHandler;
import com.telrizo.smt.utils.ToastUtil;
import com.telrizo.smt.view.TitleBarView;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Serves as its own LocationSource and as the location client's listener. The map calls activate
 * and deactivate to start and stop updates, and each fix comes back through onLocationChanged.
 */
public class LocationActivity extends BaseActivity implements AMapLocationListener,LocationSource {

    private static final String TAG = "ContentValues";

    MapView mapView;
    Shop shop;
    TitleBarView titlebar;
    AMap mAmap;
    /**
     * Null until a position has been chosen, either from the Shop's saved coordinates or by a long
     * press; the save button refuses to return a result while it is null.
     */
    Marker mark;
    LatLng shopLocation;
    /**
     * An empty value means the address for shopLocation is not known yet. The save button then
     * looks it up before returning.
     */
    String address;
    String areacode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        // The caller must pass extras containing a Serializable Shop under "shop"; the same key
        // carries the updated Shop back in the result.
        shop= (Shop) getIntent().getExtras().getSerializable("shop");
        titlebar= (TitleBarView) findViewById(R.id.titlebar);
        titlebar.setTitle("我的位置");
        titlebar.setBtnText("","保存");
        titlebar.setTitleBarListener(new TitleBarView.BtnClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
                // Save has three outcomes: no marker shows a hint; a known address returns at
                // once; otherwise the address is looked up first and the screen only finishes when
                // that lookup succeeds.
                if(mark==null){
                    ToastUtil.Toasts(LocationActivity.this,"请长按地图选择您的位置！");
                }else{
                    if(!TextUtils.isEmpty(address)) {
                        shop.setLat(shopLocation.latitude);
                        shop.setLng(shopLocation.longitude);
                        shop.setAddress(address);
                        shop.setAreaCode(areacode);
                        Intent intent = new Intent();
                        intent.putExtra("shop", shop);
                        setResult(RESULT_OK, intent);
                        finish();
                    }else{
                        // The location parameter is longitude first, then latitude. If the reply
                        // status is not 1, nothing is saved and the screen stays open.
                        HttpConfig.post(LocationActivity.this,HttpConfig.AMAP + "/v3/geocode/regeo?output=json&location="+shopLocation.longitude+","+shopLocation.latitude+"&key=YOUR_AMAP_KEY&radius=1000&extensions=all", new RequestParams(), new JsonHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                                super.onSuccess(statusCode, headers, res);
                                if(res.getIntValue("status")==1){
                                    // The address comes from regeocode.formatted_address and the
                                    // area code from regeocode.addressComponent.adcode; both are
                                    // copied into the Shop below.
                                    address=res.getJSONObject("regeocode").getString("formatted_address"); areacode=res.getJSONObject("regeocode").getJSONObject("addressComponent").getString("adcode");
                                    shop.setLat(shopLocation.latitude);
                                    shop.setLng(shopLocation.longitude);
                                    shop.setAddress(address);
                                    shop.setAreaCode(areacode);
                                    Intent intent = new Intent();
                                    intent.putExtra("shop", shop);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }
                        });
                    }
                }
            }
        });

        mapView = (MapView) findViewById(R.id.map);
        // The MapView needs the lifecycle calls forwarded to it (onCreate here, and onPause,
        // onResume, onDestroy and onSaveInstanceState below).
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        mAmap=mapView.getMap();

        // 对amap添加一个地图点击事件
        mAmap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {

            }
        });

        // 对amap添加一个地图长按事件
        mAmap.setOnMapLongClickListener(new AMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                // Clearing removes the previous marker and any name label, so at most one chosen
                // position is shown.
                mAmap.clear();
                shopLocation=latLng;
                MarkerOptions markerOption = new MarkerOptions()
                        .icon(BitmapDescriptorFactory
                                .defaultMarker(210.0F))
                        .position(latLng)
                        .draggable(true)
                        .visible(true);
                // The address is reset before the lookup returns. If save is pressed in the
                // meantime, it runs its own lookup instead of saving the old position's address.
                address="";
                mark = mAmap.addMarker(markerOption);
                mark.showInfoWindow();
                mark.setClickable(true);
                String name="我的商户";
                if(shop!=null&&!TextUtils.isEmpty(shop.getName()))name=shop.getName();

                // The reply arrives asynchronously and fills address and areacode for this press.
                // A reply from an earlier press could still arrive afterwards and overwrite them.
                HttpConfig.post(LocationActivity.this,HttpConfig.AMAP + "/v3/geocode/regeo?output=json&location="+latLng.longitude+","+latLng.latitude+"&key=YOUR_AMAP_KEY&radius=1000&extensions=all", new RequestParams(), new JsonHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                        super.onSuccess(statusCode, headers, res);
                        if(res.getIntValue("status")==1){
                            address=res.getJSONObject("regeocode").getString("formatted_address"); areacode=res.getJSONObject("regeocode").getJSONObject("addressComponent").getString("adcode");
                        }
                    }
                });

            }
        });

        // A saved position only counts when both coordinates are non-null and greater than
        // 0.00001; zero or negative values fall through to live location.
        if(shop!=null&&shop.getLat()!=null&&shop.getLng()!=null&&shop.getLat()>0.00001&&shop.getLng()>0.00001) {
            address=shop.getAddress();
            areacode=shop.getAreaCode();
            LatLng latLng=new LatLng(shop.getLat(), shop.getLng());
            shopLocation=latLng;
            // Only the camera centre moves here; the zoom level is left as it is.
            mAmap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
            MarkerOptions markerOption = new MarkerOptions()
                    .icon(BitmapDescriptorFactory
                            .defaultMarker(210.0F))
                    .position(latLng)
                    .draggable(true)
                    .visible(true);
            mark = mAmap.addMarker(markerOption);
            mark.showInfoWindow();
            mark.setClickable(true);
            String name="我的商户";
            if(!TextUtils.isEmpty(shop.getName()))name=shop.getName();
            // The label shows the shop name, or the default text when the name is empty, at the
            // saved position.
            TextOptions label=new TextOptions();
            label.text(name).fontSize(30).position(latLng);
            mAmap.addText(label);


        }else{
            ToastUtil.Toasts(this,"长按地图可以标记您的商铺位置！");
            // Live location is only enabled when there is no saved position.
            initMyLocation();
        }

    }

    private void initMyLocation() {
        //设置一些amap的属性
        mAmap.setLocationSource(this);// 设置定位监听
        mAmap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        mAmap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位
        mAmap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        // 设置定位的类型为定位模式
        mAmap.getUiSettings().setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);// 设置amap的logo显示在左下方
        mAmap.getUiSettings().setScaleControlsEnabled(true);// 设置是否显示缩放控件
        mAmap.getUiSettings().setCompassEnabled(true);// 显示指南针
        Log.d(TAG, "max = " + mAmap.getMaxZoomLevel() + "min = "
                + mAmap.getMinZoomLevel());// 获得当前地图的放大倍数

    }

    AMapLocationClient mLocationClient;
    AMapLocationClientOption mLocationOption;
    private OnLocationChangedListener mLocationChangeListener=null;
    private AMapLocation mMyLocationPoint;
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        Log.d(TAG, "onLocationChanged");
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                amapLocation.getLocationType();//获取当前定位结果来源
                amapLocation.getLatitude();//获取纬度
                amapLocation.getLongitude();//获取经度
                amapLocation.getAccuracy();//获取精度信息
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(amapLocation.getTime());
                df.format(date);//定位时间
                if (mark == null) address=amapLocation.getAddress();//地址
                amapLocation.getCountry();//国家信息
                amapLocation.getProvince();//省信息
                amapLocation.getCity();//城市信息
                amapLocation.getDistrict();//城区信息
                amapLocation.getRoad();//街道信息
                amapLocation.getCityCode();//城市编码
                if (mark == null) areacode=amapLocation.getAdCode();//地区编码

                if (mark == null) {
                    if (mMyLocationPoint == null) {// 第一次定位移动到当前位置
                        mAmap.moveCamera(CameraUpdateFactory.zoomTo(14));// 设置地图的缩放级别
                    }
                    mMyLocationPoint = amapLocation;
                    mLocationChangeListener.onLocationChanged(mMyLocationPoint);// 显示系统箭头(定位自己的位置)
                }

            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息
                Log.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        }
    }

    @Override
    public void activate(OnLocationChangedListener mOnLocationChangeListener) {
        Log.d(TAG, "activate");
        this.mLocationChangeListener = mOnLocationChangeListener;
        if (mLocationClient == null) {
            initLocation();
        }
    }

    /**
     * Requests continuous high-accuracy fixes every 2000 ms with addresses included, which is what
     * gives getAddress and getAdCode their values in onLocationChanged.
     */
    private void initLocation() {
        //初始化定位
        mLocationClient = new AMapLocationClient(this);
        //设置定位回调监听
        mLocationClient.setLocationListener(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);//设置是否返回地址信息
        mLocationOption.setOnceLocation(false);//设置是否只定位一次
        mLocationOption.setWifiActiveScan(true);//设置是否强制刷新WIFI
        mLocationOption.setMockEnable(false);//设置是否允许模拟位置
        mLocationOption.setInterval(2000);//设置定位间隔,单位毫秒
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();

    }


    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();// 此方法必须重写
        if (null != mLocationClient) {
            mLocationClient.stopLocation();
        }
        // deactivate also destroys the client and sets it to null, so onResume's null check skips
        // startLocation until activate creates a new client.
        deactivate();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();// 此方法必须重写
        if (null != mLocationClient) {
            mLocationClient.startLocation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();// 此方法必须重写
        if (null != mLocationClient) {
            // The client is only non-null here if deactivate has not already destroyed it.
            mLocationClient.onDestroy();
        }
    }

    // 此方法必须重写
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void deactivate() {
        Log.d(TAG, "deactivate");
        mLocationChangeListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient=null;
        }
    }

}
