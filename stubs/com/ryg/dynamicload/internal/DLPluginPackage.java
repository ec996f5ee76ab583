// Stand-in for the dynamic-load plug-in loader's loaded plug-in: its apk path and package info.
package com.ryg.dynamicload.internal;

import android.content.pm.PackageInfo;

public class DLPluginPackage {
    public final String apkPath;
    public final PackageInfo packageInfo;

    DLPluginPackage(String apkPath, PackageInfo packageInfo) {
        this.apkPath = apkPath;
        this.packageInfo = packageInfo;
    }
}
