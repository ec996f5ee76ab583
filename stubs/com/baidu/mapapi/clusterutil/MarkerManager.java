// Stand-in for the Baidu map SDK's com.baidu.mapapi.clusterutil.MarkerManager: groups of markers that are cleared together.
package com.baidu.mapapi.clusterutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class MarkerManager {
    private final BaiduMap map;

    public MarkerManager(BaiduMap map) {
        this.map = map;
    }

    public Collection newCollection() {
        return new Collection();
    }

    public class Collection {
        private final List<Marker> markers = new ArrayList<>();

        public Marker addMarker(MarkerOptions options) {
            Marker m = (Marker) map.addOverlay(options);
            markers.add(m);
            return m;
        }

        public List<Marker> getMarkers() {
            return markers;
        }

        public void clear() {
            for (Marker m : markers) {
                m.remove();
            }
            markers.clear();
        }
    }
}
