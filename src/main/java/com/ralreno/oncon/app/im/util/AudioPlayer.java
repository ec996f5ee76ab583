/*
 * Plays a short sound given either an http(s) URL or a raw resource name with an optional
 * extension. A URL is mapped by PathUtils.getFileForUrl to a local file: if that file exists it is
 * played at once, otherwise a background thread downloads it and plays it only if release() has
 * not run in the meantime. A name is turned into an android.resource URI. Every path ends in
 * playUri, which replaces the current MediaPlayer, prepares it asynchronously and restarts it on
 * completion until completedCount reaches repeatCount. The player, requestId and completedCount
 * are shared with the download and callback threads and guarded by this instance's monitor.
 */
package com.ralreno.oncon.app.im.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.ralreno.core.util.EmojiResolver;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.PathUtils;

import java.io.File;

import unnamed.DownloadTask;

public class AudioPlayer {

    /**
     * Current player, or null when nothing is loaded; replaced by playUri and cleared by release()
     * or by the last completion.
     */
    private MediaPlayer player;

    /**
     * Bumped by every release(), so a download that finishes afterwards does not start playing.
     */
    private volatile int requestId = 0;

    /**
     * Finished plays of the current sound; reset by play() and raised in onCompletion.
     */
    private int completedCount = 0;

    /**
     * Optional callback run after every completion, including the ones that restart playback,
     * after the internal count has been updated.
     */
    public MediaPlayer.OnCompletionListener completionListener = null;

    /**
     * Plays a cached copy of the URL if there is one, otherwise downloads it and then plays it;
     * errors are logged, not thrown.
     */
    private void playRemote(final Context context, final String url, final int repeatCount) {
        try {
            final File file = PathUtils.getFileForUrl(url);
            if (file.exists()){
                playFile(context, file, repeatCount);
            } else {
                // not cached yet: download first, then play
                final int request = requestId;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            DownloadTask downloadTask = new DownloadTask();
                            downloadTask.savePath = file.getAbsolutePath();
                            downloadTask.url = url;
                            if (downloadTask.download()){
                                // The check and the start run under the same lock as release(), so
                                // requestId cannot change between them.
                                synchronized (AudioPlayer.this) {
                                    if (request == requestId) {
                                        playFile(context, file, repeatCount);
                                    }
                                }
                            } else {
                                // Removes a partial file so that the exists() check at the top
                                // does not treat it as cached next time.
                                if (file.exists()){
                                    file.delete();
                                }
                            }

                        } catch (Throwable e) {
                            Log.error(e);
                        }
                    }
                }).start();
            }


        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Resolves the name to a raw resource id through EmojiResolver and plays it by URI.
     */
    private void playRaw(Context context, String typeWithExt, int repeatCount) {

        try {

            EmojiResolver res = new EmojiResolver(context, "raw");

            // raw resource names carry no file extension
            String type = typeWithExt;
            // Cuts at the first dot only when it is not at index 0, e.g. "ding.mp3" becomes "ding"
            // and "a.b.mp3" becomes "a", while ".mp3" is kept whole.
            if (typeWithExt.indexOf(".") > 0) {
                type = typeWithExt.substring(0, typeWithExt.indexOf("."));
            }

            Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + res.getResId(type));

            playUri(context, uri, repeatCount);

        } catch (Throwable e) {
            Log.error(e);
        }

    }

    /**
     * Loads the URI into a fresh MediaPlayer after releasing the old one; playback begins once
     * async preparation finishes.
     */
    private synchronized void playUri(final Context context, final Uri uri, final int repeatCount) {

        try {
            // Also bumps requestId, so a download started by an earlier call no longer plays once
            // this sound takes over.
            release();

            player = new MediaPlayer();
            player.setDataSource(context, uri);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    synchronized (AudioPlayer.this) {
                        // replay until the requested number of plays is reached
                        completedCount++;
                        // With repeatCount 3, completions 1 and 2 restart the player and the third
                        // releases it; with 0 or 1 the first completion releases it.
                        if (completedCount >= repeatCount) {
                            player.release();
                            player = null;
                        } else {
                            player.start();
                        }
                    }

                    // Called outside the lock, with the MediaPlayer that finished.
                    if (completionListener != null) {
                        completionListener.onCompletion(mp);
                    }
                }
            });
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {


                @Override
                public void onPrepared(MediaPlayer mp) {
                    player.start();
                }
            });
            // Returns at once; start() happens in onPrepared.
            player.prepareAsync();



        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Turns the file into a URI suitable for the running API level and plays it; errors, including
     * a file the provider does not cover, are logged.
     */
    public void playFile(Context context, File file, int repeatCount) {
        try {
            Uri uri=null;
            // from API 24 on, file URIs have to go through the FileProvider
            if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.N){
                // Authority is the application package name plus ".provider", so a FileProvider
                // must be declared under exactly that authority.
                uri= FileProvider.getUriForFile(context,context.getApplicationContext().getPackageName()+".provider",file);
            }else if(android.os.Build.VERSION.SDK_INT==android.os.Build.VERSION_CODES.M){
                uri=Uri.fromFile(file);
            }else {
                uri=Uri.fromFile(file);
            }
            playUri(context, uri, repeatCount);
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Entry point: ignores null or empty input and chooses URL or raw playback by prefix.
     */
    public void play(Context context, String typeWithExt, int repeatCount) {

        if (TextUtils.isEmpty(typeWithExt)) {
            return;
        }
        // Reset before dispatch so repeat counting starts again for this sound.
        completedCount = 0;

        if (typeWithExt.toLowerCase().startsWith("http")) {
            playRemote(context, typeWithExt, repeatCount);
        } else {
            playRaw(context, typeWithExt, repeatCount);
        }
    }

    /**
     * Stops and frees the current player and invalidates pending downloads.
     */
    public synchronized void release() {
        // Increased even when there is no player, so a download in flight is still cancelled.
        requestId++;
        if (player == null) {
            return;
        }

        try {
            // Stop and release are caught separately so a failed stop still reaches release and
            // the field is cleared.
            if(player.isPlaying()){
                player.stop();
            }
        } catch (Throwable e){
            Log.error(e);
        }


        try {
            player.release();
        } catch (Throwable e){
            Log.error(e);
        }

        player = null;
    }
}
