// Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationClientOption: how a location request is made.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    public enum AMapLocationProtocol {
        HTTP, HTTPS
    }

    static AMapLocationProtocol protocol = AMapLocationProtocol.HTTP;
    /**
     * Mode, needAddress and protocol are stored but never read, so each request does the same
     * last-known-fix lookup.
     */
    AMapLocationMode mode = AMapLocationMode.Hight_Accuracy;
    boolean needAddress = true;
    boolean onceLocation;
    long interval = 2000;

    public static void setLocationProtocol(AMapLocationProtocol locationProtocol) {
        protocol = locationProtocol;
    }

    public void setLocationMode(AMapLocationMode mode) {
        this.mode = mode;
    }

    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setOnceLocation(boolean once) {
        this.onceLocation = once;
    }
}
