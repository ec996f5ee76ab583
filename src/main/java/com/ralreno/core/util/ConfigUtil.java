/*
 * Loads the asset once into a cached Properties and looks the key up there first, then in the
 * manifest meta-data. A key found in neither gives "", never null.
 */
package com.ralreno.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.InputStream;
import java.util.Properties;

/**
 * Build-time settings of the app: the assets file config.properties, else the manifest's
 * meta-data of the same name.
 */
public class ConfigUtil {
    private static Properties properties;

    public static synchronized String getValue(Context context, String key) {
        if (properties == null) {
            // The cache is assigned before loading, so a missing or unreadable asset leaves an
            // empty set and is not read again.
            properties = new Properties();
            try (InputStream in = context.getAssets().open("config.properties")) {
                properties.load(in);
            } catch (Exception e) {
                // no such asset
            }
        }
        String value = properties.getProperty(key);
        if (value == null) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // Meta-data that is not a string, such as a number or a boolean, is turned into
                // text with String.valueOf, so true becomes "true".
                value = info.metaData == null || info.metaData.get(key) == null ? "" : String.valueOf(info.metaData.get(key));
            } catch (Exception e) {
                value = "";
            }
        }
        return value;
    }
}
