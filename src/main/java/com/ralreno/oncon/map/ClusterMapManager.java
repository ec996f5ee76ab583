/*
 * Adapts a clustering manager to the app's map view. Items are added, cluster() groups them into
 * markers, and taps on a group or on a single item are passed to app listeners. The clustering
 * manager is built only when LocationHelper.mapType is "MAP_TYPE_BAIDU", and each method repeats
 * that check before touching it. Under any other map type every call does nothing, and the getters
 * return 0 or null. The selected item is tracked as an index on the clustering manager, which
 * callers read and write through this class.
 */
package com.ralreno.oncon.map;

import android.content.Context;

import com.baidu.mapapi.clusterutil.MarkerManager;
import com.baidu.mapapi.clusterutil.clustering.Cluster;
import com.baidu.mapapi.clusterutil.clustering.ClusterManager;
import com.baidu.mapapi.map.BaiduMap;
import com.ralreno.onloc.locqry.LocInfo;

import unnamed.LocationHelper;

public class ClusterMapManager<T extends LocInfo> {


    Context context;

    CustomMapView mapView;

    BaiduMap baiduMap;

    /**
     * Raw-typed clustering manager; it stays null unless the constructor saw the "MAP_TYPE_BAIDU"
     * map type.
     */
    ClusterManager clusterManager;


    public ClusterMapManager(Context context, CustomMapView mapView) {
        this.context = context;
        this.mapView = mapView;
        if (LocationHelper.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduMap = mapView.baiduMapView.getMap();
            clusterManager = new ClusterManager
                    <T>(context, baiduMap);
            // The clustering manager receives this map's status-change and marker-click events. A
            // later setOnMarkerClickListener on the same map would take marker clicks away from
            // it.
            baiduMap.setOnMapStatusChangeListener
                    (clusterManager);
            baiduMap.setOnMarkerClickListener
                    (clusterManager);
        }
    }

    public void addItem(LocInfo item) {
        if (LocationHelper.mapType.equals("MAP_TYPE_BAIDU")) {
            clusterManager.addItem(item);
        }
    }

    /**
     * Empties the item list and both marker collections, the one for single items and the one for
     * groups, null-checking each collection before clearing it.
     */
    public void clearAll() {
        if (LocationHelper.mapType.equals("MAP_TYPE_BAIDU")) {
            clusterManager.clearItems();
            MarkerManager.Collection markerCollection = clusterManager
                    .getMarkerCollection();
            if (null != markerCollection) {
                markerCollection.clear();
            }
            MarkerManager.Collection clusterMarkerCollection = clusterManager
                    .getClusterMarkerCollection();
            if (null != clusterMarkerCollection) {
                clusterMarkerCollection.clear();
            }
        }
    }

    public void cluster() {
        if (LocationHelper.mapType.equals("MAP_TYPE_BAIDU")) {
            clusterManager.cluster();
        }
    }

    /**
     * 获取地图选择的点索引
     */
    public int getSelectedIndex() {
        if (LocationHelper.mapType.equals("MAP_TYPE_BAIDU")) {
            return clusterManager.selectedInfoIdx;
        }
        return 0;
    }

    public LocInfo getSelectedItem() {
        if (LocationHelper.mapType.equals("MAP_TYPE_BAIDU")) {
            // Resolves the stored selection index to its item through the clustering manager, so
            // the result follows whatever setSelectedIndex last wrote.
            return (LocInfo) clusterManager.getItemByIdx(clusterManager.selectedInfoIdx);
        }
        return null;
    }

    public void highlightItem(LocInfo item) {
        if (LocationHelper.mapType.equals("MAP_TYPE_BAIDU")) {
            clusterManager.setClickIcon(item);
        }
    }

    public void setNeedAnchor(boolean needAnchor) {
        if (LocationHelper.mapType.equals("MAP_TYPE_BAIDU")) {
            clusterManager.needAnchor = needAnchor;
        }
    }

    //This listener is called when you click to multi-point icon
    public void setClusterClickListener(final OnClusterClickListener<T> clusterClickListener) {
        if (LocationHelper.mapType.equals("MAP_TYPE_BAIDU")) {
            clusterManager
                    .setOnClusterClickListener(new
                                                       ClusterManager.OnClusterClickListener<LocInfo>() {
                        @Override
                        public boolean onClusterClick(Cluster<LocInfo> cluster) {
                            // Each tap wraps the tapped group in a new holder, and the listener
                            // reads the group's items through getClusterItems.
                            ClusterHolder<LocInfo> clusterHolder = new ClusterHolder<LocInfo>();
                            clusterHolder.cluster = cluster;
                            if (null != clusterClickListener) {
                                clusterClickListener.onClusterClick(clusterHolder);
                            }

                            // The app listener's boolean result is ignored, and false is always
                            // returned to the clustering manager.
                            return false;
                        }
                    });
        }
    }

    //This listener is called when you click on a single icon
    public void setClusterItemClickListener(final OnClusterItemClickListener<T>
                                                    clusterItemClickListener) {
        if (LocationHelper.mapType.equals("MAP_TYPE_BAIDU")) {
            clusterManager
                    .setOnClusterItemClickListener(new ClusterManager
                            .OnClusterItemClickListener<LocInfo>() {
                        @Override
                        public boolean onClusterItemClick(LocInfo item) {
                            if (null != clusterItemClickListener) {
                                clusterItemClickListener.onClusterItemClick(item);
                            }
                            // As with group taps, false is returned whatever the app listener
                            // answers.
                            return false;
                        }
                    });
        }
    }

    /**
     * 设置地图选择的点索引
     */
    public void setSelectedIndex(int index) {
        if (LocationHelper.mapType.equals("MAP_TYPE_BAIDU")) {
            clusterManager.selectedInfoIdx = index;
        }
    }


    public void clearClickIcon(LocInfo t) {
        if (LocationHelper.mapType.equals("MAP_TYPE_BAIDU")) {
            clusterManager.setUnClickIcon(t);
        }
    }


    /**
     * Callbacks take LocInfo rather than the declared T, so implementations work with the base
     * type.
     */
    public interface OnClusterItemClickListener<T extends LocInfo> {
        boolean onClusterItemClick(LocInfo t);
    }

    public interface OnClusterClickListener<T extends LocInfo> {
        boolean onClusterClick(ClusterHolder<LocInfo> clusterHolder);
    }


}
