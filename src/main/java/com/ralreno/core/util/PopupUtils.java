/*
 * Checks two per-app permissions on devices from the one manufacturer that isVivoDevice matches,
 * by querying that maker's permission content provider. Each check selects this package's row and
 * treats a currentstate of 0 as allowed. A missing provider, missing row, missing column or any
 * exception all give false. isSupported, checkPopupPermission and checkOverlayPermission are
 * aliases, and isSupported should gate the other two.
 */
package com.ralreno.core.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

/**
 * vivo 弹窗界面白名单工具
 */


public class PopupUtils {
    /**
     * 判断是否在后台弹窗白名单
     */
    public static boolean isBackgroundStartAllowed(Context context) {
        String pkgName = context.getPackageName();
        Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity");
        String selection = "pkgname = ?";
        String[] selectionArgs = new String[]{pkgName};
        Cursor cursor = null;
        try {
            // Any Throwable, including a missing provider, is caught, so the caller only ever sees
            // false on failure.
            cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // If the column is absent, getColumnIndex returns -1, getInt then throws, and the
                // catch turns that into false.
                int currentstate = cursor.getInt(cursor.getColumnIndex("currentstate"));
                return currentstate == 0;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 判断是否在锁屏控制白名单
     */
    public static boolean isLockScreenControlAllowed(Context context) {

        String pkgName = context.getPackageName();
        Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/control_locked_screen_action");
        String selection = "pkgname = ?";
        String[] selectionArgs = new String[]{pkgName};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int currentstate = cursor.getInt(cursor.getColumnIndex("currentstate"));
                return currentstate == 0;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }


    /**
     * vivo手机判断
     */
    public static boolean isVivoDevice() {
        // Compared ignoring case against the manufacturer string the build reports.
        return Build.MANUFACTURER.equalsIgnoreCase("vivo");
    }


    /**
     * Only devices from this manufacturer have the provider queried below.
     */
    public static boolean isSupported() {
        return isVivoDevice();
    }

    public static boolean checkPopupPermission(Context context) {
        return isBackgroundStartAllowed(context);
    }

    public static boolean checkOverlayPermission(Context context) {
        return isLockScreenControlAllowed(context);
    }
}
