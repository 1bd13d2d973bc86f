// Stand-in for the Baidu POI search: no map server; it asks Android's Geocoder for the keyword in the
// city and answers on the main thread, RESULT_NOT_FOUND when the Geocoder has nothing.
package com.baidu.mapapi.search.poi;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import java.util.List;
import java.util.Locale;

public class PoiSearch {
    private static final String TAG = "PoiSearch";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** Lets go of the listener, as the SDK's destroy releases the search. */
    public void destroy() {
        listener = null;
    }

    public boolean searchInCity(final PoiCitySearchOption option) {
        Context context = SDKInitializer.getContext();
        if (context == null || option.keyword == null || !Geocoder.isPresent()) {
            answer(option, null);
            return false;
        }
        final String query = option.city == null ? option.keyword : option.city + " " + option.keyword;
        final int max = (option.pageNum + 1) * option.pageCapacity;
        final Geocoder geocoder = new Geocoder(context, Locale.CHINA);
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(query, max, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    answer(option, addresses);
                }

                @Override
                public void onError(String message) {
                    Log.w(TAG, "地址查询失败：" + message);
                    answer(option, null);
                }
            });
        } else {
            new Thread(() -> {
                List<Address> addresses = null;
                try {
                    addresses = geocoder.getFromLocationName(query, max);
                } catch (Exception e) {
                    Log.w(TAG, "地址查询失败：" + e);
                }
                answer(option, addresses);
            }).start();
        }
        return true;
    }

    private void answer(PoiCitySearchOption option, List<Address> addresses) {
        final PoiResult result = new PoiResult();
        int first = option.pageNum * option.pageCapacity, index = 0;
        if (addresses != null) {
            for (Address a : addresses) {
                if (!a.hasLatitude() || !a.hasLongitude()) {
                    continue;
                }
                if (index >= first && index < first + option.pageCapacity) {
                    PoiInfo poi = new PoiInfo();
                    poi.name = a.getFeatureName() != null ? a.getFeatureName() : option.keyword;
                    poi.address = a.getAddressLine(0);
                    poi.location = new LatLng(a.getLatitude(), a.getLongitude());
                    result.pois.add(poi);
                }
                index++;
            }
        }
        // Unlike the Baidu server's total of all matches, this count stops at the cap passed to
        // the Geocoder. For pageNum 1 and pageCapacity 10 it asks for at most 20 addresses, so
        // getTotalPoiNum never exceeds 20, and addresses without coordinates are not counted.
        result.total = index;
        result.error = result.pois.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onGetPoiResult(result);
            }
        });
    }
}
