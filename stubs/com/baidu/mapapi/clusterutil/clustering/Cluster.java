// Stand-in for the Baidu map SDK's com.baidu.mapapi.clusterutil.clustering.Cluster: items shown together as one marker.
package com.baidu.mapapi.clusterutil.clustering;

import com.baidu.mapapi.model.LatLng;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {
    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
