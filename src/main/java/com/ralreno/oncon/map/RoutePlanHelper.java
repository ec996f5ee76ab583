/*
 * Connects a route planning client to the app's callback. Walking, transit and driving answers are
 * wrapped with the raw result and a mapped error code and passed on, while mass transit, indoor
 * and biking answers are dropped. setRouteListener has to be called before a search for its result
 * to be delivered. MapManager's route methods draw these wrappers.
 */
package com.ralreno.oncon.map;

import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;

public class RoutePlanHelper {

    RoutePlanSearch routePlanSearch;

    public RoutePlanHelper(RoutePlanSearch routePlanSearch) {
        this.routePlanSearch = routePlanSearch;
    }

    public void setRouteListener(final RoutePlanner.RouteSearchCallback callback) {
        routePlanSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {


            @Override
            public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
                WalkingRouteResultWrapper walkingRouteResultWrapper
                        = new WalkingRouteResultWrapper();
                // Error codes are matched by constant name, and a name missing from
                // SearchErrorCode makes valueOf throw before the callback runs.
                walkingRouteResultWrapper.errorCode = SearchStatus.SearchErrorCode.valueOf
                        (walkingRouteResult.error.name());
                // The full result is kept so its route lines can be drawn later; the wrapper
                // itself does not check for errors.
                walkingRouteResultWrapper.result = walkingRouteResult;
                callback.onGetWalkingRouteResult(walkingRouteResultWrapper);
            }


            @Override
            public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
                TransitRouteResultWrapper t = new TransitRouteResultWrapper();
                t.errorCode = SearchStatus.SearchErrorCode.valueOf(transitRouteResult.error
                        .name());
                t.result = transitRouteResult;
                callback.onGetTransitRouteResult(t);
            }

            // Mass transit results reach no callback.
            @Override
            public void onGetMassTransitRouteResult(MassTransitRouteResult
                                                            massTransitRouteResult) {

            }


            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {

                DrivingRouteResultWrapper drivingRouteResultWrapper
                        = new DrivingRouteResultWrapper();
                // Same name mapping as for walking results.
                drivingRouteResultWrapper.errorCode = SearchStatus.SearchErrorCode.valueOf
                        (drivingRouteResult.error.name());
                drivingRouteResultWrapper.result = drivingRouteResult;
                callback.onGetDrivingRouteResult(drivingRouteResultWrapper);
            }

            // Indoor and biking results are ignored in the same way.
            @Override
            public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

            }

            @Override
            public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

            }

        });
    }
}
