package com.ralreno.core.util;

import android.content.Context;

/**
 * The text-to-speech helper (TTSUtil) under the name the sound queue uses.
 */
public class TtsUtil extends TTSUtil {

    public interface Listener extends TTSListener {
    }

    public TtsUtil(Context context, Listener listener) {
        super(context, listener);
    }

    public void shutdown() {
        release();
    }
}
