// Stand-in for the Baidu location SDK's com.baidu.location.BDLocation: one location result, a fix from the device's position in the coordinate type asked for, or no fix; no address.
package com.baidu.location;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    /** No fix could be made. */
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final String coorType;
    private final String time;
    private final double latitude;
    private final double longitude;
    private final Location fix;

    BDLocation(int locType, String coorType) {
        this(locType, coorType, 0, 0, new Location(""));
    }

    BDLocation(int locType, String coorType, double latitude, double longitude, Location fix) {
        this.locType = locType;
        this.coorType = coorType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.fix = fix;
        this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(fix.getTime() > 0 ? new Date(fix.getTime()) : new Date());
    }

    public int getLocType() {
        return locType;
    }

    public String getCoorType() {
        return coorType;
    }

    public String getTime() {
        return time;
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

    public float getRadius() {
        return fix.getAccuracy();
    }

    public float getSpeed() {
        return fix.getSpeed();
    }

    public float getDirection() {
        return fix.getBearing();
    }

    /**
     * Always 0 in this stub; the Baidu SDK gives the number of satellites used for a GPS fix.
     */
    public int getSatelliteNumber() {
        return 0;
    }

    public int getGpsAccuracyStatus() {
        return 0;
    }

    public int getOperators() {
        return 0;
    }

    /**
     * Always null in this stub, like the other address and place getters below, even when they are
     * asked for; the Baidu SDK fills them in.
     */
    public String getAddrStr() {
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

    public String getLocationDescribe() {
        return null;
    }

    public List<Poi> getPoiList() {
        return null;
    }

    public double getMockGpsProbability() {
        return 0;
    }

    public int getMockGpsStrategy() {
        return 0;
    }
}
