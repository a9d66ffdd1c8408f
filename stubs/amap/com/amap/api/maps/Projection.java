// Stand-in for the AMap 3D map SDK class com.amap.api.maps.Projection.
// Here: Web Mercator with 256-pixel tiles (the world is 256 * 2^zoom pixels wide), centred on the
// camera target in the middle of the map view (or of the screen before the view is laid out).
package com.amap.api.maps;

import android.graphics.Point;
import android.util.DisplayMetrics;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.VisibleRegion;

public final class Projection {
    private final double worldSize;
    private final double centerX;
    private final double centerY;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, MapView view) {
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        width = view.getWidth() > 0 ? view.getWidth() : dm.widthPixels;
        height = view.getHeight() > 0 ? view.getHeight() : dm.heightPixels;
        worldSize = 256 * Math.pow(2, camera.zoom);
        centerX = x(camera.target.longitude);
        centerY = y(camera.target.latitude);
    }

    private double x(double lng) {
        return (lng + 180) / 360 * worldSize;
    }

    private double y(double lat) {
        double phi = Math.toRadians(lat);
        return (1 - Math.log(Math.tan(phi) + 1 / Math.cos(phi)) / Math.PI) / 2 * worldSize;
    }

    public Point toScreenLocation(LatLng latLng) {
        return new Point((int) Math.round(x(latLng.longitude) - centerX + width / 2.0),
                (int) Math.round(y(latLng.latitude) - centerY + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double px = centerX + point.x - width / 2.0;
        double py = centerY + point.y - height / 2.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * py / worldSize))));
        return new LatLng(lat, px / worldSize * 360 - 180);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(fromScreenLocation(new Point(0, 0)), fromScreenLocation(new Point(width, height)));
    }
}
