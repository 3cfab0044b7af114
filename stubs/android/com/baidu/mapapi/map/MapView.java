/*
 * Stand-in for the Baidu map SDK's map view (not served here; a renderer): it draws nothing, but a
 * tap on it is a tap on the place under that point, from the map's centre and zoom, or on the
 * marker drawn there.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
    /** A marker within this many pixels of a tap is the one tapped. */
    private static final int MARKER_RADIUS = 24;
    private final BaiduMap map = new BaiduMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            LatLng point = toLatLng(event.getX(), event.getY());
            for (Marker marker : map.markers()) {
                float[] at = toPixels(marker.getPosition());
                if (Math.hypot(at[0] - event.getX(), at[1] - event.getY()) <= MARKER_RADIUS && map.clickMarker(marker)) {
                    return true;
                }
            }
            map.clickMap(point);
        }
        return true;
    }

    /** Metres a pixel spans at the map's zoom and latitude (Web Mercator, 256-pixel tiles). */
    private double metresPerPixel() {
        MapStatus status = map.getMapStatus();
        return 156543.03 * Math.cos(Math.toRadians(status.target.latitude)) / Math.pow(2, status.zoom);
    }

    private LatLng toLatLng(float x, float y) {
        MapStatus status = map.getMapStatus();
        double mpp = metresPerPixel();
        double lat = status.target.latitude - (y - getHeight() / 2f) * mpp / 111320;
        double lng = status.target.longitude
                + (x - getWidth() / 2f) * mpp / (111320 * Math.cos(Math.toRadians(status.target.latitude)));
        return new LatLng(lat, lng);
    }

    private float[] toPixels(LatLng point) {
        MapStatus status = map.getMapStatus();
        double mpp = metresPerPixel();
        float x = (float) (getWidth() / 2f + (point.longitude - status.target.longitude)
                * 111320 * Math.cos(Math.toRadians(status.target.latitude)) / mpp);
        float y = (float) (getHeight() / 2f - (point.latitude - status.target.latitude) * 111320 / mpp);
        return new float[]{x, y};
    }
}
