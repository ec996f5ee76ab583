// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.route.RoutePlanSearch: without Baidu's route service each search reports a NETWORK_ERROR result to the listener on the main thread.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class RoutePlanSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    /**
     * The option is never read here, while the SDK plans the route between the start and end it
     * holds.
     */
    public boolean walkingSearch(WalkingRoutePlanOption option) {
        final OnGetRoutePlanResultListener l = listener;
        final WalkingRouteResult result = new WalkingRouteResult();
        result.error = SearchResult.ERRORNO.NETWORK_ERROR;
        return l != null && handler.post(() -> l.onGetWalkingRouteResult(result));
    }

    public boolean transitSearch(TransitRoutePlanOption option) {
        final OnGetRoutePlanResultListener l = listener;
        final TransitRouteResult result = new TransitRouteResult();
        result.error = SearchResult.ERRORNO.NETWORK_ERROR;
        return l != null && handler.post(() -> l.onGetTransitRouteResult(result));
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        final OnGetRoutePlanResultListener l = listener;
        final DrivingRouteResult result = new DrivingRouteResult();
        result.error = SearchResult.ERRORNO.NETWORK_ERROR;
        return l != null && handler.post(() -> l.onGetDrivingRouteResult(result));
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
