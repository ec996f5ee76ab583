/*
 * Wraps one AMapLocationClient as a singleton. init builds the client with the application
 * context, and startLocation sets the options and starts it. Each result arrives in
 * onLocationChanged, which copies its fields into a LocationData, keeps the address for getAddress
 * and passes the data to every registered MapLocationListener. init must run first, or
 * startLocation, stopLocation and isLocationEnabled do nothing useful.
 */
package unnamed;

import android.content.Context;
import android.location.LocationManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.ralreno.core.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 高德定位SDK的封装. 定位结果(GCJ02坐标)转成 LocationData 交给各监听.
 */
public class GaodeLocationManager implements AMapLocationListener {

    private static GaodeLocationManager instance;
    private final List<MapLocationListener> listeners = new ArrayList<MapLocationListener>();
    private Context context;
    private AMapLocationClient client;
    private String address = "";

    public static synchronized GaodeLocationManager getInstance() {
        if (instance == null) {
            instance = new GaodeLocationManager();
        }
        return instance;
    }

    public void init(Context context) {
        // Only the application context is kept. A failed client creation is logged and leaves
        // client null, which makes startLocation and stopLocation return at once.
        this.context = context.getApplicationContext();
        try {
            client = new AMapLocationClient(this.context);
            client.setLocationListener(this);
        } catch (Exception e) {
            Log.exception(e);
        }
    }

    public synchronized void addListener(MapLocationListener listener) {
        // Registering the same listener twice has no effect.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * @param reqLocAddr 需要地址描述
     * @param reqAddr    需要地址
     * @param once       只定位一次
     * @param https      用HTTPS请求
     */
    public void startLocation(boolean reqLocAddr, boolean reqAddr, boolean once, boolean https) {
        if (client == null) {
            return;
        }
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Either flag on its own turns address lookup on.
        option.setNeedAddress(reqLocAddr || reqAddr);
        option.setOnceLocation(once);
        // The protocol is set through a static method, so it is not tied to this option object.
        AMapLocationClientOption.setLocationProtocol(https
                ? AMapLocationClientOption.AMapLocationProtocol.HTTPS
                : AMapLocationClientOption.AMapLocationProtocol.HTTP);
        client.setLocationOption(option);
        client.startLocation();
    }

    public void stopLocation() {
        if (client != null) {
            client.stopLocation();
        }
    }

    public String getAddress() {
        return address;
    }

    public boolean isLocationEnabled() {
        LocationManager lm = context == null ? null : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True when the GPS or network provider is on; always false before init.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location == null) {
            return;
        }
        LocationData ld = new LocationData();
        ld.gcj02Lat = location.getLatitude();
        ld.gcj02Lng = location.getLongitude();
        // 定位失败时类型为0, 不算成功
        ld.setLocType(location.getErrorCode() == 0 ? location.getLocationType() : 0);
        ld.setAddress(location.getAddress());
        ld.setCity(location.getCity());
        ld.district = location.getDistrict();
        // region and adCode both receive the area code.
        ld.region = ld.adCode = location.getAdCode();
        ld.setRadius(location.getAccuracy());
        ld.setSpeed(location.getSpeed());
        ld.setAltitude(location.getAltitude());
        ld.setDirection(location.getBearing());
        ld.setSatelliteNumber(location.getSatellites());
        ld.setCoorType("gcj02");
        // A new formatter is made on each call, and it formats the fix time in the device's
        // default time zone.
        ld.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(location.getTime())));
        // Updated on every callback, including failed fixes.
        address = location.getAddress();
        List<MapLocationListener> copy;
        // Listeners are copied under the lock and called outside it, so a listener can register
        // others during locFinish; the new ones get fixes from the next callback on.
        synchronized (this) {
            copy = new ArrayList<MapLocationListener>(listeners);
        }
        for (MapLocationListener l : copy) {
            l.locFinish(ld);
        }
    }
}
