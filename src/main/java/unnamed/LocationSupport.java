/*
 * Gives the location feature its entry points: init hands the context to the LocationHelper
 * singleton, and isAvailable reads the app's manifest meta-data to see whether the SDK for the
 * current map type has an API key set.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ralreno.core.util.Log;

/**
 * 定位功能的入口: 初始化定位, 判断当前地图类型的SDK是否配了key(可以发送位置).
 */
public class LocationSupport {

    public static void init(Context context) {
        LocationHelper.getInstance().init(context);
    }

    public static boolean isAvailable(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData == null) {
                return false;
            }
            // Only the key for the current map type counts: the Gaode type checks the AMap key,
            // and every other type checks the Baidu key.
            String key = LocationHelper.isGaodeMapType() ? "com.amap.api.v2.apikey" : "com.baidu.lbsapi.API_KEY";
            return !TextUtils.isEmpty(info.metaData.getString(key));
        } catch (Exception e) {
            // Any failure, such as getApplicationInfo not finding the package, is logged and then
            // reported as not available.
            Log.exception(e);
            return false;
        }
    }
}
