// Stand-in for the Baidu route search: no map server; a driving search answers one route as long as the
// great-circle distance between the two points, timed at a fixed average town speed, on the main thread.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

public class RoutePlanSearch {
    private static final double AVERAGE_SPEED = 30 / 3.6; // 30 km/h in metres per second
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        final DrivingRouteResult result = new DrivingRouteResult();
        LatLng from = option.from == null ? null : option.from.location;
        LatLng to = option.to == null ? null : option.to.location;
        if (from == null || to == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            // The option's policy is never read, so every search gives the same single route,
            // where the Baidu SDK plans road routes by that policy.
            double metres = DistanceUtil.getDistance(from, to);
            result.routeLines.add(new RouteLine((int) Math.round(metres), (int) Math.round(metres / AVERAGE_SPEED)));
        }
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onGetDrivingRouteResult(result);
            }
        });
        return true;
    }

    /** Later answers are dropped. */
    public void destroy() {
        listener = null;
    }
}
