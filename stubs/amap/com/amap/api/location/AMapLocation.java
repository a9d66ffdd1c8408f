// Stand-in for the AMap location SDK class com.amap.api.location.AMapLocation.
// Here: an android.location.Location plus the error code (0 = success, 12 = no location: the
// permission is missing or Android knows no location) and the address parts, which are empty
// strings unless Android's Geocoder knows them (AMapLocationClient fills them).
package com.amap.api.location;

import android.location.Location;
import android.location.LocationManager;

public class AMapLocation extends Location {
    private final int errorCode;
    private final String errorInfo;
    String country = "";
    String province = "";
    String city = "";
    String district = "";
    String road = "";
    String address = "";
    String cityCode = "";
    String adCode = "";

    AMapLocation(Location location) {
        super(location);
        errorCode = 0;
        errorInfo = "success";
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /** 1 for a satellite (GPS) fix, 6 for a network (cell/Wi-Fi) fix. */
    public int getLocationType() {
        return LocationManager.GPS_PROVIDER.equals(getProvider()) ? 1 : 6;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getRoad() {
        return road;
    }

    public String getAddress() {
        return address;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAdCode() {
        return adCode;
    }
}
