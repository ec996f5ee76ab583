/*
 * Runnable posted after ImageLoadListener saves a download. If the saved file exists, it reruns
 * the owner's setWH on that file to resize the bubble.
 */
package com.ralreno.oncon.widget;

import java.io.File;

class SizeRefreshTask implements Runnable{
    final ImageLoadListener listener;
    SizeRefreshTask(ImageLoadListener listener) {
        this.listener = listener;
    }
    @Override
    public void run() {
        File file = new File(listener.localPath);
        if(file.exists()){
            listener.owner.setWH(listener.localPath);
        }
    }
}
