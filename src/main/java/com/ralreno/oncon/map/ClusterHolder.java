/*
 * Wraps one map cluster of location items. getClusterItems returns null unless
 * LocationHelper.mapType is "MAP_TYPE_BAIDU" and a cluster has been set.
 */
package com.ralreno.oncon.map;

import com.baidu.mapapi.clusterutil.clustering.Cluster;
import com.ralreno.onloc.locqry.LocInfo;

import java.util.Collection;

import unnamed.LocationHelper;

/**
 * 区块内多点信息
 */
public class ClusterHolder<T extends LocInfo> {


    /** 百度地图用 . */
    public Cluster<T> cluster;


    public Collection<T> getClusterItems() {
        if (LocationHelper.mapType.equals("MAP_TYPE_BAIDU")) {
            if (null != cluster) {
                return cluster.getItems();
            }
        }
        return null;
    }


}
