/*
 * Shows Baidu map suggestions as markers and maps marker taps back to suggestions. setData must
 * come before addToMap, which skips entries without a point, stores each suggestion's index in its
 * marker's extra bundle and adds its point to points. zoomToSpan then fits the camera to those
 * points. onMarkerClick runs only once this overlay is set as the map's marker click listener, and
 * a subclass overrides onPoiClick to act on the index.
 */
package com.ixvenor.EOP.module.workbench.overlayutil;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.SuggestionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts a marker on the map for each suggested place that has a point; a tap on a marker calls
 * onPoiClick with that place's index in the suggestion list.
 */
public class PoiOverlay implements BaiduMap.OnMarkerClickListener {
    private static final String INDEX = "index";
    private final BaiduMap baiduMap;
    private SuggestionResult suggestionResult;
    /**
     * Gathers points across addToMap calls; nothing shown clears it, so the span covers every
     * marker that this overlay has added.
     */
    private final List<LatLng> points = new ArrayList<>();

    public PoiOverlay(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    public void setData(SuggestionResult result) {
        suggestionResult = result;
    }

    public SuggestionResult getSuggestionResult() {
        return suggestionResult;
    }

    public void addToMap() {
        List<SuggestionResult.SuggestionInfo> all = suggestionResult.getAllSuggestions();
        for (int i = 0; i < all.size(); i++) {
            // A skipped entry still advances i, so the index in each marker stays the suggestion's
            // position in the full list, not a count of markers.
            if (all.get(i).pt == null) continue;
            Bundle extra = new Bundle();
            extra.putInt(INDEX, i);
            baiduMap.addOverlay(new MarkerOptions().position(all.get(i).pt)
                    .icon(BitmapDescriptorFactory.fromAssetWithDpi("Icon_mark1.png")).extraInfo(extra));
            points.add(all.get(i).pt);
        }
    }

    /** Centres the map on the middle of the markers, zoomed out until they all fit. */
    public void zoomToSpan() {
        if (points.isEmpty()) return;
        // The bounds start at the opposite extremes, so the first point sets all four.
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (LatLng p : points) {
            minLat = Math.min(minLat, p.latitude);
            maxLat = Math.max(maxLat, p.latitude);
            minLng = Math.min(minLng, p.longitude);
            maxLng = Math.max(maxLng, p.longitude);
        }
        double span = Math.max(maxLat - minLat, maxLng - minLng);
        // Zoom is about log2(360 / span), clamped to 3..18. For example, a span of 0.1 degrees
        // gives log2(3600) ≈ 11.8, floored to 11. A single point, or identical points, gives span
        // 0 and zoom 18.
        float zoom = span <= 0 ? 18 : (float) Math.max(3, Math.min(18, Math.floor(Math.log(360 / span) / Math.log(2))));
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
                .target(new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2)).zoom(zoom).build()));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Bundle extra = marker.getExtraInfo();
        // Markers without an index, such as those from other overlays, are not consumed, so the
        // map handles them as usual. Otherwise the result is onPoiClick's answer, false by
        // default.
        return extra != null && extra.containsKey(INDEX) && onPoiClick(extra.getInt(INDEX));
    }

    public boolean onPoiClick(int index) {
        return false;
    }
}
