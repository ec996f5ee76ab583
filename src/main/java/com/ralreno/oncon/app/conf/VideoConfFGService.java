/*
 * Keeps the app in the foreground while a conference is current, with an ongoing notification
 * whose tap opens the conference screen for the current conference's id. If there is no current
 * conference when started, it stops itself at once.
 */
package com.ralreno.oncon.app.conf;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.NotificationHelper;

/**
 * 会议进行时的前台服务，通知栏显示会议，点击回到会议界面。
 * ConferenceManager.startConfService 按类名启动，resetConf 时停止。
 */
public class VideoConfFGService extends Service {

    /**
     * A resource id reused as a fixed int for both the notification id and the PendingIntent
     * request code.
     */
    private static final int NOTIFICATION_ID = R.string.sipcal_conf_ing;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ConfInfo conf = ConferenceManager.getCurrentConf();
        if (conf == null) {
            stopSelf();
            // START_NOT_STICKY here and below means the system does not recreate the service after
            // killing it.
            return START_NOT_STICKY;
        }
        // An implicit intent for the conference action limited to this package, carrying the
        // conference id as ROOMID; NEW_TASK is needed because it is started from outside an
        // activity.
        Intent open = new Intent(getString(R.string.action_conf));
        open.setPackage(getPackageName());
        open.putExtra(ConfInfo.ROOM_ID_KEY, conf.confId);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification notification = NotificationHelper.createSipBuilder(this)
                .setSmallIcon(R.drawable.topbar_call_notification)
                .setContentTitle(getString(R.string.sipcal_conf_ing))
                .setContentText(conf.title)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(this, NOTIFICATION_ID, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        startForeground(NOTIFICATION_ID, notification);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removes the notification together with the foreground state.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }
}
