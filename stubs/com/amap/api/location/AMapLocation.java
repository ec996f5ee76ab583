// Stand-in for the AMap location SDK's com.amap.api.location.AMapLocation: one location result, a fix in GCJ-02 taken from the device's position or a failure with its code; no address.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation {
    public static final int LOCATION_TYPE_GPS = 1;
    public static final int LOCATION_TYPE_WIFI = 5;
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    public static final int ERROR_CODE_FAILURE_NOENOUGHSATELLITES = 13;

    private final int errorCode;
    private final String errorInfo;
    private final int locationType;
    private final double latitude;
    private final double longitude;
    private final Location fix;
    private final long time;

    AMapLocation(int errorCode, String errorInfo) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.locationType = 0;
        this.latitude = 0;
        this.longitude = 0;
        this.fix = new Location("");
        this.time = System.currentTimeMillis();
    }

    AMapLocation(int locationType, double latitude, double longitude, Location fix) {
        this.errorCode = 0;
        this.errorInfo = "success";
        this.locationType = locationType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.fix = fix;
        this.time = fix.getTime();
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public long getTime() {
        return time;
    }

    public int getLocationType() {
        return locationType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return fix.getAltitude();
    }

    public float getAccuracy() {
        return fix.getAccuracy();
    }

    public float getSpeed() {
        return fix.getSpeed();
    }

    public float getBearing() {
        return fix.getBearing();
    }

    /**
     * Always 0 in this stub, unlike the AMap SDK, which gives the number of satellites used for a
     * GPS fix.
     */
    public int getSatellites() {
        return 0;
    }

    /**
     * This and the three getters below always give null here, even when an address was asked for,
     * while the AMap SDK fills them by reverse geocoding.
     */
    public String getAddress() {
        return null;
    }

    public String getCity() {
        return null;
    }

    public String getDistrict() {
        return null;
    }

    public String getAdCode() {
        return null;
    }
}
