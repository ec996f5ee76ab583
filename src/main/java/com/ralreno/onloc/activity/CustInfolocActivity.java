/*
 * Shows a set of map points passed in the intent as markers with optional labels, fits the camera
 * around them, and plans a walking or driving route from the device's current position to a tapped
 * marker. setValues reads the points and then calls initBaiduMap and drawCustMarker, so it relies
 * on initViews having already created the map view, marker icon, route searcher and progress
 * dialog. The location listener stores currLocation, and the popup buttons need it before they can
 * start a search. The route callbacks then clear the map, draw the first returned route and hand
 * marker clicks to the route overlay.
 */
package com.ralreno.onloc.activity;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.R;
import com.ralreno.onloc.widget.TitleView;

import unnamed.LocationHelper;
import unnamed.MapLocationListener;
import unnamed.LocationData;

public class CustInfolocActivity extends BaseActivity implements BaiduMap.OnMarkerClickListener, OnGetRoutePlanResultListener {

    MapView lq_mv; //地图
    TitleView lq_tv; //头部


    MyLocationConfiguration.LocationMode locationMode;
    BaiduMap baiduMap;
    LocationData currLocation;//当前位置

    BitmapDescriptor icon_marker;

    MapLocationListener locListener;//定位监听

    /**
     * Each entry is read as "longitude,latitude[,name]" by drawCustMarker; null when the intent
     * carries no LOCATIONS extra.
     */
    String[] locations = null;//多个坐标

    MapViewLayoutParams layoutParams;
    RoutePlanSearch mRoutePlanSearch;
    ProgressDialog progressDialog;
    View mPopView;
    Button popView_walkBT, popView_driverBT;
    ImageView popView_turnoffIV;

    /**
     * The four bounds use 0 to mean "not yet set", which is why setValues resets them before
     * drawing.
     */
    double minLat = 0;//最小的 维度
    double minLng = 0;//最小的 经度

    double maxLat = 0;//最大的 维度
    double maxLng = 0;//最大的 经度

    @Override
    public void initContentView() {
        setContentView(R.layout.w_cust_info_loc);
    }

    @Override
    public void setKeyCodeBackAnim() {

    }

    @Override
    public void initViews() {
        lq_tv = (TitleView) findViewById(R.id.lq_tv);
        lq_mv = (MapView) findViewById(R.id.lq_mv);

        mPopView = getLayoutInflater().inflate(R.layout.w_popview, null);

        icon_marker = BitmapDescriptorFactory.fromResource(R.drawable.w_icon_mark);
        mRoutePlanSearch = RoutePlanSearch.newInstance();
        mRoutePlanSearch.setOnGetRoutePlanResultListener(this);
        // Built with the inherited context field, so that field must already be assigned when
        // initViews runs.
        progressDialog = new ProgressDialog(context);
    }

    @Override
    public void setListeners() {

    }

    @Override
    public void setValues() {
        locationMode = MyLocationConfiguration.LocationMode.NORMAL;
        locations = getIntent().getStringArrayExtra("LOCATIONS");
        progressDialog.setMessage(getResources().getString(R.string.loading));

        minLat = 0;//最小的 维度
        minLng = 0;//最小的 经度

        maxLat = 0;//最大的 维度
        maxLng = 0;//最大的 经度
        initBaiduMap();//初始化百度地图
        drawCustMarker();
    }

    @Override
    public void initAbility() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the listener so later location callbacks no longer reach this activity's map
        // after it is gone.
        LocationHelper.getInstance().removeListener(locListener);
        // Releases the route search so no result callback arrives on a destroyed activity.
        mRoutePlanSearch.destroy();
    }

    /**
     * 初始化百度地图
     */
    public void initBaiduMap() {
        baiduMap = lq_mv.getMap();
        baiduMap.setOnMarkerClickListener(this);

        // Enables the location layer that setMyLocationData below draws into.
        baiduMap.setMyLocationEnabled(true);
        locListener = new MapLocationListener() {
            @Override
            public void locFinish(LocationData location) {
                // A null fix is ignored and currLocation keeps its last value, which stays null
                // until the first real fix arrives.
                if (location == null) {
                    return;
                }
                // Kept so the popup's walk and drive buttons can use it as the route start; until
                // it is set, those buttons only close the popup.
                currLocation = location;
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getAccuracy())
                                // 此处设置开发者获取到的方向信息，顺时针0-360
                        .direction(location.getDirection()).latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
                baiduMap.setMyLocationData(locData);
                //设置定位图层的配置（定位模式，是否允许方向信息，用户自定义定位图标）
                baiduMap.setMyLocationConfigeration(
                        new MyLocationConfiguration(locationMode, true, null));
            }
        };

        // Registers locListener with the shared LocationHelper; onDestroy removes the same
        // instance.
        LocationHelper.getInstance().startLocationOnce(null, locListener);
    }

    /**
     * 画标注
     */
    public void drawCustMarker() {
        if (locations != null) {
            for (String custLoc : locations) {
                // Missing fields become empty strings, so an entry without a latitude is skipped
                // rather than throwing, but a non-numeric value still makes Double.parseDouble
                // throw NumberFormatException.
                String[] custLocs = custLoc.split(",");
                String lng = custLocs.length > 0 ? custLocs[0] : "";
                String lat = custLocs.length > 1 ? custLocs[1] : "";
                String name = custLocs.length > 2 ? custLocs[2] : "";
                //判断不能为""
                if ((lng != null && !"".equals(lng.trim())) && (lat != null && !"".equals(lat.trim()))) {
                    lng = lng.trim();
                    lat = lat.trim();
                    LatLng ll = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));

                    double minLatNot = Double.parseDouble(lat);
                    double minLngNot = Double.parseDouble(lng);
                    // Extends the bounding box. For example, "116.3,39.9,A" and then "116.5,39.8"
                    // give minLat 39.8, maxLat 39.9, minLng 116.3 and maxLng 116.5. A value of
                    // exactly 0 is indistinguishable from unset here.
                    if (minLat == 0 || minLatNot < minLat) {
                        minLat = minLatNot;
                    }
                    if (maxLat == 0 || minLatNot > maxLat) {
                        maxLat = minLatNot;
                    }
                    if (minLng == 0 || minLngNot < minLng) {
                        minLng = minLngNot;
                    }
                    if (maxLng == 0 || minLngNot > maxLng) {
                        maxLng = minLngNot;
                    }
                    //坐标转化：GPS坐标转为百度地图坐标
                    CoordinateConverter converter = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(ll);
                    LatLng desLatLng = converter.convert();

                    //创建MarkerOption，用于在地图上添加Marker
                    OverlayOptions option = new MarkerOptions()
                            .position(desLatLng)
                            .icon(icon_marker);
                    //在地图上添加Marker，并显示
                    baiduMap.addOverlay(option);

                    //在地图上显示文字
                    if (name != null && !"".equals(name.trim())) {
                        name = name.trim();
                        OverlayOptions textOption = new TextOptions()
                                .fontSize(24)
                                .text(name)//文字
                                .position(desLatLng);
                        baiduMap.addOverlay(textOption);
                    }
                }
            }
            // The camera moves only when all four bounds were set, so with no valid entry the map
            // keeps its default view. With a single point, south-west and north-east coincide.
            if (minLat != 0 && minLng != 0 && maxLat != 0 && maxLng != 0) {
                LatLng sw = new LatLng(minLat, minLng);
                LatLng ne = new LatLng(maxLat, maxLng);
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().include(ne).include(sw).build());
                baiduMap.setMapStatus(u);
            }
        }
    }

    /**
     * 点击标注
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        //显示弹出菜单
        showPopupView(marker.getPosition());
        // Returning true marks the click as handled by this listener.
        return true;
    }

    /**
     * 显示弹出菜单
     */
    public void showPopupView(final LatLng latLng) {
        // Detaches mPopView first because the same view instance is reused, and adding a view that
        // already has a parent throws.
        hidePopupView();
        // 设置布局参数
        layoutParams = new MapViewLayoutParams.Builder().layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)
                .position(latLng)
                .yOffset(-50)
                .build();
        lq_mv.addView(mPopView, layoutParams);
        mPopView.setVisibility(View.VISIBLE);

        // The buttons are looked up through the activity only after mPopView is added to the map
        // view, since before that they are not in the window's view hierarchy.
        popView_walkBT = (Button) findViewById(R.id.walkBT);
        popView_walkBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏弹出菜单
                hidePopupView();
                if (currLocation != null) {
                    progressDialog.show();
                    // Type 1 selects a walking search; latLng is the tapped marker captured by
                    // this closure. The dialog is dismissed in the matching result callback.
                    routePlanSearch(1,
                            new LatLng(currLocation.getLatitude(), currLocation.getLongitude()), latLng);
                }
            }
        });

        popView_driverBT = (Button) findViewById(R.id.driverBT);
        popView_driverBT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //隐藏弹出菜单
                hidePopupView();
                if (currLocation != null) {
                    progressDialog.show();
                    // Type 2 selects a driving search.
                    routePlanSearch(2,
                            new LatLng(currLocation.getLatitude(), currLocation.getLongitude()), latLng);
                }
            } 
        });

        popView_turnoffIV = (ImageView) findViewById(R.id.turnoffIV);
        popView_turnoffIV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //隐藏弹出菜单
                hidePopupView();
            }
        });
    }

    /**
     * 隐藏弹出菜单
     */
    public void hidePopupView() {
        mPopView.setVisibility(View.GONE);
        // Removing a view that is not currently a child does nothing, so calling this when the
        // popup is already hidden has no effect.
        lq_mv.removeView(mPopView);
    }

    /**
     * 线路 查询
     *
     * @param type 1 步行，2 驾车，3 公交
     * @param currLatLng 起点
     * @param destinationLatLng 终点
     */
    public void routePlanSearch(int type, LatLng currLatLng, LatLng destinationLatLng) {

        PlanNode mStartNode = PlanNode.withLocation(currLatLng);
        PlanNode mEndNode = PlanNode.withLocation(destinationLatLng);
        // Type 3 (transit) is reachable only from other callers; any other value starts no search,
        // and then the progress dialog shown by the caller is never dismissed.
        switch (type) {
            case 1:
                mRoutePlanSearch.walkingSearch(new WalkingRoutePlanOption().from(mStartNode).to(mEndNode));
                break;
            case 3:
                mRoutePlanSearch.transitSearch(new TransitRoutePlanOption().from(mStartNode).to(mEndNode));
                break;
            case 2:
                mRoutePlanSearch.drivingSearch(new DrivingRoutePlanOption().from(mStartNode).to(mEndNode));
                break;
            default:
                break;
        }
    }

    /**
     * 路线 查询 回调
     */
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        // Dismissed first so the dialog closes on both failure and success.
        progressDialog.dismiss();
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Log.print(AppSettings.LOG_TAG, "【线路规划】抱歉，未找到结果");
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            // Clearing removes the customer markers and labels as well, so only the route remains.
            baiduMap.clear();
            DrivingRouteOverlay overlay = new DrivingRouteOverlay(baiduMap);
            // Only the first suggested route line is drawn.
            overlay.setData(result.getRouteLines().get(0));
            // Marker clicks now go to the route overlay, so taps no longer open the walk/drive
            // popup after a route is shown.
            baiduMap.setOnMarkerClickListener(overlay);
            overlay.addToMap();
            // Moves the camera to fit the drawn route.
            overlay.zoomToSpan();
        }
    }

    /**
     * 路线 查询 回调
     */
    @Override
    public void onGetTransitRouteResult(TransitRouteResult result) {
        progressDialog.dismiss();
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Log.print(AppSettings.LOG_TAG, "【线路规划】抱歉，未找到结果");
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            baiduMap.clear();
            TransitRouteOverlay overlay = new TransitRouteOverlay(baiduMap);
            // Same flow as the driving result: first route line, map cleared, overlay takes over
            // marker clicks.
            overlay.setData(result.getRouteLines().get(0));
            baiduMap.setOnMarkerClickListener(overlay);
            overlay.addToMap();
            overlay.zoomToSpan();
        }
    }

    /**
     * 路线 查询 回调
     */
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {
        progressDialog.dismiss();
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Log.print(AppSettings.LOG_TAG, "【线路规划】抱歉，未找到结果");
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            baiduMap.clear();
            WalkingRouteOverlay overlay = new WalkingRouteOverlay(baiduMap);
            // Same flow as the driving result, for the walking search started by the popup's walk
            // button.
            overlay.setData(result.getRouteLines().get(0));
            baiduMap.setOnMarkerClickListener(overlay);
            overlay.addToMap();
            overlay.zoomToSpan();
        }
    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult result) {

    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

    }
}
