package com.ralreno.oncon.service;

import android.app.Service;

import com.ralreno.core.util.Log;

/**
 * Base of the app's services: logs when each is created and destroyed.
 */
public abstract class BaseService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.info(getClass().getSimpleName() + ".onCreate");
    }

    @Override
    public void onDestroy() {
        Log.info(getClass().getSimpleName() + ".onDestroy");
        super.onDestroy();
    }
}
