/* Stand-in for the Baidu map SDK's geometry (not served here): distances on the earth's sphere. */
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class SpatialRelationUtil {
    private static final double EARTH_RADIUS = 6378137;

    /** Whether the point lies within radius metres of the centre (great-circle distance). */
    public static boolean isCircleContainsPoint(LatLng center, int radius, LatLng point) {
        double lat1 = Math.toRadians(center.latitude), lat2 = Math.toRadians(point.latitude);
        double dLat = lat2 - lat1, dLng = Math.toRadians(point.longitude - center.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h)) <= radius;
    }
}
