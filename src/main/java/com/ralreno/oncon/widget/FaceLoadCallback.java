/*
 * Turns the answer to a gif face request into display work posted on the task's handler. A result
 * with face data posts a load of suburl plus the face name; a result without data posts the
 * default-face runnable.
 */
package com.ralreno.oncon.widget;

import com.ralreno.oncon.data.GifFaceData;

import unnamed.ApiResult;
import unnamed.RequestDialogHelper;

class FaceLoadCallback implements RequestDialogHelper.ResultListener {

    final GifLoadTask task;

    FaceLoadCallback(GifLoadTask task) {
        this.task = task;
    }

    @Override
    public void finish(ApiResult result) {
        // A null result posts nothing, so the view keeps its current image.
        if (result != null) {
            GifFaceData data = (GifFaceData) result.getData();
            if (data != null) {
                String url = data.suburl.concat(task.faceName);
                task.handler.post(new ShowFaceRunnable(this, url, data));
            } else {
                task.handler.post(new ShowDefaultFaceRunnable(this));
            }
        }
    }
}
