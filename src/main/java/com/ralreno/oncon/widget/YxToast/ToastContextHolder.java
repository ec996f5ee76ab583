package com.ralreno.oncon.widget.YxToast;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.ralreno.oncon.application.MyApplication;

/**
 * Where toasts can be shown: the system Toast when the app's notifications are on (it is hidden
 * otherwise on many devices), else an EToast on the activity in front.
 */
public class ToastContextHolder {

    private static final ToastContextHolder instance = new ToastContextHolder();

    public static ToastContextHolder getInstance() {
        return instance;
    }

    public static boolean canUseSystemToast(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** The activity in front, or null when there is none. */
    public Context getContext() {
        return MyApplication.getInstance().activityStack.getTopActivity();
    }
}
