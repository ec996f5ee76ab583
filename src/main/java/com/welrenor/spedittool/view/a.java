package com.welrenor.spedittool.view;

import android.annotation.SuppressLint;
import android.text.Editable;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

final class a extends Editable.Factory {
    private static final Object sInstanceLock = new Object();
    @GuardedBy("sInstanceLock")
    private static volatile Editable.Factory sInstance;
    @Nullable
    private static Class<?> sWatcherClass;

    /**
     * If the class cannot be loaded, any Throwable is swallowed and sWatcherClass stays null, so newEditable
     * uses the default factory.
     */
    @SuppressLint("PrivateApi")
    private a() {
        // 通过反射加载 DynamicLayout 的 ChangeWatcher，失败时保持为 null
        try {
            sWatcherClass = getClass().getClassLoader().loadClass("android.text.DynamicLayout$ChangeWatcher");
        } catch (Throwable e) {
        }

    }

    /**
     * Double-checked locking on sInstanceLock; sInstance is volatile so other threads see a fully built instance.
     */
    public static Editable.Factory getInstance() {
        if (sInstance == null) {
            synchronized (sInstanceLock) {
                if (sInstance == null) {
                    sInstance = new a();
                }
            }
        }

        return sInstance;
    }

    @Override
    public Editable newEditable(@NonNull CharSequence source) {
        return sWatcherClass != null ? b.c(sWatcherClass, source) : super.newEditable(source);
    }
}
