/*
 * Creates partial wake locks, which keep the CPU running while the screen may be off.
 * createWakeLock hands out a fresh, unacquired lock that the caller acquires and releases, as
 * AlarmReceiver does. acquireWakeLock and releaseWakeLock instead share one static lock.
 */
package com.ralreno.analytics;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockHelper {
    private static PowerManager.WakeLock wakeLock;

    public static void acquireWakeLock(Context context) {
        // A second acquire while the static lock is stored is ignored, so a single release frees
        // it.
        if (wakeLock != null) {
            return;
        }
        wakeLock = createWakeLock(context);
        wakeLock.acquire();
    }

    public static PowerManager.WakeLock createWakeLock(Context context) {
        if (context != null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AlarmAlertWakeLock");
            return wakeLock;
        }
        return null;
    }

    public static void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }
}
