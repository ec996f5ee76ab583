/*
 * Hides the alert icon of the base confirm dialog to make a plain titled question. The tip line
 * stays hidden as the base leaves it, and each setter passes straight to a base method.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/** A titled question with confirm and cancel, without icon or tip line. */
public class CustomDialog extends DeleteConfirmDialog {

    public CustomDialog(Context context) {
        super(context);
        setIconVisibility(View.GONE);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes into the dialog's own title view instead of the window title bar.
        titleView.setText(title);
    }

    public void setContentMessage(int res) {
        setMessage(res);
    }

    public void setConfirmButton(int res, DialogInterface.OnClickListener listener) {
        setPositiveButton(res, listener);
    }

    public void setCancelButton(int res, DialogInterface.OnClickListener listener) {
        setNegativeButton(res, listener);
    }
}
