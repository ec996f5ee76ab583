/*
 * A LinearLayout that puts the map SDK behind one view. When LocationHelper.defaultMapType is
 * "MAP_TYPE_BAIDU" it inflates a Baidu layout and routes each call to a MapManager bound to that
 * MapView. Every public method checks the same map type again and otherwise does nothing or
 * returns false or 0, so mapDelegate and baiduMapView are only set in that case. Lifecycle methods
 * pass straight to the MapView, so the hosting screen is the one to call them.
 */
package com.ralreno.oncon.map;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.MapView;
import com.ralreno.oncon.R;
import com.ralreno.onloc.locqry.LocInfo;

import java.util.List;

import unnamed.LocationData;
import unnamed.LocationHelper;
import unnamed.MapLocationListener;

public class CustomMapView extends LinearLayout {

    /**
     * Set only by initView in Baidu mode, and stays null otherwise.
     */
    public MapView baiduMapView;

    /**
     * Does the overlay, popup, route and location work. It is created and bound to the MapView in
     * initView.
     */
    MapManager mapDelegate;

    public CustomMapView(Context context) {
        super(context);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initView() {
        if (LocationHelper.defaultMapType.equals("MAP_TYPE_BAIDU")) {
            LayoutInflater.from(getContext()).inflate(R.layout.widget_mapview_baidu, this);
            baiduMapView = findViewById(R.id.baidu_map);
            mapDelegate = new MapManager(getContext());
            mapDelegate.bindMapView(baiduMapView);
            return;
        }
    }

    /**
     * 百度地图
     */
    public void showLocation(LocationData loc) {
        if (LocationHelper.defaultMapType.equals("MAP_TYPE_BAIDU")) {
            mapDelegate.showPopup(loc);
            return;
        }
    }

    public void showLocationView(View locationView, LocationData loc) {
        if (LocationHelper.defaultMapType.equals("MAP_TYPE_BAIDU")) {
            mapDelegate.showViewAt(locationView, loc);
            return;
        }
    }

    public boolean isCanMove() {
        if (LocationHelper.defaultMapType.equals("MAP_TYPE_BAIDU")) {
            // Reads the delegate's playing field, the same field setCanMove writes.
            return mapDelegate.playing;
        }
        return false;
    }

    public void clearOverlays() {
        if (LocationHelper.defaultMapType.equals("MAP_TYPE_BAIDU")) {
            mapDelegate.clearMap();
            return;
        }
    }

    public void startAnimation() {
        if (LocationHelper.defaultMapType.equals("MAP_TYPE_BAIDU")) {
            mapDelegate.startPlayback();
            return;
        }
    }

    public void stopAnimation() {
        if (LocationHelper.defaultMapType.equals("MAP_TYPE_BAIDU")) {
            // Stopping is done through the delegate's disableLocation.
            mapDelegate.disableLocation();
            return;
        }
    }

    public int getMoveIdx() {
        if (LocationHelper.defaultMapType.equals("MAP_TYPE_BAIDU")) {
            // Returns 0 outside Baidu mode, the same value as the first index.
            return mapDelegate.getPlayIndex();
        }
        return 0;
    }

    public void release() {
        if (LocationHelper.defaultMapType.equals("MAP_TYPE_BAIDU")) {
            // Clears only route overlays. The MapView itself is torn down in onDestroy.
            mapDelegate.clearRouteOverlays();
            return;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onDestroy() {
        if (LocationHelper.defaultMapType.equals("MAP_TYPE_BAIDU")) {
            baiduMapView.onDestroy();
            return;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onPause() {
        if (LocationHelper.defaultMapType.equals("MAP_TYPE_BAIDU")) {
            baiduMapView.onPause();
            return;
        }
    }

    public void onResume() {
        if (LocationHelper.defaultMapType.equals("MAP_TYPE_BAIDU")) {
            baiduMapView.onResume();
            return;
        }
    }


    public void setLocationListener(MapLocationListener listener) {
        if (LocationHelper.defaultMapType.equals("MAP_TYPE_BAIDU")) {
            // The one-argument form enables location with the listener. The two-argument form
            // below goes through disableLocationAndRequest with fixPos.
            mapDelegate.enableLocation(listener);
            return;
        }
    }

    public void setLocationListener(MapLocationListener listener, boolean fixPos) {
        if (LocationHelper.defaultMapType.equals("MAP_TYPE_BAIDU")) {
            mapDelegate.disableLocationAndRequest(listener, fixPos);
            return;
        }
    }

    public void clearMarkers() {
        if (LocationHelper.defaultMapType.equals("MAP_TYPE_BAIDU")) {
            mapDelegate.removePopup();
            return;
        }
    }

    public void showMarker(LocationData loc, int pos, View contentView) {
        if (LocationHelper.defaultMapType.equals("MAP_TYPE_BAIDU")) {
            mapDelegate.showPoiMarker(loc, pos, contentView);
            return;
        }
    }

    public void showLocations(List<LocInfo> locInfoList, LocInfo currInfo) {
        if (LocationHelper.defaultMapType.equals("MAP_TYPE_BAIDU")) {
            mapDelegate.setLocInfos(locInfoList, currInfo);
            return;
        }
    }

    public void showMarkerAt(View popupView, LocationData location) {
        if (LocationHelper.defaultMapType.equals("MAP_TYPE_BAIDU")) {
            mapDelegate.bindMyLocationClick(popupView, location);
            return;
        }
    }

    public void setTargetWithZoom(LocationData center, float zoomLevel) {
        if (LocationHelper.defaultMapType.equals("MAP_TYPE_BAIDU")) {
            mapDelegate.moveToWithZoom(center, zoomLevel);
            return;
        }
    }

    @Override
    public void removeView(View v) {
        // Overrides LinearLayout.removeView. In Baidu mode the view goes to the delegate and super
        // is never called, and in any other mode the call is dropped.
        if (LocationHelper.defaultMapType.equals("MAP_TYPE_BAIDU")) {
            mapDelegate.removeView(v);
            return;
        }
    }

    public void setZoomLevel(float zoomLevel) {

        if (LocationHelper.defaultMapType.equals("MAP_TYPE_BAIDU")) {
            mapDelegate.zoomTo(zoomLevel);
            return;
        }
    }

    public void setCanMove(boolean move) {
        if (LocationHelper.defaultMapType.equals("MAP_TYPE_BAIDU")) {
            // Assigns the delegate's field directly, with no method call.
            mapDelegate.playing = move;
            return;
        }
    }

    public void setDriveRoute(DrivingRouteResultWrapper wrapper) {
        if (LocationHelper.defaultMapType.equals("MAP_TYPE_BAIDU")) {
            mapDelegate.showDrivingRoute(wrapper);
            return;
        }
    }

    public void setMyLocation(LocationData loc) {
        if (LocationHelper.defaultMapType.equals("MAP_TYPE_BAIDU")) {
            mapDelegate.showMyLocation(loc);
            return;
        }
    }

    public void setMyLocationUnChangeTargetAndZoom(LocationData myLoc) {
        if (LocationHelper.defaultMapType.equals("MAP_TYPE_BAIDU")) {
            // Uses the delegate's updateMyLocation, as opposed to showMyLocationAndCenter used by
            // setMyLocationUnChangeZoom.
            mapDelegate.updateMyLocation(myLoc);
            return;
        }
    }

    public void setMyLocationUnChangeZoom(LocationData myLoc) {
        if (LocationHelper.defaultMapType.equals("MAP_TYPE_BAIDU")) {
            mapDelegate.showMyLocationAndCenter(myLoc);
            return;
        }
    }

    public void setOnMapReadyListener(MapReadyListener listener) {
        if (LocationHelper.defaultMapType.equals("MAP_TYPE_BAIDU")) {
            mapDelegate.setMapReadyListener(listener);
            return;
        }
    }

    public void setPoi(PoiResultWrapper wrapper) {
        if (LocationHelper.defaultMapType.equals("MAP_TYPE_BAIDU")) {
            mapDelegate.showPoiResult(wrapper);
            return;
        }
    }

    public void setPoiClickListener(PoiClickListener listener) {
        if (LocationHelper.defaultMapType.equals("MAP_TYPE_BAIDU")) {
            mapDelegate.setPoiClickListener(listener);
            return;
        }
    }

    public void setRouteViewClickListener(RouteViewClickListener listener) {
        if (LocationHelper.defaultMapType.equals("MAP_TYPE_BAIDU")) {
            mapDelegate.setRouteClickListener(listener);
            return;
        }
    }

    public void setTarget(LocationData loc) {
        if (LocationHelper.defaultMapType.equals("MAP_TYPE_BAIDU")) {
            mapDelegate.moveTo(loc);
            return;
        }
    }

    public void setTransitRoute(TransitRouteResultWrapper wrapper) {
        if (LocationHelper.defaultMapType.equals("MAP_TYPE_BAIDU")) {
            mapDelegate.showTransitRoute(wrapper);
            return;
        }
    }

    public void setWalkingRoute(WalkingRouteResultWrapper wrapper) {
        if (LocationHelper.defaultMapType.equals("MAP_TYPE_BAIDU")) {
            mapDelegate.showWalkingRoute(wrapper);
            return;
        }
    }

    /**
     * Set through setOnMapReadyListener and passed on to the delegate.
     */
    public interface MapReadyListener {
        void onMapReady();
    }

    /**
     * Receives the location of a walk or drive tap on route views, set through
     * setRouteViewClickListener.
     */
    public interface RouteViewClickListener {
        void onWalkClick(LocationData loc);
        void onDriveClick(LocationData loc);
    }

    /**
     * Receives the tapped CustomPoiInfo, set through setPoiClickListener.
     */
    public interface PoiClickListener {
        void onPoiClick(CustomPoiInfo poiInfo);
    }

    /**
     * Android uses this constructor when inflating the view from XML. Like the others, it ends
     * with initView.
     */
    public CustomMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CustomMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomMapView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }
}
