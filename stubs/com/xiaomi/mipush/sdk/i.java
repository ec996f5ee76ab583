// Stand-in for Xiaomi Mi push's client (obfuscated name i): no Mi push service is present, so no register result arrives.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class i {
    /** Registers with the Mi push service; with none present nothing is sent and no regId comes back. */
    public static void Q(Context context, String appId, String appKey) {}

    /** Unregisters from the Mi push service; with none present there is nothing to undo. */
    public static void D0(Context context) {}

    /** Clears one notification shown by the Mi push service; it shows none. */
    public static void t(Context context, int notifyId) {}
}
