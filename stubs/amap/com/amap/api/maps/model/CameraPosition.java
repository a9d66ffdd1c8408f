// Stand-in for the AMap 3D map SDK class com.amap.api.maps.model.CameraPosition.
// Here: the camera's centre and zoom level (no tilt or bearing).
package com.amap.api.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
