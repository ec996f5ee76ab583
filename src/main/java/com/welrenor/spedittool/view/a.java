package com.welrenor.spedittool.view;

import android.annotation.SuppressLint;
import android.text.Editable;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

final class a extends Editable.Factory {
    private static final Object a = new Object();
    @GuardedBy("sInstanceLock")
    private static volatile Editable.Factory b_3;
    @Nullable
    private static Class<?> c;

    /**
     * If the class cannot be loaded, any Throwable is swallowed and c stays null, so newEditable
     * uses the default factory.
     */
    @SuppressLint("PrivateApi")
    private a() {
        // 通过反射加载 DynamicLayout 的 ChangeWatcher，失败时保持为 null
        try {
            c = getClass().getClassLoader().loadClass("android.text.DynamicLayout$ChangeWatcher");
        } catch (Throwable e) {
        }

    }

    /**
     * Double-checked locking on a; b_3 is volatile so other threads see a fully built instance.
     */
    public static Editable.Factory getInstance() {
        if (b_3 == null) {
            synchronized (a) {
                if (b_3 == null) {
                    b_3 = new a();
                }
            }
        }

        return b_3;
    }

    @Override
    public Editable newEditable(@NonNull CharSequence source) {
        return c != null ? b.c(c, source) : super.newEditable(source);
    }
}
