/*
 * Closes the open marker info window on tap, through the map manager reached from the marker click
 * listener, and clears the manager's stored window.
 */
package com.ralreno.oncon.map;

import com.baidu.mapapi.map.InfoWindow;

/**
 * 点击标注气泡：关闭气泡
 */
class MarkerInfoWindowClickListener implements InfoWindow.OnInfoWindowClickListener {
    final MarkerInfoClickListener markerInfoClickListener;

    MarkerInfoWindowClickListener(MarkerInfoClickListener markerInfoClickListener) {
        this.markerInfoClickListener = markerInfoClickListener;
    }

    @Override
    public void onInfoWindowClick() {
        markerInfoClickListener.mapManager.baiduMap.hideInfoWindow();
        // Clearing the reference keeps the manager's state in line with the window it just hid.
        markerInfoClickListener.mapManager.infoWindow = null;
    }
}
