/*
 * Checks two app-op modes for the app's own package by calling the hidden
 * AppOpsManager.checkOpNoThrow through reflection. It also opens a vendor permission editor for
 * this package and falls back to the app settings screen. isSupported only compares
 * Build.MANUFACTURER with a fixed name, ignoring case.
 */
package com.ralreno.core.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * MIUI's own controls for floating windows and for pop-ups opened from the background, read
 * through AppOpsManager, and its permission screen.
 */
public class OverlayUtils {
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;
    private static final int OP_BACKGROUND_START_ACTIVITY = 10021;

    public static boolean isSupported() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean checkOverlayPermission(Context context) {
        return checkOp(context, OP_SYSTEM_ALERT_WINDOW);
    }

    public static boolean checkPopupPermission(Context context) {
        return checkOp(context, OP_BACKGROUND_START_ACTIVITY);
    }

    /**
     * Any failure, such as the method being absent on a device, is logged and read as not allowed.
     * Only MODE_ALLOWED gives true.
     */
    private static boolean checkOp(Context context, int op) {
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method m = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            // Outside an incoming binder call, getCallingUid returns this process's own uid.
            return (Integer) m.invoke(manager, op, Binder.getCallingUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        } catch (Throwable e) {
            Log.error(e);
            return false;
        }
    }

    /** Opens MIUI's permission screen of this app. */
    public static void requestOverlayPermission(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // If no activity handles the vendor action, startActivity throws and the app's
            // settings page opens instead.
            DeviceUtils.openAppSettings(context, context.getPackageName());
        }
    }
}
