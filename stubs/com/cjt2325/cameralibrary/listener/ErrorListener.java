// Stand-in for the CJT camera library's error listener (com.cjt2325.cameralibrary.listener.ErrorListener).
package com.cjt2325.cameralibrary.listener;

public interface ErrorListener {
    /** The recorder could not start, which mostly means no microphone permission. */
    void AudioPermissionError();
}
