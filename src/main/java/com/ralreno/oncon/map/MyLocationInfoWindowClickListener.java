/*
 * Closes the location info window on click by hiding it on the map manager's map and clearing the
 * manager's infoWindow field. Both are reached through the MyLocationInfoClickListener given at
 * construction.
 */
package com.ralreno.oncon.map;

import com.baidu.mapapi.map.InfoWindow;

/**
 * 点击定位点气泡：关闭气泡
 */
class MyLocationInfoWindowClickListener implements InfoWindow.OnInfoWindowClickListener {
    final MyLocationInfoClickListener myLocationInfoClickListener;

    MyLocationInfoWindowClickListener(MyLocationInfoClickListener myLocationInfoClickListener) {
        this.myLocationInfoClickListener = myLocationInfoClickListener;
    }

    @Override
    public void onInfoWindowClick() {
        myLocationInfoClickListener.mapManager.baiduMap.hideInfoWindow();
        myLocationInfoClickListener.mapManager.infoWindow = null;
    }
}
