/*
 * Posted by FaceLoadCallback on the task's handler. Loads the url built from suburl and the face
 * name into the task's view, passing 0 for the resource id, as the suburl branch of displayFace
 * does.
 */
package com.ralreno.oncon.widget;

import com.ralreno.oncon.data.GifFaceData;

import unnamed.ImageLoader;

class ShowFaceRunnable implements Runnable {

    final FaceLoadCallback callback;
    final String url;
    final GifFaceData data;

    ShowFaceRunnable(FaceLoadCallback callback, String url, GifFaceData data) {
        this.callback = callback;
        this.url = url;
        this.data = data;
    }

    @Override
    public void run() {
        GifLoadTask task = callback.task;
        ImageLoader.loadFace(task.context, url, 0, task.view, data);
    }
}
