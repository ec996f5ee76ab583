// Stand-in for Xiaomi Mi push's log set-up (obfuscated name h).
package com.xiaomi.mipush.sdk;

import android.content.Context;

import unnamed.MiPushLogger;

public class h {
    private static MiPushLogger logger;

    /** Sets the sink that Mi push writes its log to. */
    public static void e(Context context, MiPushLogger l) { logger = l; }
}
