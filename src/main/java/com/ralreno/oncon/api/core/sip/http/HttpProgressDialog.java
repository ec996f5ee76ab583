package com.ralreno.oncon.api.core.sip.http;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog that runs runload, its request, on a worker thread once shown. runload closes
 * the dialog itself (cancel()) when it is done.
 */
public abstract class HttpProgressDialog extends ProgressDialog {

    public HttpProgressDialog(Context context) {
        super(context);
        setCancelable(false);
    }

    protected abstract void runload();

    @Override
    public void onStart() {
        super.onStart();
        new Thread() {
            @Override
            public void run() {
                runload();
            }
        }.start();
    }
}
