package com.ralreno.core.util;

import android.content.Context;

import unnamed.UserSession;

/**
 * Facts about the logged-in user for views that have only a context.
 */
public class CoreUtil {

    /** The account name of the logged-in user; "" before login. */
    public static String getUserName(Context context) {
        return StringUtils.nullToEmpty(UserSession.getInstance().getUsername());
    }
}
