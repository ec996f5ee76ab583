/*
 * Notification listener that, while the voice broadcast setting is on, runs in the foreground with
 * an ongoing notification that opens FragmentMainActivity. The static instance is set only after
 * startForeground and cleared in onDestroy. Posted notifications go to the base class unchanged.
 */
package com.ralreno.oncon.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.application.NotificationHelper;

public class NotificationMonitorService extends NotificationListenerService {
    private static NotificationMonitorService instance;
    private Notification buildNotification(){
        if(MyApplication.getInstance().settings.isVoiceBroadcastServiceStart()){
            String title = "语音播报";
            String text = "为保持语音播报流畅,勿关闭此服务";
            Intent intent = new Intent(this, FragmentMainActivity.class);
            PendingIntent pcurrent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder nb = NotificationHelper.createOtherBuilder(getApplicationContext())
                    .setContentTitle(title)
                    .setContentText(text)
                    .setSmallIcon(R.drawable.ic_noti)
                    .setContentIntent(pcurrent)
                    .setWhen(System.currentTimeMillis());
            return nb.build();
        }
        // Null when the setting is off; onCreate checks the setting first, so this only happens if
        // the setting changes between the two reads.
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        if(MyApplication.getInstance().settings.isVoiceBroadcastServiceStart()){
            Notification notification = buildNotification();
            if(notification == null){
                stopSelf();
            }else{
                // Assigning replaces any flags the builder set, leaving only FLAG_NO_CLEAR, so the
                // user cannot clear the notification.
                notification.flags = Notification.FLAG_NO_CLEAR;
                startForeground(1, notification);
                instance = this;
            }
        }else{
            // With the setting off, the service stops itself only if a foreground instance is
            // still recorded.
            if(instance!=null){
                stopSelf();
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
        instance = null;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
    }
}
