/*
 * Holds one upload schedule or target as string fields. They are read from a JSON string or a map,
 * and written back as JSON by toString, which is the form UploadPrefs stores. Static helpers
 * decide whether a command targets this app and turn a limit time into milliseconds. Instance
 * methods derive the period and test a time window.
 */
package com.ralreno.analytics;

import android.text.TextUtils;

import com.ralreno.core.util.Log;

import java.util.Map;

import org.json.JSONObject;

/**
 * 上报配置类
 */
public class RecordConfig {
    // rType: 上报类型
    public String rType = RTYPE_REALTIME;
    // sTime: 上报开始时间，格式 HH:mm，如 12:00
    public String sTime = DEFAULT_START_TIME;
    // eTime: 上报截止时间，格式 HH:mm，如 21:00
    public String eTime = DEFAULT_END_TIME;
    // period: 上报间隔（分钟）
    public String period = String.valueOf(DEFAULT_PERIOD);
    // limitTime: 限时，格式 yyyy-MM-dd HH:mm:ss
    public String limitTime = "";
    // 以下字段用于匹配应用：包名、版本、平台
    public String appId;
    public String appVersion;
    public String platform;

    // rType值
    public static final String RTYPE_REALTIME = "1";
    public static final String RTYPE_PERIODIC = "2";

    // 默认值常量
    public static final String DEFAULT_START_TIME = "12:00";
    public static final String DEFAULT_END_TIME = "21:00";
    public static final int DEFAULT_PERIOD = 15;

    /**
     * 检查是否匹配当前应用
     * platform为空或all时匹配；为android时按appId判断，appId为空或all时不再判断版本
     */
    public static boolean matchesApp(String itemAppId, String itemAppVersion, String itemPlatform) {
        // platform判断：为空或all，跳过判断
        if (!TextUtils.isEmpty(itemPlatform) && !"all".equals(itemPlatform)) {
            // Only platform android can match; any other non-empty platform that is not all, such
            // as ios, returns false. For example, platform android with appId all and appVersion
            // 2.0 returns true, because the version is checked only after a concrete appId matches
            // the package name.
            if ("android".equals(itemPlatform)) {
                // appId判断：空或all时跳过
                if (!TextUtils.isEmpty(itemAppId) && !"all".equals(itemAppId)) {
                    if (AnalyticsAgent.appContext == null) return false;
                    String packageName = AnalyticsAgent.appContext.getPackageName();
                    if (!packageName.equals(itemAppId)) return false;
                    // appVersion判断：空或all时跳过
                    if (!TextUtils.isEmpty(itemAppVersion) && !"all".equals(itemAppVersion)) {
                        if (AnalyticsAgent.appContext == null) return false;
                        String appVersion = DeviceFacts.getAppVersion(AnalyticsAgent.appContext);
                        if (!itemAppVersion.equals(appVersion)) return false;
                    }
                }
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * 解析时间字符串为时间戳
     * @param timeStr 时间字符串，格式 yyyy-MM-dd HH:mm:ss
     * @return 解析出的时间戳（毫秒）；为空或解析失败时返回当前时间减去baseTime
     */
    public static long getElapsedSince(String timeStr) {
        if (!TextUtils.isEmpty(timeStr)) {
            try {
                // On success, the value is the epoch milliseconds of the parsed time, not a
                // duration.
                return RecordTimes.parse(timeStr, "yyyy-MM-dd HH:mm:ss").getTime();
            } catch (Throwable ex) {
                Log.warn(AnalyticsSettings.TAG, ex.getMessage(), ex);
            }
        }
        // 限时为空或解析失败时，返回当前时间减去baseTime
        return System.currentTimeMillis() - RecordStore.baseTime;
    }

    /**
     * 判断当前时间是否在 [sTime, eTime] 范围内（字符串比较，两者为24小时制时间）
     */
    public boolean isInTimeRange(String nowTime) {
        // Plain string comparison, so both sides must be zero-padded HH:mm. "09:30" sorts before
        // "12:00", but "9:30" sorts after it. Both ends are inclusive.
        return nowTime.compareTo(sTime) >= 0 && nowTime.compareTo(eTime) <= 0;
    }

    /**
     * 获取限时对应的时间戳，限时为空时返回当前时间减去baseTime
     */
    public long getLimitElapsed() {
        return getElapsedSince(limitTime);
    }

    /**
     * 获取上报间隔（毫秒）
     */
    public long getPeriodMillis() {
        long minutes;
        try {
            // For example, "30" gives 1800000 ms. "0" or "-5" fall back to 15 minutes, 900000 ms,
            // and a non-number such as "abc" also returns 900000 through the catch.
            minutes = Long.parseLong(period);
            if (minutes <= 0) minutes = DEFAULT_PERIOD;
        } catch (Throwable ex) {
            Log.warn(AnalyticsSettings.TAG, ex.getMessage(), ex);
            return DEFAULT_PERIOD * 60 * 1000L;
        }
        return minutes * 60 * 1000;
    }

    /**
     * 判断当前应用是否匹配这个配置
     */
    public boolean matchesCurrentApp() {
        return matchesApp(this.appId, this.appVersion, this.platform);
    }

    /**
     * 从JSON字符串解析配置
     */
    public void parseJson(String json) {
        // Empty input leaves every field unchanged. Malformed JSON throws in the constructor, is
        // logged, and changes nothing.
        if (TextUtils.isEmpty(json)) return;
        try {
            JSONObject data = new JSONObject(json);
            // Each absent key resets its field to the default, so {} restores the whole default
            // config. The target fields default to empty strings, not null.
            this.rType = data.has("rType") ? data.getString("rType") : RTYPE_REALTIME;
            this.sTime = data.has("sTime") ? data.getString("sTime") : DEFAULT_START_TIME;
            this.eTime = data.has("eTime") ? data.getString("eTime") : DEFAULT_END_TIME;
            this.period = data.has("period") ? data.getString("period") : String.valueOf(DEFAULT_PERIOD);
            this.limitTime = data.has("limitTime") ? data.getString("limitTime") : "";
            this.appId = data.has("appId") ? data.getString("appId") : "";
            this.appVersion = data.has("appVersion") ? data.getString("appVersion") : "";
            this.platform = data.has("platform") ? data.getString("platform") : "";
        } catch (Throwable ex) {
            Log.warn(AnalyticsSettings.TAG, ex.getMessage(), ex);
        }
    }

    /**
     * 从Map解析配置
     */
    public void parseMap(Map<String, String> data) {
        // Same reset rule as parseJson, except that a key present with a null value sets its field
        // to null.
        if (data == null) return;
        try {
            this.rType = data.containsKey("rType") ? data.get("rType") : RTYPE_REALTIME;
            this.sTime = data.containsKey("sTime") ? data.get("sTime") : DEFAULT_START_TIME;
            this.eTime = data.containsKey("eTime") ? data.get("eTime") : DEFAULT_END_TIME;
            this.period = data.containsKey("period") ? data.get("period") : String.valueOf(DEFAULT_PERIOD);
            this.limitTime = data.containsKey("limitTime") ? data.get("limitTime") : "";
            this.appId = data.containsKey("appId") ? data.get("appId") : "";
            this.appVersion = data.containsKey("appVersion") ? data.get("appVersion") : "";
            this.platform = data.containsKey("platform") ? data.get("platform") : "";
        } catch (Throwable ex) {
            Log.warn(AnalyticsSettings.TAG, ex.getMessage(), ex);
        }
    }

    /**
     * 转换为JSON字符串
     */
    @Override
    public String toString() {
        try {
            JSONObject data = new JSONObject();
            // JSONObject.put with a null value removes the key, so null target fields are left out
            // of the output, and parseJson later reads them back as empty strings.
            data.put("rType", this.rType);
            data.put("sTime", this.sTime);
            data.put("eTime", this.eTime);
            data.put("period", this.period);
            data.put("limitTime", this.limitTime);
            data.put("appId", this.appId);
            data.put("appVersion", this.appVersion);
            data.put("platform", this.platform);
            return data.toString();
        } catch (Throwable ex) {
            Log.error(AnalyticsSettings.TAG, ex);
        }
        // Reached only if building the JSON throws; callers then store an empty object.
        return "{}";
    }
}
