package com.ralreno.oncon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralreno.oncon.application.MyApplication;

/**
 * Notes whether the app was left by the HOME key or by the screen going off, and when; the
 * gesture lock (AppUtil.checkGestureLock) decides from that whether to ask for the pattern.
 */
public class ScreenOrHomeReceiver extends BroadcastReceiver {
    public static final int EVENT_NONE = 0;
    public static final int EVENT_HOME = 1;
    public static final int EVENT_SCREEN_OFF = 2;

    public static volatile int lastEvent = EVENT_NONE;
    /** The lock applies only after homeLockTimeoutMs has passed since the app was left. */
    public static boolean lockAfterTimeout = true;
    /** Cleared while the lock pattern is being set, so the lock screen does not interrupt it. */
    public static boolean needLock = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            lastEvent = EVENT_SCREEN_OFF;
            needLock = true;
        } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action) && "homekey".equals(intent.getStringExtra("reason"))) {
            lastEvent = EVENT_HOME;
            needLock = true;
            MyApplication.getInstance().lastActiveTime = System.currentTimeMillis();
        }
    }
}
