// Stand-in for the Baidu map SDK's com.baidu.mapapi.overlayutil.OverlayManager: puts a group of overlays on a map, takes them off, and zooms the map to show them all.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
    final BaiduMap baiduMap;
    final List<Overlay> overlays = new ArrayList<>();

    public OverlayManager(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    /** The overlays to add, and the points zoomToSpan must show. */
    abstract List<OverlayOptions> getOverlayOptions();

    abstract List<LatLng> getPoints();

    public final void addToMap() {
        removeFromMap();
        for (OverlayOptions o : getOverlayOptions()) {
            overlays.add(baiduMap.addOverlay(o));
        }
    }

    public final void removeFromMap() {
        for (Overlay o : overlays) {
            o.remove();
        }
        overlays.clear();
    }

    public void zoomToSpan() {
        List<LatLng> points = getPoints();
        if (points.isEmpty()) {
            return;
        }
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        for (LatLng p : points) {
            b.include(p);
        }
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(b.build()));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
