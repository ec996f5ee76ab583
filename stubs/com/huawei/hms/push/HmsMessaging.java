// Stand-in for Huawei HMS push's messaging switch: no HMS Core is present, so turning push on fails.
package com.huawei.hms.push;

import android.content.Context;

import unnamed.CompleteListener;
import unnamed.Task;

public class HmsMessaging {
    private static HmsMessaging instance;
    private boolean autoInit;

    public static synchronized HmsMessaging getInstance(Context context) {
        if (instance == null) instance = new HmsMessaging();
        return instance;
    }

    public void setAutoInitEnabled(boolean enable) { autoInit = enable; }

    /**
     * Push never turns on here: the task has already failed. On a device with HMS Core, Huawei's
     * HmsMessaging can succeed.
     */
    public Task<Void> turnOnPush() {
        final Exception e = new IllegalStateException("HMS Core not available");
        return new Task<Void>() {
            public boolean isSuccessful() { return false; }

            public Exception getException() { return e; }

            public Void getResult() { return null; }

            public Task<Void> addOnCompleteListener(CompleteListener<Void> listener) {
                listener.onComplete(this);
                return this;
            }
        };
    }
}
