/*
 * Holds an immutable icon resource, label and click listener for one action entry; the
 * two-argument constructor sets the icon resource to 0.
 */
package com.ralreno.oncon.activity.connections;

import android.view.View;

public class ActionItem {
    public final int iconRes;
    public final String text;
    public final View.OnClickListener listener;

    public ActionItem(int iconRes, String text, View.OnClickListener listener) {
        this.iconRes = iconRes;
        this.text = text;
        this.listener = listener;
    }

    public ActionItem(String text, View.OnClickListener listener) {
        this.iconRes = 0;
        this.text = text;
        this.listener = listener;
    }
}
