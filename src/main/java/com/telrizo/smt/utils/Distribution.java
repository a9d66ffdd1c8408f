/*
 * Holds a fixed longitude/latitude pair in degrees and computes the great-circle distance between
 * two of them with the haversine formula.
 */
package com.telrizo.smt.utils;

/**
 * 经纬度坐标，计算两点距离
 */
public class Distribution {

    /**
     * Sphere radius in meters; the result is the central angle times this, so it is in meters too.
     */
    private static final double EARTH_RADIUS = 6378137;

    private final double lng;
    private final double lat;

    public Distribution(double lng, double lat) {
        this.lng = lng;
        this.lat = lat;
    }

    /**
     * 两点间的距离，单位米
     */
    public static Double getDistance(Distribution a, Distribution b) {
        double lat1 = Math.toRadians(a.lat);
        double lat2 = Math.toRadians(b.lat);
        double dLat = lat1 - lat2;
        double dLng = Math.toRadians(a.lng) - Math.toRadians(b.lng);
        // s is the central angle in radians; identical points give 0.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2)));
        return s * EARTH_RADIUS;
    }
}
