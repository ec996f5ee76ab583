// Stand-in for the AMap search SDK's com.amap.api.services.core.ServiceSettings: the privacy consent the search SDK asks for.
package com.amap.api.services.core;

import android.content.Context;

public class ServiceSettings {
    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }
}
