package com.ralreno.oncon.widget;

import android.content.Context;

/** A confirm dialog led by an icon, with a title and a subtitle. */
public class TipDialog extends DeleteConfirmDialog {

    public TipDialog(Context context) {
        super(context);
    }

    public void setIcon(int res) {
        iconView.setImageResource(res);
    }

    public void setSubtitle(int res) {
        setMessage(res);
    }
}
