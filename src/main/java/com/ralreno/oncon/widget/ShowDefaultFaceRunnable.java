package com.ralreno.oncon.widget;

import com.ralreno.oncon.R;

/** Shows the default face picture when the server knows no such face. */
class ShowDefaultFaceRunnable implements Runnable {

    final FaceLoadCallback callback;

    ShowDefaultFaceRunnable(FaceLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.task.view.setImageResource(R.drawable.face_loading);
    }
}
