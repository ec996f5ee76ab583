// Stand-in for the Baidu map SDK's com.baidu.mapapi.clusterutil.clustering.ClusterItem: an item the cluster manager puts on the map (position a LatLng, images BitmapDescriptors, typed Object as the app's items declare them).
package com.baidu.mapapi.clusterutil.clustering;

public interface ClusterItem {
    Object getPosition();

    Object getBitmapDescriptor();

    Object getBitmapDescriptorOnClick();
}
