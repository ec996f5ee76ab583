/*
 * Drives one map view for the app, and bindMapView must come first because most other methods use
 * the map it stores. On that map it draws place search results and walking, driving or transit
 * routes as overlays, shows the user's location dot, and pans and zooms the camera. It also shows
 * a single reusable popup with walk and drive buttons. It can replay a recorded track: setLocInfos
 * stores the points and a zoom threshold, then startPlayback moves a marker and grows a line along
 * them on a background thread. The playIndex and playing fields carry progress between runs.
 */
package com.ralreno.oncon.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.view.MotionEventCompat;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.onloc.locqry.LocInfo;
import com.ralreno.onloc.locqry.MapUtil;

import java.util.ArrayList;
import java.util.List;

import unnamed.LocationData;
import unnamed.LocationHelper;
import unnamed.MapLocationListener;

public class MapManager {

    /**
     * Pause between two track points during playback, in milliseconds.
     */
    private static final int ANIMATE_DELAY_MS = 500;

    MapView mapView;

    BaiduMap baiduMap;
    Marker marker;
    Polyline routeLine;
    /**
     * Index of the next track point to draw; 0 means the next playback starts over and redraws the
     * line and marker. Volatile because both the playback thread and the calling thread read and
     * write it.
     */
    volatile int playIndex = 0;
    /**
     * The playback loop continues only while this is true; clearing it stops the loop at its next
     * check.
     */
    volatile boolean playing = false;
    /**
     * Points of the drawn track line so far. The list is rebuilt when playback starts at index 0
     * and appended to while it runs.
     */
    List<LatLng> routePoints = null;

    List<LocInfo> locInfos;
    LocInfo locInfo;
    /**
     * Map zoom recorded by setLocInfos. During playback, at or below this zoom the view is
     * refitted to the whole track instead of following the marker.
     */
    float zoomThreshold;

    CustomMapView.MapReadyListener mapReadyListener;


    Context context;
    View popView;

    InfoWindow infoWindow;

    CustomMapView.PoiClickListener poiClickListener;

    CustomMapView.RouteViewClickListener routeClickListener;


    public MapManager(Context context) {
        this.context = context;
        // The context is cast to Activity to reach its layout inflater, so it must be an Activity.
        // The popup is inflated once here and reused by every showPopup call.
        popView = ((Activity) context).getLayoutInflater().inflate(R.layout
                .w_popview, null);
    }


    public void showPoiResult(final PoiResultWrapper p) {
        PoiOverlay poiOverlay = new CustomPoiOverlay(baiduMap);
        // Each overlay or marker shown replaces the map's single marker-click listener, so only
        // the most recent one receives marker taps.
        baiduMap.setOnMarkerClickListener(poiOverlay);
        poiOverlay.setData(p.result);
        poiOverlay.addToMap();
        poiOverlay.zoomToSpan();
    }


    public void setPoiClickListener(CustomMapView.PoiClickListener listener) {
        poiClickListener = listener;
    }


    public void setRouteClickListener(CustomMapView.RouteViewClickListener listener) {
        routeClickListener = listener;
    }

    /**
     * Rebinds all three popup controls on every showPopup, so the walk and drive callbacks carry
     * the latest location. Each listener acts only on ACTION_UP and returns true, consuming the
     * whole touch sequence.
     */
    private void bindPopViewListeners(final LocationData location) {
        Button walkBT = popView.findViewById(R.id.walkBT);
        walkBT.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = MotionEventCompat.getActionMasked(event);
                if (action == MotionEvent.ACTION_UP) {
                    removePopup();
                    if (null != routeClickListener) {
                        routeClickListener.onWalkClick(location);
                    }
                }
                return true;
            }
        });


        Button driveBT = popView.findViewById(R.id.driverBT);
        driveBT.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = MotionEventCompat.getActionMasked(event);
                if (action == MotionEvent.ACTION_UP) {
                    removePopup();
                    if (null != routeClickListener) {
                        routeClickListener.onDriveClick(location);
                    }
                }
                return true;
            }
        });


        ImageView turnOffIV = popView.findViewById(R.id.turnoffIV);
        turnOffIV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = MotionEventCompat.getActionMasked(event);
                if (action == MotionEvent.ACTION_UP) {
                    removePopup();
                }
                return true;
            }
        });
    }

    public void zoomTo(float zoom) {
        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoom);
        // Before bindMapView the map is null and the call does nothing. Animation errors are
        // printed, not thrown.
        try {
            if (null != baiduMap) {
                baiduMap.animateMapStatus(u);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    public void showPopup(final LocationData location) {

        // mapMode pins the view to the given coordinate, shifted by -50 on the y axis.
        MapViewLayoutParams p = new MapViewLayoutParams.Builder()
                .layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)
                .position(new LatLng(location.getLatitude(), location.getLongitude()))
                .yOffset(-50)
                .build();

        bindPopViewListeners(location);

        // Removing the view before adding it moves the popup if it is already showing, because an
        // Android view can have only one parent.
        mapView.removeView(popView);
        mapView.addView(popView, p);
    }

    public void showViewAt(View v, LocationData location) {
        MapViewLayoutParams p = new MapViewLayoutParams.Builder()
                .layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)
                .position(new LatLng(location.getLatitude(), location.getLongitude()))
                .yOffset(-50)
                .build();
        mapView.addView(v, p);
    }


    public void clearMap() {
        baiduMap.clear();
    }

    /**
     * Resets playback to the start and stops a running loop at its next check. The line and marker
     * are removed from the map but stay in their fields; the next start at index 0 removes them
     * again and draws new ones.
     */
    public void clearRouteOverlays() {
        playIndex = 0;
        playing = false;
        if (null != routeLine) {
            routeLine.remove();
        }
        if (null != marker) {
            marker.remove();
        }
    }


    public void disableLocation() {
        baiduMap.setMyLocationEnabled(false);
    }

    public int getPlayIndex() {
        return playIndex;
    }

    /**
     * Stores the map, hides the zoom controls, animates to zoom 16 and selects the normal map
     * type. It must run before any method that uses baiduMap without a null check.
     */
    public void bindMapView(MapView mapView) {
        this.mapView = mapView;
        this.mapView.showZoomControls(false);
        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(16);
        baiduMap = this.mapView.getMap();
        try {
            baiduMap.animateMapStatus(u);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
    }


    public void startPlayback() {
        if (null == locInfos) return;

        new Thread() {
            @Override
            public void run() {
                // Synchronizing on this manager lets only one playback thread run its loop at a
                // time; a second start waits until the first has ended.
                synchronized (MapManager.this) {
                try {
                    if (null == locInfos) return;

                    // Index 0 means a fresh run: the old line and marker are removed, and new ones
                    // are drawn from the first point. With fewer than two points the run ends
                    // here.
                    if (playIndex == 0) {
                        if (null != routeLine) routeLine.remove();
                        if (null != marker) marker.remove();

                        if (locInfos.size() < 2) return;

                        LocInfo start = locInfos.get(0);
                        LatLng ll1 = new LatLng(start.latitude, start.longitude);
                        // The first point is added twice so the line starts with two points, and
                        // the loop adds it once more at index 0. For example, points p0, p1, p2
                        // end as p0, p0, p0, p1, p2.
                        LatLng ll2 = new LatLng(start.latitude, start.longitude);
                        routePoints = new ArrayList<>();
                        routePoints.add(ll1);
                        routePoints.add(ll2);

                        OverlayOptions routeOverlay = new
                                PolylineOptions().width(5).color(0xAAFF0000)
                                .points(routePoints);
                        routeLine = (Polyline) baiduMap.addOverlay(routeOverlay);

                        // The marker icon comes from the locInfo passed to setLocInfos, so that
                        // item must be set before playback.
                        OverlayOptions markOverlay = new MarkerOptions()
                                .position(ll2)
                                .icon((BitmapDescriptor) locInfo
                                        .getBitmapDescriptorOnMove())
                                .anchor(0.5f, 0.5f);
                        marker = (Marker) baiduMap.addOverlay(markOverlay);


                    }

                    int size = locInfos.size();
                    // Runs only while playing is true. A nonzero playIndex resumes from that point
                    // and appends to the existing routePoints.
                    while (playIndex < size && playing) {
                        LocInfo info = locInfos.get(playIndex);
                        LatLng ll1 = new LatLng(info.latitude, info.longitude);

                        routePoints.add(ll1);

                        routeLine.setPoints(routePoints);
                        marker.setPosition(ll1);
                        marker.setToTop();


                        // At or below the zoom recorded by setLocInfos, the map is refitted to the
                        // whole track. When zoomed in further, the camera only follows the marker.
                        if (baiduMap.getMapStatus().zoom <= zoomThreshold) {
                            MapUtil.fitZoom(baiduMap, locInfos);
                        } else {

                            Point targetScreen = baiduMap.getMapStatus()
                                    .targetScreen;
                            Point mapScreen = baiduMap.getProjection()
                                    .toScreenLocation(ll1);
                            // Doubling the target's screen position gives the view's extent when
                            // the target is centered. For example, with the target at 540,960 the
                            // box is 0..1080 by 0..1920: a point at 1200,500 lies outside and the
                            // map pans to it, while a point inside leaves the camera unchanged.
                            if (mapScreen.x >= 0 && mapScreen.x <= targetScreen
                                    .x * 2 && mapScreen.y >= 0 && mapScreen.y
                                    <= targetScreen.y
                                    * 2) {

                            } else {
                                try {
                                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng
                                            (ll1));
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }

                        }

                        // After the last point, playback resets to index 0 and stops, so the next
                        // start redraws from scratch.
                        if (playIndex == size - 1) {
                            playIndex = 0;
                            playing = false;
                            break;
                        }
                        try {
                            Thread.sleep(ANIMATE_DELAY_MS);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        playIndex++;
                    }
                } catch (Throwable e) {
                    // Any error ends the run and is logged with the app's log tag, leaving
                    // playIndex where it stopped.
                    Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
                }
                }
            }
        }.start();
    }

    /**
     * Shows the location layer and requests one location fix, which is delivered to the given
     * listener.
     */
    public void enableLocation(MapLocationListener mapLocationListener) {
        baiduMap.setMyLocationEnabled(true);
        LocationHelper.getInstance().startLocationOnce(null, mapLocationListener);
    }

    /**
     * Makes the same single-fix request but hides the location layer. The address flag is set on
     * the helper after the request has started.
     */
    public void disableLocationAndRequest(MapLocationListener mapLocationListener, boolean
            needAddress) {
        baiduMap.setMyLocationEnabled(false);
        LocationHelper.getInstance().startLocationOnce(null, mapLocationListener);
        LocationHelper.getInstance().setNeedAddress(needAddress);
    }


    public void removePopup() {
        mapView.removeView(popView);
    }

    public void removeView(View view) {
        mapView.removeView(view);
    }

    /**
     * Draws only the first route line of the result, so the result must hold at least one. The
     * overlay also becomes the map's marker-click listener, and the camera zooms to fit it.
     */
    public void showTransitRoute(final TransitRouteResultWrapper t) {
        TransitRouteOverlay overlay = new TransitRouteOverlay(baiduMap);
        overlay.setData(t.result.getRouteLines().get(0));
        baiduMap.setOnMarkerClickListener(overlay);
        overlay.addToMap();
        overlay.zoomToSpan();
    }

    /**
     * Same steps as showTransitRoute, for a driving result.
     */
    public void showDrivingRoute(final DrivingRouteResultWrapper d) {
        DrivingRouteOverlay overlay = new DrivingRouteOverlay(baiduMap);
        overlay.setData(d.result.getRouteLines().get(0));
        baiduMap.setOnMarkerClickListener(overlay);
        overlay.addToMap();
        overlay.zoomToSpan();
    }

    /**
     * Adds a marker at the location and centers the map there at zoom 16. A tap on any marker then
     * shows clickView in an info window at the tapped marker.
     */
    public void showPoiMarker(LocationData location, int markerResId, View clickView) {
        LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
        final BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(markerResId);
        OverlayOptions marker = new MarkerOptions()
                .position(ll)
                .icon(bitmap);
        baiduMap.addOverlay(marker);

        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(ll.latitude, ll.longitude), 16);
        try {
            baiduMap.animateMapStatus(u);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        baiduMap.setOnMarkerClickListener(new MarkerInfoClickListener(this, location, clickView));
    }


    /**
     * Stores the track and the item whose icon marks it, and records the current zoom as the
     * playback threshold, so the map must already be bound.
     */
    public void setLocInfos(List<LocInfo> locInfos, LocInfo locInfo) {
        this.locInfos = locInfos;
        this.locInfo = locInfo;
        zoomThreshold = baiduMap.getMapStatus().zoom;
    }


    /**
     * Direction is fixed at 100 here and in the other two location-dot methods.
     */
    public void showMyLocation(LocationData location) {
        MyLocationData data = new MyLocationData
                .Builder().accuracy(location.getAccuracy())
                .direction(100)
                .latitude(location.getLatitude())
                .longitude(location.getLongitude())
                .build();

        baiduMap.setMyLocationData(data);

        //缩放到默认显示级别
        moveToWithZoom(location, 16.0f);
    }


    /**
     * The info window appears at the location passed here, even if later updates move the dot.
     */
    public void bindMyLocationClick(View view, LocationData location) {
        baiduMap.setOnMyLocationClickListener(new MyLocationInfoClickListener(this, location, view));
    }

    /**
     * Only moves the dot, leaving the camera where it is.
     */
    public void updateMyLocation(LocationData location) {
        MyLocationData data = new MyLocationData
                .Builder().accuracy(location.getAccuracy())
                .direction(100)
                .latitude(location.getLatitude())
                .longitude(location.getLongitude())
                .build();
        baiduMap.setMyLocationData(data);
    }


    /**
     * Pans to the location but keeps the current zoom.
     */
    public void showMyLocationAndCenter(LocationData location) {
        MyLocationData data = new MyLocationData
                .Builder().accuracy(location.getAccuracy())
                .direction(100)
                .latitude(location.getLatitude())
                .longitude(location.getLongitude())
                .build();
        baiduMap.setMyLocationData(data);
        moveTo(location);
    }

    /**
     * The listener is stored and fired immediately on registration.
     */
    public void setMapReadyListener(CustomMapView.MapReadyListener listener) {
        mapReadyListener = listener;
        listener.onMapReady();
    }

    /**
     * Same steps as showTransitRoute, for a walking result.
     */
    public void showWalkingRoute(final WalkingRouteResultWrapper w) {
        WalkingRouteOverlay overlay = new WalkingRouteOverlay(baiduMap);
        overlay.setData(w.result.getRouteLines().get(0));
        baiduMap.setOnMarkerClickListener(overlay);
        overlay.addToMap();
        overlay.zoomToSpan();
    }


    /**
     * Pans with animation without changing the zoom; it does nothing while no map is bound.
     */
    public void moveTo(LocationData location) {
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location
                .getLongitude()));
        try {
            if (null != baiduMap) {
                baiduMap.animateMapStatus(u);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    public void moveToWithZoom(LocationData location, float zoom) {
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), zoom);
        try {
            if (null != baiduMap) {
                baiduMap.animateMapStatus(u);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private class CustomPoiOverlay extends PoiOverlay {

        public CustomPoiOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        /**
         * Looks up the tapped place by its index in the overlay's result and passes only its
         * latitude and longitude to poiClickListener. Returning true marks the tap as handled.
         */
        @Override
        public boolean onPoiClick(int i) {
            super.onPoiClick(i);
            PoiInfo poi = getPoiResult().getAllPoi().get(i);
            if (null != poiClickListener) {
                CustomPoiInfo customPoiInfo = new CustomPoiInfo();
                customPoiInfo.location = new LocationData();
                customPoiInfo.location.setLatitude(poi.location.latitude);
                customPoiInfo.location.setLongitude(poi.location.longitude);
                poiClickListener.onPoiClick(customPoiInfo);
            }
            return true;
        }


    }
}
