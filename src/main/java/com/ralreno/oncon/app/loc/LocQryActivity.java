/*
 * Shows one received location on an AMap map with a marker, its name and its address, and offers
 * navigation through external map apps. onCreate runs the steps in a fixed order: initMap provides
 * aMap, parseIntent fills latLng and navInfo from the extras, and only then do showLocationMarker
 * and the menus use them. Coordinates arrive as decimal strings and are converted with
 * CoordConverter.toGcj02 before they are shown or used for navigation. When a message is passed
 * in, the title's right button opens a forward action for it.
 */
package com.ralreno.oncon.app.loc;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.MapNavigator;
import com.ralreno.oncon.PlaceInfo;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.data.ImCoreManager;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.widget.ActionPopup;
import com.ralreno.oncon.widget.TitleView;

import unnamed.CoordConverter;

public class LocQryActivity extends BaseActivity {

	private TitleView title;

    AmapViewWrapper mapView = null;

    AMap aMap;

    private TextView name;

    private TextView address;

    private LatLng latLng;

    Marker centerMarker;

    /**
     * Raw coordinate strings from the extras; they stay empty when a key is missing, which makes
     * parsing fail.
     */
    private String longitudeText  = "";

    private String latitudeText = "";

    private String addressText = "";

    private String nameText = "";

    /**
     * Set only when a "msg" extra is present; it enables the right title label and the forward
     * menu.
     */
    private boolean fromMessage = false;

    private ActionPopup transmitMenu;

    private ActionPopup navMenu;

    /**
     * Destination handed to both navigation apps, holding GCJ-02 coordinates, the place name and
     * this app's package name as source.
     */
    private PlaceInfo navInfo;

    private SIXmppMessage message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppUtil.startPushIfNeeded();
        setContentView(R.layout.app_loc_qry);

        initMap(savedInstanceState);

        title = (TitleView) findViewById(R.id.title);

        name = findViewById(R.id.name);

        address = findViewById(R.id.address);

        // Must run before showLocationMarker, which needs latLng, and before initTransmitMenu,
        // which checks fromMessage.
        parseIntent();

        initNavMenu();

        showLocationMarker();

        initTransmitMenu();

        if (fromMessage)
            title.setRightValue(getString(R.string.more));

        name.setText(nameText);
        address.setText(addressText);
    }

    private void parseIntent() {
        Bundle bundle = getIntent().getExtras();

        navInfo = new PlaceInfo();
        navInfo.source = getPackageName();

        if (bundle != null) {
            if (bundle.containsKey("LONGITUDE")) {
                longitudeText  = bundle.getString("LONGITUDE");
            }

            if (bundle.containsKey("LATITUDE")) {
                latitudeText = bundle.getString("LATITUDE");
            }

            // A missing or malformed coordinate ends in the caught exception; navInfo then keeps
            // the coordinates it had, and latLng below is built from those.
            try {
                double longitude = Double.parseDouble(longitudeText);
                double latitude = Double.parseDouble(latitudeText);
                // Converted from GPS to GCJ-02, the system AMap uses; index 0 is latitude and
                // index 1 longitude.
                double[] gaodeCoords = CoordConverter.toGcj02(latitude, longitude);
                navInfo.longitude = gaodeCoords[1];
                navInfo.latitude = gaodeCoords[0];
            } catch (Throwable e) {
                Log.logThrowable(e);
            }

            latLng = new LatLng(navInfo.latitude, navInfo.longitude);

            if (bundle.containsKey("name")) {
                nameText = bundle.getString("name");
                navInfo.name = nameText;
            }

            if (bundle.containsKey("ADDRESS")) {
                addressText = bundle.getString("ADDRESS");
            }

            // The message is read as a serializable extra and later passed as is to
            // ImCoreManager.openContactMessage.
            if (bundle.containsKey("msg")) {
                message = (SIXmppMessage) bundle.getSerializable("msg");
                fromMessage = true;
            }
        }
    }

    private void initMap(Bundle savedInstanceState) {
        mapView = (AmapViewWrapper) findViewById(R.id.loc_map);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.aMap;
    }

    /**
     * Builds the forward popup only for screens opened with a message; otherwise transmitMenu
     * stays null and the right button does nothing.
     */
    private void initTransmitMenu() {
        if (fromMessage) {
            // 转发
            transmitMenu = new ActionPopup(this);
            transmitMenu.addItem(R.string.msg_long_menu_transmit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImCoreManager.openContactMessage(LocQryActivity.this, message);
                    transmitMenu.dismiss();
                }
            }, false);
        }
    }

    /**
     * Each entry tries to start navigation in one external app; if no activity handles the
     * request, the market page for that app's package opens instead, and the popup closes either
     * way.
     */
    private void initNavMenu() {
        navMenu = new ActionPopup(this);
        navMenu.addItem(R.string.baidu_map, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MapNavigator.navigateBaidu(LocQryActivity.this, navInfo);
                } catch (ActivityNotFoundException e) {
                    DeviceUtils.openMarket(LocQryActivity.this, getString(R.string.baidu_map_packagename));
                }

                navMenu.dismiss();
            }
        }, false);

        navMenu.addItem(R.string.gaode_map, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MapNavigator.navigateAmap(LocQryActivity.this, navInfo);
                } catch (ActivityNotFoundException e) {
                    DeviceUtils.openMarket(LocQryActivity.this, getString(R.string.gaode_map_packagename));
                }

                navMenu.dismiss();
            }
        }, false);
    }

    private void showLocationMarker() {
        centerMarker = aMap.addMarker(new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.app_loc_poi_marker_pressed))
                .anchor(0.5f, 0.5f));

        // Zoom 17, one level closer than the initial view of the picker screen.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.common_title_TV_left) {
            finish();
        } else if (i == R.id.common_title_TV_right) {
            // Showing is skipped while the popup is already open, so repeated clicks do not stack
            // it.
            if (transmitMenu != null && !transmitMenu.isShowing()) {
                transmitMenu.showAtLocation((View) findViewById(android.R.id.content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        } else if (i == R.id.navigation) {
            if (navMenu != null && !navMenu.isShowing()) {
                navMenu.showAtLocation((View) findViewById(android.R.id.content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();

        // Errors from destroying the map are swallowed so teardown completes; mapView is cleared
        // afterwards.
        try {
            mapView.onDestroy();
            mapView = null;
        } catch (Throwable e) {

        }
	}

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
