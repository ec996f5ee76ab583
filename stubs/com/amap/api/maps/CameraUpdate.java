// Stand-in for the AMap map SDK's com.amap.api.maps.CameraUpdate: a change of the map's camera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public class CameraUpdate {
    final com.amap.api.maps.model.LatLng target;
    final Float zoom;

    CameraUpdate(com.amap.api.maps.model.LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition apply(CameraPosition from) {
        return new CameraPosition(target != null ? target : from.target, zoom != null ? zoom : from.zoom);
    }
}
