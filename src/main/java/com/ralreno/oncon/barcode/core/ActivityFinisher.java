/*
 * Closes the wrapped activity when a dialog is cancelled or when any of its buttons is clicked, so
 * one instance can be registered as both the click listener and the cancel listener.
 */
package com.ralreno.oncon.barcode.core;

import android.app.Activity;
import android.content.DialogInterface;

public final class ActivityFinisher implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    private final Activity activity;

    public ActivityFinisher(Activity activity) {
        this.activity = activity;
    }
    
    private void finishActivity() {
        activity.finish();
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        finishActivity();
    }
    
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        finishActivity();
    }

}
