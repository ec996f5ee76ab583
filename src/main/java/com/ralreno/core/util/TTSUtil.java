/*
 * Wraps one TextToSpeech engine. The constructor starts the engine and tells the init listener
 * once whether Chinese can be used. speak replaces the current listener and text, so the shared
 * progress callbacks report to whoever called speak last.
 */
package com.ralreno.core.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

/**
 * Speaks text with the system's text-to-speech engine and reports the engine's start-up and
 * each utterance's start, end and failure to a listener.
 */
public class TTSUtil {

    public interface TTSListener {
        void onInitSuccess();

        void onInitFailure();

        void onSpeechStart();

        void onSpeechDone();

        void onSpeechError(String text);
    }

    private final TextToSpeech tts;
    /**
     * Volatile because the engine calls the progress listener on its own thread, while speak
     * writes these fields on the caller's thread.
     */
    private volatile TTSListener current;
    private volatile String currentText;

    public TTSUtil(Context context, final TTSListener initListener) {
        current = initListener;
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // setLanguage returns LANG_AVAILABLE (0) or higher when the language or a country
                // variant is supported, and a negative code for missing data or an unsupported
                // language.
                boolean ok = status == TextToSpeech.SUCCESS
                        && tts.setLanguage(Locale.CHINESE) >= TextToSpeech.LANG_AVAILABLE;
                if (initListener != null) {
                    if (ok) {
                        initListener.onInitSuccess();
                    } else {
                        initListener.onInitFailure();
                    }
                }
            }
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                if (current != null) current.onSpeechStart();
            }

            @Override
            public void onDone(String utteranceId) {
                if (current != null) current.onSpeechDone();
            }

            @Override
            public void onError(String utteranceId) {
                if (current != null) current.onSpeechError(currentText);
            }
        });
    }

    public void speak(String text, TTSListener listener) {
        current = listener;
        currentText = text;
        // QUEUE_FLUSH drops any utterance still queued or playing, and the nanoTime id keeps
        // utterance ids apart. A failed call is reported here directly because no progress
        // callback would follow it.
        if (tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, String.valueOf(System.nanoTime())) != TextToSpeech.SUCCESS
                && listener != null) {
            listener.onSpeechError(text);
        }
    }

    public void stop() {
        tts.stop();
    }

    public void release() {
        tts.stop();
        tts.shutdown();
    }
}
