// Stand-in for android-ilbc's voice recorder, over Android's MediaRecorder: the file at the save path holds AMR-NB (Android has no iLBC encoder); IlbcPlayer and CheapAMR read it back.
package com.googlecode.androidilbc;

import android.media.MediaRecorder;

public class IlbcRecorder {
    public interface OnRecordCompleteListener {
        void complete();
    }

    private MediaRecorder recorder;
    private String savePath;
    private OnRecordCompleteListener listener;
    private long startTime;
    private long duration;
    private int lastAmplitude;

    public void setSavePath(String savePath) { this.savePath = savePath; }

    public void setOnRecordCompleteListener(OnRecordCompleteListener listener) { this.listener = listener; }

    public synchronized void startRecord() {
        MediaRecorder r = new MediaRecorder();
        try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            r.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            r.setOutputFile(savePath);
            r.prepare();
            r.start();
        } catch (Exception e) {
            r.release();
            throw new IllegalStateException("recorder not available", e);
        }
        recorder = r;
        duration = 0;
        lastAmplitude = 0;
        startTime = android.os.SystemClock.elapsedRealtime();
    }

    /** Stops and closes the file, then tells the listener. */
    public void stopRecord() {
        synchronized (this) {
            if (recorder == null) return;
            duration = android.os.SystemClock.elapsedRealtime() - startTime;
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stopped before any audio came: the file is empty
            }
            recorder.release();
            recorder = null;
        }
        if (listener != null) listener.complete();
    }

    /** Milliseconds recorded so far, or of the last recording once stopped. */
    public synchronized long getRecordDuration() {
        return recorder != null ? android.os.SystemClock.elapsedRealtime() - startTime : duration;
    }

    /** The loudest sample (0..32767) since the last call. */
    public synchronized int getRecordAmplitude() {
        lastAmplitude = recorder != null ? recorder.getMaxAmplitude() : 0;
        return lastAmplitude;
    }

    /** The last amplitude in decibels (0 for silence). */
    public synchronized double getVolume() {
        return lastAmplitude > 1 ? 20 * Math.log10(lastAmplitude) : 0;
    }
}
