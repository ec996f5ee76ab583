/*
 * Puts two location SDKs, Baidu and Gaode, behind one singleton, choosing which one to use at call
 * time from the static mapType. init reads both API keys from the manifest metadata, gives privacy
 * consent to each SDK whose key is present, and prepares the manager for the current map type.
 * Callers register a MapLocationListener when they start a request. Each SDK result becomes a
 * LocationData with lat/lng plus GCJ-02 and BD-09 pairs, and it is sent to every registered
 * listener. The active manager is stopped once the listener set is empty, and the static checks
 * read loc type codes according to the current map type.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.amap.api.location.AMapLocationClient;
import com.baidu.location.Poi;
import com.baidu.mapapi.SDKInitializer;
import com.ralreno.core.util.BaiduLocationManager;
import com.ralreno.core.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 描述：定位工具类
 *
 * 调用方先使用 mapType 选择使用哪家 sdk
 */
public class LocationHelper {

    /**
     * Modes are passed only to BaiduLocationManager.start. The Gaode path ignores them, and
     * startLocationOnce uses LOCATE_MODE_SINGLE.
     */
    public static final int LOCATE_MODE_SINGLE = 1;
    public static final int LOCATE_MODE_BATCH = 2;
    public static final int LOCATE_MODE_TRACK = 3;

    //地图类型
    public static final String BAIDU_MAP_TYPE = "MAP_TYPE_BAIDU";
    public static final String GAODE_MAP_TYPE = "MAP_TYPE_GAODE";
    public static String defaultMapType = BAIDU_MAP_TYPE;

    /**
     * Every method reads this at call time, including the static loc type checks. init prepares
     * only the manager for the value it sees. If the value is switched to Gaode after init ran for
     * Baidu, gaodeListener was never registered, so Gaode results do not reach the listeners.
     */
    public static String mapType = defaultMapType;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile LocationHelper instance;
    private static final Object instanceLock = new Object();

    private Context context;

    /**
     * Keys default to empty, so init skips an SDK's privacy and initialisation calls when the
     * manifest has no key for it.
     */
    private String baiduApiKey = "";
    private String gaodeApiKey = "";

    /**
     * A synchronized set, so a listener is held at most once. notifyListeners iterates over an
     * array copy, which lets a listener remove itself during a callback.
     */
    private Set<MapLocationListener> listeners = Collections
            .synchronizedSet(new HashSet<MapLocationListener>());

    /**
     * Builds a fresh LocationData from each Baidu result. The SDK's latitude/longitude fill
     * lat/lng, and both converted pairs are computed from that same raw pair.
     */
    private BaiduLocationManager.Callback baiduListener = location -> {
        LocationData ld = new LocationData();
        ld.lat = location.getLatitude();
        ld.lng = location.getLongitude();
        double[] gcj02LatLng = CoordConverter.toGcj02(ld.lat, ld.lng);
        ld.gcj02Lat = gcj02LatLng[0];
        ld.gcj02Lng = gcj02LatLng[1];
        double[] bd09LatLng = CoordConverter.toBd09(ld.lat, ld.lng);
        ld.bd09Lat = bd09LatLng[0];
        ld.bd09Lng = bd09LatLng[1];
        ld.setLongitude(location.getLongitude());
        ld.setLatitude(location.getLatitude());
        ld.setAddress(location.getAddrStr());
        ld.setCoorType(location.getCoorType());
        ld.setLocType(location.getLocType());
        ld.setGpsAccuracyStatus(location.getGpsAccuracyStatus());
        // Appends the offset string from DateUtils.getGmt8Offset to the SDK time, separated by a
        // space. The plain time is kept separately.
        ld.setTimeWithZone(location.getTime() + " " + com.ralreno.core.util.DateUtils.getGmt8Offset());
        ld.setTime(location.getTime());
        ld.setRadius(location.getRadius());
        ld.setSpeed(location.getSpeed());
        ld.setSatelliteNumber(location.getSatelliteNumber());
        ld.setLocationDescribe(location.getLocationDescribe());
        ld.setAltitude(location.getAltitude());
        ld.setDirection(location.getDirection());
        ld.setOperators(location.getOperators());

        ld.setCity(location.getCity());
        ld.district = location.getDistrict();
        // region and adCode both receive the same SDK ad code.
        ld.region = ld.adCode = location.getAdCode();
        List<Poi> pois = location.getPoiList();
        // A null POI list leaves the LocationData's own list as it is.
        if (pois != null) {
            for (Poi poi : pois) {
                PoiInfo ePoi = new PoiInfo();
                ePoi.setId(poi.getId());
                ePoi.setName(poi.getName());
                ePoi.setRank(poi.getRank());
                ld.getPoiList().add(ePoi);
            }
        }
        //百度SDK参数MockGpsProbability表示GPS虚拟概率
        ld.mockLocation = location.getMockGpsProbability() > 1;
        com.ralreno.core.util.Log.debug(ld + ";MockGpsProbability:"
                + location.getMockGpsProbability() + ";"
                + location.getMockGpsStrategy());
        notifyListeners(ld);
    };

    /**
     * Gaode delivers a LocationData whose gcj02 fields are already set. lat/lng are taken from
     * CoordConverter.fromGcj02 of that pair, and BD-09 is then computed from the new lat/lng. The
     * same object is changed in place and then forwarded.
     */
    private MapLocationListener gaodeListener = new MapLocationListener() {
        @Override
        public void locFinish(LocationData location) {
            double[] convertedLatLng = CoordConverter.fromGcj02(location.gcj02Lat, location
                    .gcj02Lng);
            double[] bdLatLng = convertedLatLng;
            location.lat = bdLatLng[0];
            location.lng = bdLatLng[1];
            double[] bd09LatLng = CoordConverter.toBd09(location.lat, location.lng);
            location.bd09Lat = bd09LatLng[0];
            location.bd09Lng = bd09LatLng[1];
            location.setLongitude(location.lng);
            location.setLatitude(location.lat);
            Log.debug(location.toString());
            notifyListeners(location);
        }
    };

    /**
     * Double-checked locking: the outer check avoids taking the lock once the instance exists, and
     * the inner check stops two racing threads from each creating one.
     */
    public static LocationHelper getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new LocationHelper();
                }
            }
        }
        return instance;
    }

    private LocationHelper() {

    }

    public static boolean isBaiduGpsResult(LocationData location) {
        return LocationHelper.isBaiduMapType() && location.getLocType() == 62;
    }

    /**
     * Baidu mode accepts only type 61 and Gaode mode accepts 1 or 2. Any other map type returns
     * false.
     */
    public static boolean isLocationSuccess(LocationData location) {
        if (LocationHelper.isBaiduMapType()) {
            if (location.getLocType() == 61) {
                return true;
            }
        } else if (LocationHelper.isGaodeMapType()) {
            if (location.getLocType() == 1 || location.getLocType() == 2) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBaiduMapType() {
        return mapType.equals(BAIDU_MAP_TYPE);
    }

    public static boolean isGaodeMapType() {
        return mapType.equals(GAODE_MAP_TYPE);
    }

    public static boolean isBaiduOfflineResult(LocationData location) {
        return LocationHelper.isBaiduMapType() && location.getLocType() == 63;
    }

    /**
     * In Gaode mode, type 2 also counts here, so one Gaode result can satisfy both this check and
     * isLocationSuccess.
     */
    public static boolean isBaiduNetworkResult(LocationData location) {
        if (LocationHelper.isBaiduMapType()) {
            if (location.getLocType() == 161) {
                return true;
            }
        } else if (LocationHelper.isGaodeMapType()) {
            if (location.getLocType() == 6 || location.getLocType() == 5 || location.getLocType() == 2) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBaiduCellResult(LocationData location) {
        if (LocationHelper.isBaiduMapType()) {
            if (location.getLocType() == 66) {
                return true;
            }
        } else if (LocationHelper.isGaodeMapType()) {
            if (location.getLocType() == 8) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBaiduIndoorResult(LocationData location) {
        return LocationHelper.isBaiduMapType() && location.getLocType() == 167;
    }

    /**
     * 读取清单文件的<br/>
     * 百度地图apikey<meta-data android:name="com.baidu.lbsapi.API_KEY"
     * <br/>
     * android:value="YOUR_BAIDU_API_KEY"
     * <br/>
     * 高德地图apikey的<meta-data android:name="com.amap.api.v2.apikey"
     * <br/>
     * android:value="YOUR_AMAP_API_KEY"
     */
    private boolean loadApiKeys(Context context) {
        // The return value reports only whether metadata exists, and init does not use it.
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.error("找不到ApplicationInfo" + e.getMessage());
        }
        Bundle metaData = appInfo.metaData;
        if (metaData == null) {
            Log.error("请确认meta属性写在清单文件里的application节点以内");
            return false;
        }
        try {
            // Each key is read in its own try, so a failure reading one key still lets the other
            // be read.
            baiduApiKey = metaData.getString("com.baidu.lbsapi.API_KEY");
        } catch (Throwable e) {
            Log.exception(e);
        }
        try {
            gaodeApiKey = metaData.getString("com.amap.api.v2.apikey");
        } catch (Throwable e) {
            Log.exception(e);
        }
        return true;
    }

    private void notifyListeners(LocationData location) {
        // A listener that throws ends delivery for this result, and listeners later in the array
        // do not receive it.
        try {
            for (MapLocationListener listener : listeners.toArray(new MapLocationListener[0])) {
                listener.locFinish(location);
            }
        } catch (Throwable e) {
            Log.exception(e);
        }
    }

    public String getAddress() {
        if (LocationHelper.isBaiduMapType()) {
            return BaiduLocationManager.getInstance().getAddress();
        } else if (LocationHelper.isGaodeMapType()) {
            return GaodeLocationManager.getInstance().getAddress();
        }
        // An empty string is returned when mapType matches neither SDK.
        return "";
    }

    public void init(Context context) {
        this.context = context;
        loadApiKeys(context);
        try {
            // Privacy consent is given before SDKInitializer.initialize, and for each SDK only
            // when its key is non-empty.
            if (!TextUtils.isEmpty(baiduApiKey)) {
                SDKInitializer.setAgreePrivacy(context, true);
                SDKInitializer.initialize(context);
            }
            if (!TextUtils.isEmpty(gaodeApiKey)) {
                AMapLocationClient.updatePrivacyShow(context, true, true);
                AMapLocationClient.updatePrivacyAgree(context, true);
            }
        } catch (Throwable e) {
            Log.exception(e);
        }
        if (LocationHelper.isBaiduMapType()) {
            // For Baidu, init only creates the manager. The callback is supplied later by start.
            BaiduLocationManager.getInstance();
        } else if (LocationHelper.isGaodeMapType()) {
            GaodeLocationManager.getInstance().init(context);
            GaodeLocationManager.getInstance().addListener(gaodeListener);
        }
    }

    /**
     * 判断定位是否开启
     *
     * @return 定位是否开启
     */
    public boolean isLocationEnabled() {
        if (LocationHelper.isBaiduMapType()) {
            return BaiduLocationManager.getInstance().isLocationEnabled();
        } else if (LocationHelper.isGaodeMapType()) {
            return GaodeLocationManager.getInstance().isLocationEnabled();
        }
        return false;
    }

    /**
     * 获取定位扫描间隔
     *
     * @return 扫描间隔，非百度地图时为1
     */
    public int getScanInterval() {
        if (LocationHelper.isBaiduMapType()) {
            return BaiduLocationManager.getInstance().getScanSpan();
        }
        // Every non-Baidu map type reports 1.
        return 1;
    }

    /**
     * 设置定位扫描间隔，间隔为 level * 200，不超过1000时取3000
     *
     * @param level 间隔等级
     */
    public void setScanInterval(int level) {
        if (LocationHelper.isBaiduMapType()) {
            // For example, level 5 gives 1000, which is raised to 3000, while level 6 gives 1200
            // and is kept. Zero or negative levels also end at 3000. Non-Baidu types ignore the
            // call.
            int scanInterval = level * 200;
            if (scanInterval <= 1000) {
                scanInterval = 3000;
            }
            BaiduLocationManager.getInstance().setScanSpan(scanInterval);
        }
    }

    public void setNeedAddress(boolean needAddress) {
        if (LocationHelper.isBaiduMapType()) {
            BaiduLocationManager.getInstance().setNeedAddress(needAddress);
        }
    }

    public void startLocation(String type, int mode, MapLocationListener listener) {
        // The listener is added before starting, so the first result can reach it. Repeated calls
        // with the same listener do not add it twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (LocationHelper.isBaiduMapType()) {
            BaiduLocationManager.getInstance().start(type, mode, baiduListener);
        } else if (LocationHelper.isGaodeMapType()) {
            // Gaode ignores type and mode and always starts with fixed flags.
            GaodeLocationManager.getInstance().startLocation(true, true, false, true);
        }
    }

    public void startLocationOnce(String type, MapLocationListener listener) {
        startLocation(type, LocationHelper.LOCATE_MODE_SINGLE, listener);
    }

    /**
     * 请求定位
     *
     * @param reqLocAddr 是否请求地址
     * @param onceL      是否单次定位
     * @param listener   地图api定位监听器
     */
    public void requestLocation(boolean reqLocAddr, boolean reqAddr,
                                boolean onceL, boolean httpsFlag, MapLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (LocationHelper.isBaiduMapType()) {
            // Baidu ignores all four flags and always starts a single-mode request with a null
            // type.
            BaiduLocationManager.getInstance().start(null, LocationHelper.LOCATE_MODE_SINGLE, baiduListener);
        } else if (LocationHelper.isGaodeMapType()) {
            Log.debug("reqLocAddr=" + reqLocAddr + ";onceLocation=" + onceL);
            GaodeLocationManager.getInstance().startLocation(reqLocAddr, reqAddr, onceL, httpsFlag);
        }
    }

    /**
     * 停止所有位置请求
     */
    public void stopAllLocation() {
        // Clearing removes every listener, so the following empty check always passes and the
        // active manager is stopped.
        listeners.clear();
        if (listeners.isEmpty()) {
            if (LocationHelper.isBaiduMapType()) {
                BaiduLocationManager.getInstance().stop();
            } else if (LocationHelper.isGaodeMapType()) {
                GaodeLocationManager.getInstance().stopLocation();
            }
        }
    }

    /**
     * 移除定位监听器
     *
     * @param listener 定位监听器
     */
    public void removeListener(MapLocationListener listener) {
        listeners.remove(listener);
        // The manager is stopped only when the last listener leaves. Removing a listener that was
        // never added can still stop it if the set was already empty.
        if (listeners.isEmpty()) {
            if (LocationHelper.isBaiduMapType()) {
                BaiduLocationManager.getInstance().stop();
            } else if (LocationHelper.isGaodeMapType()) {
                GaodeLocationManager.getInstance().stopLocation();
            }
        }
    }
}
