// Stand-in for android-ilbc's voice player, over Android's MediaPlayer (plays what IlbcRecorder wrote).
package com.googlecode.androidilbc;

import android.media.MediaPlayer;

public class IlbcPlayer {
    public interface OnPlayCompleteListener {
        void onComplete();
    }

    private MediaPlayer player;

    /** Plays the file; the listener hears when it ends or cannot be played. A play in progress is stopped first. */
    public synchronized void play(String path, final OnPlayCompleteListener listener) {
        stop();
        final MediaPlayer p = new MediaPlayer();
        try {
            p.setDataSource(path);
            p.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    release(p);
                    if (listener != null) listener.onComplete();
                }
            });
            p.prepare();
            p.start();
            player = p;
        } catch (Exception e) {
            p.release();
            if (listener != null) listener.onComplete();
        }
    }

    /** Stops without calling the listener. */
    public synchronized void stop() {
        if (player == null) return;
        try {
            player.stop();
        } catch (IllegalStateException ignored) {
        }
        release(player);
    }

    private synchronized void release(MediaPlayer p) {
        p.release();
        if (player == p) player = null;
    }
}
