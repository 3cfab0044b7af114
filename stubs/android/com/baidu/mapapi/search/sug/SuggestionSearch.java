/*
 * Stand-in for the Baidu search SDK's place suggestions (not served here): the places that the
 * device's geocoder finds for the keyword, answered on the main thread.
 */
package com.baidu.mapapi.search.sug;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCoder;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {
    private static final int MAX_RESULTS = 10;
    private OnGetSuggestionResultListener listener;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        // The option's city is never read in this stub, so results come from anywhere the device
        // geocoder knows; the Baidu suggestion search limits its places to the city given.
        GeoCoder.service().getFromLocationName(option.keyword, MAX_RESULTS, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                SuggestionResult result = new SuggestionResult();
                List<SuggestionResult.SuggestionInfo> all = new ArrayList<>();
                for (Address a : addresses) {
                    SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                    info.key = a.getFeatureName() != null ? a.getFeatureName() : a.getAddressLine(0);
                    info.city = a.getLocality();
                    info.pt = a.hasLatitude() && a.hasLongitude() ? new LatLng(a.getLatitude(), a.getLongitude()) : null;
                    all.add(info);
                }
                if (all.isEmpty()) {
                    result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                } else {
                    result.suggestions = all;
                }
                answer(result);
            }

            @Override
            public void onError(String message) {
                SuggestionResult result = new SuggestionResult();
                result.error = SearchResult.ERRORNO.SEARCH_SERVER_INTERNAL_ERROR;
                answer(result);
            }
        });
        return true;
    }

    private void answer(final SuggestionResult result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetSuggestionResult(result);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
