/*
 * Stand-in for the Baidu search SDK's geocoder (not served here): hands the reverse geocoding on to
 * Android's Geocoder, the device's geocoding service, and answers on the main thread.
 */
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class GeoCoder {
    /** One geocoding service for the app, as a device has one. */
    private static Geocoder service;
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    /** The device's geocoder, made on first use with the application's context. */
    public static synchronized Geocoder service() {
        if (service == null) {
            try {
                Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                service = new Geocoder(app);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return service;
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        final Geocoder geocoder = service();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
                try {
                    List<Address> found = geocoder.getFromLocation(option.location.latitude, option.location.longitude, 1);
                    if (found == null || found.isEmpty()) {
                        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                    } else {
                        result.address = found.get(0).getAddressLine(0);
                    }
                } catch (Exception e) {
                    result.error = SearchResult.ERRORNO.SEARCH_SERVER_INTERNAL_ERROR;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onGetReverseGeoCodeResult(result);
                    }
                });
            }
        }).start();
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
