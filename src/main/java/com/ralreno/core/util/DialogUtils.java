/*
 * Builds an AlertDialog in which the left label becomes the negative button and the right label
 * the positive button. The dialog is shown at once and returned so the caller can dismiss it
 * later. When it is cancelable, closing it with back calls neither listener method.
 */
package com.ralreno.core.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Two-button message dialogs.
 */
public class DialogUtils {

    /** A message with a left and a right button; each closes the dialog and tells the listener. */
    public static AlertDialog showDialog(Context context, int messageRes, int leftRes, int rightRes,
                                         boolean cancelable, DialogListener listener) {
        // getText keeps any styling in the string resource, which getString would drop.
        return showMessageDialog(context, context.getText(messageRes), leftRes, rightRes, cancelable, listener);
    }

    /** The same with the message given as text. */
    public static AlertDialog showMessageDialog(Context context, CharSequence message, int leftRes, int rightRes,
                                                boolean cancelable, final DialogListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context).setMessage(message).setCancelable(cancelable)
                .setNegativeButton(leftRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The dialog is closed first; with a null listener the button only closes
                        // it.
                        d.dismiss();
                        if (listener != null) {
                            listener.onLeftClick();
                        }
                    }
                })
                .setPositiveButton(rightRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Same order as the left button: close first, then tell the listener.
                        d.dismiss();
                        if (listener != null) {
                            listener.onRightClick();
                        }
                    }
                }).create();
        dialog.show();
        return dialog;
    }
}
