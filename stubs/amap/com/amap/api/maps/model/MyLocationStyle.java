// Stand-in for the AMap 3D map SDK class com.amap.api.maps.model.MyLocationStyle.
// Here: only the location interval setting.
package com.amap.api.maps.model;

public final class MyLocationStyle {
    private long interval = 1000;

    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }
}
