/*
 * Declares callbacks that receive walking, transit and driving route results, each paired with the
 * app's error code.
 */
package com.ralreno.oncon.map;

/**
 * 线路规划的回调，由 RoutePlanHelper 转交步行、公交、驾车结果。
 */
public interface RoutePlanner {

    interface RouteSearchCallback {
        void onGetWalkingRouteResult(WalkingRouteResultWrapper result);

        void onGetTransitRouteResult(TransitRouteResultWrapper result);

        void onGetDrivingRouteResult(DrivingRouteResultWrapper result);
    }
}
