/*
 * Plain holder for one location fix. The coordinates and area fields are public and assigned
 * directly. The other fields are private behind getters and setters, and no logic ties them
 * together. getLocAddrStr and getAccuracy are aliases of getAddress and getRadius. The two lists
 * are created empty and are never replaced, so callers fill them through the returned references.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次定位的结果. lat/lng 为SDK报告的坐标, gcj02 和 bd09 为换算出的坐标,
 * latitude/longitude 为对外使用的坐标.
 */
public class LocationData {

    public double lat;
    public double lng;
    public double gcj02Lat;
    public double gcj02Lng;
    public double bd09Lat;
    public double bd09Lng;
    public double latitude;
    public double longitude;
    /**
     * Left null until someone assigns it.
     */
    public String district;
    public String adCode;
    /** 上报的地区(行政区划代码) */
    public String region;
    /**
     * True when the fix is marked as simulated.
     */
    public boolean mockLocation;

    private String address;
    private String coorType;
    /**
     * Stored as given; this class gives its values no meaning.
     */
    private int locType;
    private int gpsAccuracyStatus;
    private String time;
    /**
     * Has a setter but no getter; only toString reads it.
     */
    private String timeWithZone;
    private float radius;
    private float speed;
    private int satelliteNumber;
    private String locationDescribe;
    private double altitude;
    private float direction;
    private int operators;
    private String city;
    /**
     * Final and created empty, so getPoiList and getLocAddrList never return null.
     */
    private final List<PoiInfo> poiList = new ArrayList<PoiInfo>();
    private final List<LocationAddress> locAddrList = new ArrayList<LocationAddress>();

    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    /** 地址文字, 同 getAddress */
    public String getLocAddrStr() { return address; }
    public List<LocationAddress> getLocAddrList() { return locAddrList; }
    public String getCoorType() { return coorType; }
    public void setCoorType(String coorType) { this.coorType = coorType; }
    public int getLocType() { return locType; }
    public void setLocType(int locType) { this.locType = locType; }
    public int getGpsAccuracyStatus() { return gpsAccuracyStatus; }
    public void setGpsAccuracyStatus(int status) { this.gpsAccuracyStatus = status; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public void setTimeWithZone(String timeWithZone) { this.timeWithZone = timeWithZone; }
    public float getRadius() { return radius; }
    public void setRadius(float radius) { this.radius = radius; }
    /** 定位精度(米), 同 getRadius */
    public float getAccuracy() { return radius; }
    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }
    public int getSatelliteNumber() { return satelliteNumber; }
    public void setSatelliteNumber(int n) { this.satelliteNumber = n; }
    public String getLocationDescribe() { return locationDescribe; }
    public void setLocationDescribe(String describe) { this.locationDescribe = describe; }
    public double getAltitude() { return altitude; }
    public void setAltitude(double altitude) { this.altitude = altitude; }
    public float getDirection() { return direction; }
    public void setDirection(float direction) { this.direction = direction; }
    public int getOperators() { return operators; }
    public void setOperators(int operators) { this.operators = operators; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public List<PoiInfo> getPoiList() { return poiList; }

    @Override
    public String toString() {
        // Logs the raw lat/lng, not latitude/longitude, and prints timeWithZone rather than time.
        return "LocationData[lat=" + lat + ",lng=" + lng + ",locType=" + locType + ",radius=" + radius
                + ",time=" + timeWithZone + ",address=" + address + ",mock=" + mockLocation + "]";
    }
}
