/*
 * Handles the repeating alarm broadcast. Under its own partial wake lock, it books the next alarm,
 * calls AnalyticsAgent.onPause and starts an upload check. The lock is released in every case, and
 * any throwable is caught so the receiver never fails.
 */
package com.ralreno.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class AlarmReceiver extends BroadcastReceiver {
    @Deprecated
    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            PowerManager.WakeLock wakeLock = WakeLockHelper.createWakeLock(context);

            if (wakeLock != null) {
                wakeLock.acquire();
                try {
                    // Rescheduling comes first, so the alarm cycle continues even if one of the
                    // two agent calls below throws. A null context yields no lock, and then none
                    // of these steps run.
                    AlarmScheduler.schedule(context);
                    AnalyticsAgent.onPause();
                    AnalyticsAgent.uploadIfNeeded();
                } finally {
                    wakeLock.release();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
