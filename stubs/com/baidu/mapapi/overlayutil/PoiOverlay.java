// Stand-in for the Baidu map SDK's com.baidu.mapapi.overlayutil.PoiOverlay: a marker for each place of a search result; a tap on one calls onPoiClick with its index.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay extends OverlayManager {
    private PoiResult poiResult;

    public PoiOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(PoiResult result) {
        poiResult = result;
    }

    public PoiResult getPoiResult() {
        return poiResult;
    }

    @Override
    List<LatLng> getPoints() {
        List<LatLng> points = new ArrayList<>();
        if (poiResult != null) {
            for (PoiInfo poi : poiResult.getAllPoi()) {
                if (poi.location != null) {
                    points.add(poi.location);
                }
            }
        }
        return points;
    }

    @Override
    List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<>();
        if (poiResult != null) {
            for (PoiInfo poi : poiResult.getAllPoi()) {
                // Places without a location still get a marker here, and there is no cap; Baidu's
                // PoiOverlay skips those and draws at most ten numbered markers.
                options.add(new MarkerOptions().position(poi.location)
                        .icon(BitmapDescriptorFactory.fromResource(android.R.drawable.ic_menu_mylocation)));
            }
        }
        return options;
    }

    public boolean onPoiClick(int index) {
        return false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        int index = overlays.indexOf(marker);
        return index >= 0 && onPoiClick(index);
    }
}
