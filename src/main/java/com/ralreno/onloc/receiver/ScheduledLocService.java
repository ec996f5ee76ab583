package com.ralreno.onloc.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 定时定位：被启动时让定位服务立即上报一次，然后结束
 */
public class ScheduledLocService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent locate = new Intent(this, OnLocService.class);
        locate.setAction(OnLocService.ACTION_LOCATE_NOW);
        startService(locate);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
