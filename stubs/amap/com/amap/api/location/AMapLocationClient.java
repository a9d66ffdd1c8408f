// Stand-in for the AMap location SDK class com.amap.api.location.AMapLocationClient.
// Here: hands on the location Android reports. startLocation posts a fix to the main thread: the
// newer of LocationManager's last known GPS and network locations (error code 0; with
// needAddress, the address parts come from Android's Geocoder when it has them), or error 12 when
// the location permission is missing or no location is known. Once-mode delivers once; otherwise
// a fix follows every interval until stopLocation or onDestroy.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            AMapLocation location = locate();
            if (option.onceLocation) {
                started = false;
            } else {
                handler.postDelayed(this, option.interval);
            }
            if (listener != null) listener.onLocationChanged(location);
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(locate);
        started = true;
        handler.post(locate);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(locate);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location gps;
        Location network;
        try {
            gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            network = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            return new AMapLocation(12, "缺少定位权限");
        }
        Location last = gps == null || (network != null && network.getTime() > gps.getTime()) ? network : gps;
        if (last == null) {
            return new AMapLocation(12, "无法获取定位");
        }
        AMapLocation location = new AMapLocation(last);
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(last.getLatitude(), last.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    location.country = a.getCountryName() == null ? "" : a.getCountryName();
                    location.province = a.getAdminArea() == null ? "" : a.getAdminArea();
                    location.city = a.getLocality() == null ? "" : a.getLocality();
                    location.district = a.getSubLocality() == null ? "" : a.getSubLocality();
                    location.road = a.getThoroughfare() == null ? "" : a.getThoroughfare();
                    location.address = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : "";
                }
            } catch (IOException e) {
                // no address service: the address parts stay empty
            }
        }
        return location;
    }
}
