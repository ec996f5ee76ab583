// Stand-in for the route overlays of the Baidu map SDK's overlayutil: draws one route line.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.RouteLine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

abstract class RouteOverlay extends OverlayManager {
    private RouteLine route;

    RouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    void setRoute(RouteLine route) {
        this.route = route;
    }

    @Override
    List<LatLng> getPoints() {
        return route == null ? Collections.<LatLng>emptyList() : route.getWayPoints();
    }

    @Override
    List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<>();
        // Only the line is drawn; Baidu's route overlays also mark start, end and steps.
        if (getPoints().size() >= 2) {
            options.add(new PolylineOptions().width(10).color(0xAA3F51B5).points(getPoints()));
        }
        return options;
    }
}
