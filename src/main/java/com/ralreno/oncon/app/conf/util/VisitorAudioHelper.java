/*
 * Conference audio for a listener: plays the conference's voiceUrl with MediaPlayer and reports
 * connect, prepared, stop and error to stateCallback. start builds and prepares the player
 * asynchronously on first use and only resumes it after that, pause pauses a playing stream, and
 * release frees the player so the next start begins from scratch.
 */
package com.ralreno.oncon.app.conf.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.app.conf.ConfInfo;
import com.ralreno.oncon.app.conf.ConfStateCallback;

import unnamed.AudioHelper;

/**
 * 旁听者的会议音频：播放会议的语音流地址 conf.voiceUrl。
 * 准备好时报告 "prepared"，播放结束报告 "stop"，出错报告 "error"。ConferenceManager 按类名加载。
 */
public class VisitorAudioHelper extends AudioHelper {

    private ConfInfo conf;
    private MediaPlayer player;
    /**
     * True once the current player has finished preparing; start may only resume it then, since
     * starting before prepare completes is an invalid state.
     */
    private boolean prepared;

    VisitorAudioHelper(Context context) {
        super(context);
    }

    @Override
    public void setConf(ConfInfo conf) {
        this.conf = conf;
    }

    /** 有语音流地址时开始缓冲并播放；已暂停的继续播放 */
    @Override
    public void start() {
        // An existing player is reused: resumed when prepared, otherwise left to the prepared
        // listener, which starts it.
        if (player != null) {
            if (prepared) {
                player.start();
            }
            return;
        }
        // Without a voice url no player is created and nothing is reported.
        if (conf == null || TextUtils.isEmpty(conf.voiceUrl)) {
            return;
        }
        try {
            player = new MediaPlayer();
            player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build());
            player.setDataSource(conf.voiceUrl);
            // Preparing runs asynchronously; playback starts only here, right after the prepared
            // report.
            player.setOnPreparedListener(mp -> {
                prepared = true;
                report(ConfStateCallback.statePrepared, "");
                mp.start();
            });
            player.setOnCompletionListener(mp -> report(ConfStateCallback.stateStop, ""));
            player.setOnErrorListener((mp, what, extra) -> {
                report(ConfStateCallback.stateError, what + "," + extra);
                // The field is cleared only if it still holds this player, so a player created by
                // a later start is left alone.
                if (player == mp) {
                    player = null;
                    prepared = false;
                }
                mp.release();
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener and report stop.
                return true;
            });
            report(ConfStateCallback.stateConnect, "");
            player.prepareAsync();
        } catch (Throwable t) {
            Log.error(t);
            if (player != null) {
                player.release();
                player = null;
            }
            prepared = false;
            report(ConfStateCallback.stateError, String.valueOf(t.getMessage()));
        }
    }

    @Override
    public void pause() {
        // Pausing only a playing player avoids calling pause on one still preparing, which is not
        // a valid state for it.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Reset even without a player so a later start waits for a fresh prepare.
        prepared = false;
    }

    private void report(String state, String error) {
        ConfStateCallback callback = stateCallback;
        if (callback != null) {
            callback.onStateChange(state, error);
        }
    }
}
