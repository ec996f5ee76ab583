package com.ralreno.oncon.service;

import android.content.Intent;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;

/**
 * Starts and stops the background polling, which MyService runs: a wake-up every five minutes
 * that keeps the IM session marked active.
 */
public class BackgroundService {

    private static final BackgroundService INSTANCE = new BackgroundService();

    public static BackgroundService getInstance() {
        return INSTANCE;
    }

    public static boolean isRunning() {
        return MyService.isRunning();
    }

    public void startPolling() {
        try {
            MyApplication.getInstance().startService(new Intent(MyApplication.getInstance(), MyService.class));
        } catch (Exception e) {
            // a background app may not start services from API 26 on
            Log.error(e);
        }
    }

    public void stopPolling() {
        MyApplication.getInstance().stopService(new Intent(MyApplication.getInstance(), MyService.class));
    }
}
