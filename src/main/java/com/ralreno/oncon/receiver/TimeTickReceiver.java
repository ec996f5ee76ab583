/*
 * On each time-tick broadcast, runs login and connection upkeep at most once per five minutes, and
 * only in the main process of a logged-in app. An atomic guard drops ticks that arrive while one
 * is still being handled, and every tick logs the branch it took. When a check is due, either the
 * network manager runs or push is started, depending on whether a sync check is needed. A SIP
 * keep-alive then follows if SIP is enabled and available.
 */
package com.ralreno.oncon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.app.im.util.NetworkManager;
import com.ralreno.oncon.app.sip.util.SipCallManager;
import com.ralreno.oncon.application.AppUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 定时检查登录与连接状态的
 */
public class TimeTickReceiver extends BroadcastReceiver {
    /**
     * Zero makes the first eligible tick due at once.
     */
    public long lastTickTime = 0;
    /**
     * Reset at the end of each handled tick so the next one can enter.
     */
    private AtomicBoolean tickInProgress = new AtomicBoolean(false);
    NetworkManager networkManager = new NetworkManager();

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals(Intent.ACTION_TIME_TICK)){
            if(tickInProgress.compareAndSet(false, true)){
                long overTime = System.currentTimeMillis() - lastTickTime;//距上次执行了多长时间
                boolean isLoggedIn = AppUtil.isLoggedIn();
                StringBuffer buffer = new StringBuffer();
                if(isLoggedIn){
                    if(AppUtil.isMainProcess(context)){
                        // 300000 ms is five minutes; with ticks every 60 s, checks run about every
                        // fifth tick.
                        if(overTime >= 300000L){
                            // Refreshed only when the checks run, so overTime is the time since
                            // the last check, not since the previous tick.
                            lastTickTime = System.currentTimeMillis();
                            buffer.append("has login and main process and up to time");
                            // The network manager runs only when a sync check is needed and the
                            // app is usable; otherwise push is started.
                            if(AppSettings.needsSyncCheck() ){
                                if(AppSettings.canUseApp()){
                                    try {
                                        // The same tick intent is passed on, and its failures are
                                        // logged so they cannot stop the rest of the check.
                                        networkManager.onReceive(context, intent);
                                    } catch (Exception e) {
                                        Log.error(e);
                                    }
                                }
                            }else{
                                AppUtil.startPush();
                            }
                            if(AppSettings.sipEnabled && SipCallManager.isAvailable()){
                                SipCallManager.getInstance().keepAlive(true);
                            }
                        }else{
                            buffer.append("has login and main process not up to time");
                        }
                    }else{
                        buffer.append("has login not main process");
                    }
                }else{
                    buffer.append("not login");
                }
                Log.print(buffer.toString());
                tickInProgress.set(false);
            }
        }
    }

}
