package com.ralreno.core.util;

import android.content.Context;

/**
 * Resets the shared web view state before the web pages are started again.
 */
public class WebViewHelper {

    /** Drops the cached pages and resources; cookies and logins stay. */
    public static void reset(Context context) {
        AppDataHelper.clearWebViewCache(context, false);
    }
}
