// Stand-in for the AMap 3D map SDK class com.amap.api.maps.AMapOptions.
// Here: only the logo position constant.
package com.amap.api.maps;

public final class AMapOptions {
    public static final int LOGO_POSITION_BOTTOM_LEFT = 0;

    private AMapOptions() {
    }
}
