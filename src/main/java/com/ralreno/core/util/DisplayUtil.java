package com.ralreno.core.util;

import android.content.Context;

/**
 * Sizes in dp, under the name some widgets use.
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dp) {
        return BitmapUtils.dpToPx(context, dp);
    }
}
