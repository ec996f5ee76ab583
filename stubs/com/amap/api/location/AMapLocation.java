// Stand-in for the AMap location SDK's com.amap.api.location.AMapLocation: one location result; this stand-in gives only failures.
package com.amap.api.location;

public class AMapLocation {
    /** The location service could not be reached. */
    public static final int ERROR_CODE_NO_SERVICE = 6;

    private final int errorCode;
    private final String errorInfo;
    private final long time = System.currentTimeMillis();

    AMapLocation(int errorCode, String errorInfo) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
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
        return 0;
    }

    public double getLatitude() {
        return 0;
    }

    public double getLongitude() {
        return 0;
    }

    public double getAltitude() {
        return 0;
    }

    public float getAccuracy() {
        return 0;
    }

    public float getSpeed() {
        return 0;
    }

    public float getBearing() {
        return 0;
    }

    public int getSatellites() {
        return 0;
    }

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
