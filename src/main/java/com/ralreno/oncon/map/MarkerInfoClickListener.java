/*
 * Shows a given view as an info window above whichever marker is tapped. The view is turned into a
 * bitmap at tap time, so its contents at that moment are captured.
 */
package com.ralreno.oncon.map;

import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import unnamed.LocationData;

/**
 * 自定义弹窗，气泡
 */
class MarkerInfoClickListener implements BaiduMap.OnMarkerClickListener {
    final MapManager mapManager;
    final LocationData location;
    final View view;

    MarkerInfoClickListener(MapManager mapManager, LocationData location, View clickView) {
        this.mapManager = mapManager;
        this.location = location;
        view = clickView;
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        //获取Marker的地理位置
        final LatLng ll = marker.getPosition();
        //创建一个点击监听者
        MarkerInfoWindowClickListener listener = new MarkerInfoWindowClickListener(this);
        //创建InfoWindow并显示
        mapManager.infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(view),
                ll, -47, listener);
        // The window is stored on the MapManager and placed -47 from the marker's point, and
        // returning true marks the tap as handled.
        mapManager.baiduMap.showInfoWindow(mapManager.infoWindow);
        return true;
    }
}
