// Stand-in for the Baidu map SDK's com.baidu.mapapi.SDKInitializer: the SDK's start-up and privacy consent; nothing to load here.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void setAgreePrivacy(Context context, boolean agree) {
    }

    public static void initialize(Context context) {
    }
}
