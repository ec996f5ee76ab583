package com.ralreno.oncon.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.ralreno.oncon.R;

/** A confirm dialog without icon or tip; show(message, listener) asks with OK and cancel at once. */
public class ConfirmDialog extends DeleteConfirmDialog {

    public ConfirmDialog(Context context) {
        super(context);
        setIconVisibility(View.GONE);
        setTipVisibility(View.GONE);
    }

    public void setNegativeVisibility(int visibility) {
        negativeButton.setVisibility(visibility);
    }

    /** Shows messageRes with OK, which calls listener, and cancel, which closes. */
    public void show(int messageRes, DialogInterface.OnClickListener listener) {
        setMessage(messageRes);
        setPositiveButton(R.string.confirm, listener);
        setNegativeButton(R.string.cancel, null);
        show();
    }
}
