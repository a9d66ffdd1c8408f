// Stand-in for the AMap 3D map SDK class com.amap.api.maps.model.VisibleRegion.
// Here: the top-left (farLeft) and bottom-right (nearRight) corners of the map on screen.
package com.amap.api.maps.model;

public final class VisibleRegion {
    public final LatLng farLeft;
    public final LatLng nearRight;

    public VisibleRegion(LatLng farLeft, LatLng nearRight) {
        this.farLeft = farLeft;
        this.nearRight = nearRight;
    }
}
