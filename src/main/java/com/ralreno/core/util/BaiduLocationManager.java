/*
 * A lazily created singleton owns one location client and is registered as its listener. start
 * stores the callback and builds a fresh option from the coordinate type, the mode and the stored
 * scan span and address flag, then either starts the client or asks a running one for another fix.
 * Each fix updates the remembered address before it goes to the callback, so getAddress gives the
 * address text of the latest fix that had one.
 */
package com.ralreno.core.util;

import android.content.Context;
import android.location.LocationManager;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ralreno.oncon.application.MyApplication;

/**
 * Wraps the Baidu location SDK: one client, started with a coordinate type and a mode, whose
 * fixes go to the callback given at start.
 */
public class BaiduLocationManager extends BDAbstractLocationListener {

    public interface Callback {
        void onReceiveLocation(BDLocation location);
    }

    /**
     * Created on the first getInstance call, which is synchronized so that two threads cannot each
     * build a client.
     */
    private static BaiduLocationManager instance;
    private final Context context;
    private LocationClient client;
    private Callback callback;
    private int scanSpan = 0;
    private boolean needAddress = true;
    /**
     * Stays "" until a fix with an address arrives; a later fix without an address keeps the older
     * text.
     */
    private String address = "";

    private BaiduLocationManager() {
        context = MyApplication.getInstance();
        // If the client cannot be built, client stays null and start and stop then do nothing with
        // it.
        try {
            client = new LocationClient(context);
            client.registerLocationListener(this);
        } catch (Exception e) {
            Log.exception(e);
        }
    }

    public static synchronized BaiduLocationManager getInstance() {
        if (instance == null) {
            instance = new BaiduLocationManager();
        }
        return instance;
    }

    /**
     * @param type coordinate type of the fixes ("bd09ll", "gcj02", "wgs84")
     * @param mode 0 high accuracy, 1 battery saving, 2 device sensors only
     */
    public void start(String type, int mode, Callback callback) {
        // Stored before the null check, so it replaces the previous callback even when there is no
        // client.
        this.callback = callback;
        if (client == null) {
            return;
        }
        LocationClientOption option = new LocationClientOption();
        // A null or empty type falls back to bd09ll.
        option.setCoorType(StringUtils.isEmpty(type) ? "bd09ll" : type);
        // Any mode other than 1 or 2, for example 5, gives high accuracy.
        option.setLocationMode(mode == 1 ? LocationClientOption.LocationMode.Battery_Saving
                : mode == 2 ? LocationClientOption.LocationMode.Device_Sensors : LocationClientOption.LocationMode.Hight_Accuracy);
        // The scan span and address flag are read only here, which is why their setters take
        // effect from the next start.
        option.setScanSpan(scanSpan);
        option.setIsNeedAddress(needAddress);
        client.setLocOption(option);
        // On a client that has already started, start is not called again; the new option is set
        // and one more fix is requested.
        if (client.isStarted()) {
            client.requestLocation();
        } else {
            client.start();
        }
    }

    public void stop() {
        if (client != null) {
            client.stop();
        }
    }

    /** Milliseconds between fixes; 0 for a single fix. It applies from the next start. */
    public int getScanSpan() {
        return scanSpan;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public String getAddress() {
        return address;
    }

    public boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as off; otherwise either GPS or the network provider
        // being on is enough.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // A null fix is dropped without changing the address or calling the callback.
        if (location == null) {
            return;
        }
        if (location.getAddrStr() != null) {
            address = location.getAddrStr();
        }
        // The field is read once into a local, so a start on another thread cannot swap it between
        // the check and the call.
        Callback c = callback;
        if (c != null) {
            c.onReceiveLocation(location);
        }
    }
}
