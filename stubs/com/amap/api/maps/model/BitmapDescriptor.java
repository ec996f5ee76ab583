// Stand-in for the AMap map SDK's com.amap.api.maps.model.BitmapDescriptor: the image of a marker (a drawable resource).
package com.amap.api.maps.model;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
