package com.ralreno.core.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The two-button dialogs of DialogUtils, also with a message given as text.
 */
public class DialogUtil extends DialogUtils {

    public static AlertDialog showMessageDialog(Context context, String message, int leftRes, int rightRes,
                                                boolean cancelable, final DialogListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context).setMessage(message).setCancelable(cancelable)
                .setNegativeButton(leftRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        if (listener != null) {
                            listener.onLeftClick();
                        }
                    }
                })
                .setPositiveButton(rightRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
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
