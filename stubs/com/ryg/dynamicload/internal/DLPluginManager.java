// Stand-in for the dynamic-load plug-in loader: reads a plug-in apk's package info through Android's PackageManager; it hosts no plug-in activities, so starting one does nothing.
package com.ryg.dynamicload.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class DLPluginManager {
    private static DLPluginManager instance;
    private final Context context;

    private DLPluginManager(Context context) { this.context = context.getApplicationContext(); }

    public static synchronized DLPluginManager getInstance(Context context) {
        if (instance == null) instance = new DLPluginManager(context);
        return instance;
    }

    /** Loads the plug-in apk at the path; null when it is no readable apk. */
    public DLPluginPackage m(String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
        if (info == null) return null;
        return new DLPluginPackage(apkPath, info);
    }

    /** Starts a plug-in activity; this stand-in has no proxy activity to host it, so nothing starts. */
    public void s(Context context, DLIntent intent) {}
}
