/*
 * Foreground service whose worker thread calls ImCoreManager's heartbeat every 40 seconds while
 * running is true. onCreate creates the notification channel, onStartCommand posts the foreground
 * notification on it and starts the thread, and onDestroy clears the flag and interrupts the
 * thread. The volatile running flag is shared between the main thread and the worker.
 */
package com.ralreno.oncon.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.data.ImCoreManager;

/**
 * TTS前台服务保活
 */
public class TTSForPayForegroundService extends Service {

    // 循环开关
    private volatile boolean running = true;

    // 通道 ID
    private final String channelId = "pay_channel";

    // 线程
    private Thread thread;

    public TTSForPayForegroundService() {
    }

    /**
     * 8.0 之后要先创建消息通道
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW shows the notification without sound; from 8.0 the channel, not the
            // builder's PRIORITY_HIGH, sets how it is presented.
            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    "my_channel", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription("Channel for my foreground service");
            NotificationManager notificationManager
                    = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * 开启线程
     */
    private void startThread() {
        // The thread is created once per service lifetime, and a later onStartCommand reuses it;
        // the isAlive check keeps a running thread from being started twice.
        if (thread == null) {
            thread = new Thread(() -> {
                // 定期保持与服务器的连接
                while (running) {
                    // The wait comes before the heartbeat, so the first call is 40 s after start.
                    // An interrupt from onDestroy ends the sleep and is caught, then the loop sees
                    // running false and exits.
                    try {
                        Thread.sleep(40 * 1000);
                        ImCoreManager.getInstance().wakeupHeartbeat(true, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Log.debug("lzb", "foreground-thread...stop");
            });
        }

        if (!thread.isAlive())
            thread.start();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.debug("lzb", "TTSForPayService...onDestroy()");

        // 循环标志
        running = false;

        // 终止线程
        thread.interrupt();
        thread = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.debug("lzb", "TTSForPayService...onStartCommand()");

        // 循环标志
        running = true;

        // 通知内容
        startForeground(1, new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle("收款语音播报")
                .setContentText("用于后台接收收款信息，请勿关闭该服务")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE))
                .build());

        // 启动线程
        startThread();

        // START_STICKY asks the system to recreate the service after it is killed; onStartCommand
        // then runs again and restores the foreground notification and the thread.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
