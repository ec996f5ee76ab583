/*
 * Sets the text as the primary clip, labelled "text". Null text becomes empty, and without a
 * clipboard service nothing happens.
 */
package com.ralreno.core.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts plain text on the system clipboard.
 */
public class ClipboardUtil {

    public static void copy(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", StringUtils.nullToEmpty(text)));
        }
    }

    public static void copyText(Context context, String text) { copy(context, text); }
}
