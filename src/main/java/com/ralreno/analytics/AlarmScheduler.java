/*
 * Books one exact wake-up alarm, a fixed interval ahead, that broadcasts to AlarmReceiver. The
 * receiver calls schedule again, so these one-shot alarms form a repeating cycle. The intent and
 * PendingIntent are built once and kept in static fields, and the method is synchronized so
 * concurrent callers share them.
 */
package com.ralreno.analytics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

class AlarmScheduler {
    private final static int requestCode = AlarmScheduler.class.hashCode();
    private static PendingIntent pendingIntent;
    /**
     * Milliseconds until the next alarm; 300000 is five minutes.
     */
    public static long interval = 300000;
    public static String analyticsId = "ONCON_ANALYTICS";

    private static Intent alarmIntent;

    public synchronized static void schedule(Context context) {
        if (context == null) return;

        context = context.getApplicationContext();

        // The id is read again on every call. Only the first call's value becomes the intent
        // action, because the intent is created once, below.
        analyticsId = MetaDataReader.readMetaData(context,"analyticsid");

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmIntent == null) {
            alarmIntent = new Intent(context, AlarmReceiver.class);
            alarmIntent.setPackage(context.getPackageName());
            alarmIntent.setAction(analyticsId);
        }

        if (pendingIntent == null) {
            pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        // Cancelling the matching PendingIntent first leaves at most one pending alarm from this
        // class.
        alarmManager.cancel(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, pendingIntent);
        }
    }
}
