package com.ralreno.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the analytics values of the manifest's meta-data.
 */
class MetaDataReader {

    /** The meta-data value as text; the current id (AlarmScheduler.analyticsId) when it is missing. */
    static String readMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (Exception e) {
            // no meta-data
        }
        return AlarmScheduler.analyticsId;
    }
}
