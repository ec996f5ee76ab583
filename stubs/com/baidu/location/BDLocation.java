// Stand-in for the Baidu location SDK's com.baidu.location.BDLocation: one location result; this stand-in gives only no-fix results.
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BDLocation {
    /** No fix could be made. */
    public static final int TypeCriteriaException = 62;

    private final int locType;
    private final String coorType;
    private final String time;

    BDLocation(int locType, String coorType) {
        this.locType = locType;
        this.coorType = coorType;
        this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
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
        return 0;
    }

    public double getLongitude() {
        return 0;
    }

    public double getAltitude() {
        return 0;
    }

    public float getRadius() {
        return 0;
    }

    public float getSpeed() {
        return 0;
    }

    public float getDirection() {
        return 0;
    }

    public int getSatelliteNumber() {
        return 0;
    }

    public int getGpsAccuracyStatus() {
        return 0;
    }

    public int getOperators() {
        return 0;
    }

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
