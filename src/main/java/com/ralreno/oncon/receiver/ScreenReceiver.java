/*
 * Keeps a process-wide flag for whether the screen is on, readable by other code and updated from
 * screen-off and screen-on broadcasts.
 */
package com.ralreno.oncon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralreno.core.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 检查屏幕状态的
 */
public class ScreenReceiver extends BroadcastReceiver {
    /**
     * Starts true; compareAndSet changes it and logs only on a real transition, so a repeated off
     * or on broadcast does nothing.
     */
    public static AtomicBoolean screenOn = new AtomicBoolean(true);

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
            //当SCREEN要跳转为false语,才输出log
            if(screenOn.compareAndSet(true, false)){
                String txt = "action:"+intent.getAction()+";screenOn:"+screenOn;
                Log.info(txt);
            }

        }else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
            if(screenOn.compareAndSet(false, true)){
                String txt = "action:"+intent.getAction()+";screenOn:"+screenOn;
                Log.info(txt);
            }
        }
    }
}
