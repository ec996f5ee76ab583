/*
 * Runnable, posted on a handler, that starts one face request for a user id and face name with no
 * dialog shown. It passes a FaceLoadCallback holding this task, so the answer can reach the same
 * view, context and handler.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import unnamed.RequestDialogHelper;

class GifLoadTask implements Runnable {

    final Context context;
    final String faceName;
    /**
     * The callback posts its display runnables on this handler, which is the same one that ran
     * this task.
     */
    final Handler handler;
    final ImageView view;
    final String userId;

    GifLoadTask(Context context, String faceName, Handler handler, ImageView view, String userId) {
        this.context = context;
        this.faceName = faceName;
        this.handler = handler;
        this.view = view;
        this.userId = userId;
    }

    @Override
    public void run() {
        RequestDialogHelper helper = new RequestDialogHelper(context, new FaceLoadCallback(this));
        helper.setShowDialog(false);
        helper.loadGifFace(userId, faceName);
    }
}
