package com.ralreno.oncon.widget;

import android.app.Activity;

/** The web app's "more" menu: the same rows as the web page's share menu. */
public class MoreMenuDialog extends ShareMenuDialog {

    public MoreMenuDialog(Activity activity) {
        super(activity);
    }
}
