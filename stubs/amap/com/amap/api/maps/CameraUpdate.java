// Stand-in for the AMap 3D map SDK class com.amap.api.maps.CameraUpdate.
// Here: a new target and/or zoom (absolute or a step), applied by AMap.moveCamera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final float zoomBy;

    CameraUpdate(LatLng target, float zoom, float zoomBy) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }

    CameraPosition apply(CameraPosition from, float minZoom, float maxZoom) {
        float z = Float.isNaN(zoom) ? from.zoom + zoomBy : zoom;
        return new CameraPosition(target != null ? target : from.target, Math.max(minZoom, Math.min(maxZoom, z)));
    }
}
