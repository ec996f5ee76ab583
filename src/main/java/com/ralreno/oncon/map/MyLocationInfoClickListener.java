/*
 * Shows a given view as an info window when the user's location dot is tapped. It is placed at the
 * location given when the listener was bound, not at any later position.
 */
package com.ralreno.oncon.map;

import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.model.LatLng;

import unnamed.LocationData;

/**
 * 点击跟随定位物出现的一个气泡，弹出一个view框
 */
class MyLocationInfoClickListener implements BaiduMap.OnMyLocationClickListener {

    final MapManager mapManager;
    final LocationData location;
    final View view;

    MyLocationInfoClickListener(MapManager mapManager, LocationData location, View clickView) {
        this.mapManager = mapManager;
        this.location = location;
        view = clickView;
    }


    @Override
    public boolean onMyLocationClick() {
        //获取定位点的地理位置
        final LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());

        //创建InfoWindow
        //创建一个点击监听者
        MyLocationInfoWindowClickListener listener = new MyLocationInfoWindowClickListener(this);

        // As with marker taps, the view becomes a bitmap offset -47 from the point, and the window
        // is kept in MapManager's infoWindow field.
        mapManager.infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(view),
                ll, -47, listener);
        mapManager.baiduMap.showInfoWindow(mapManager.infoWindow);
        return true;
    }
}
