/*
 * Plays one chat message at a time, either an audio attachment or a Type_213 message read aloud by
 * text to speech, and reports download, start and stop events to registered listeners. play picks
 * the path: audio goes through prepareAudio, which finds a local file or starts a download, and
 * Type_213 goes through prepareTts, which splits the text into chunks. Both reach startPlayback,
 * which sets the shared playing flag and starts the iLBC player, a MediaPlayer or TTS. Completion,
 * errors and user stops all end in stopPlayback, which clears the flag and notifies listeners
 * once.
 */
package com.ralreno.oncon.app.im.data;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.googlecode.androidilbc.IlbcPlayer;
import com.ralreno.core.util.FileUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.PathUtils;
import com.ralreno.core.util.TTSUtil;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.util.MessageUtils;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.AiTextMessage;
import unnamed.AudioPlayListener;
import unnamed.MessageParser;

public class IMAudioPlayer {
    private static final Object lock = new Object();
    private static IMAudioPlayer instance;
    MediaPlayer mediaPlayer;
    SIXmppMessage message;
    /**
     * True from a successful startPlayback until stopPlayback; compareAndSet on it makes start and
     * stop each run once per playback.
     */
    AtomicBoolean playing = new AtomicBoolean(false);
    String playPath;
    private List<AudioPlayListener> listeners = new ArrayList<>();
    private AtomicBoolean ttsReady = new AtomicBoolean();
    /**
     * Holds the text of the current Type_213 message in pieces of at most 100 characters, spoken
     * in order; chunkIndex points at the piece being spoken.
     */
    private List<String> textChunks = new ArrayList<>();
    private AtomicInteger chunkIndex = new AtomicInteger(0);
    private IlbcPlayer ilbcPlayer = new IlbcPlayer();
    /**
     * The natural end of an iLBC clip is handled like a stop request, so listeners get onPlayStop.
     */
    private IlbcPlayer.OnPlayCompleteListener ilbcCompleteListener = new IlbcPlayer.OnPlayCompleteListener() {
        @Override
        public void onComplete() {
            IMAudioPlayer.this.stopPlayback();
        }
    };
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            IMAudioPlayer.this.stopPlayback();
        }
    };
    private TTSUtil.TTSListener ttsListener = new TTSUtil.TTSListener() {
        @Override
        public void onSpeechError(String text) {
            Log.info("IMAudioPlayer  TTSUtil onSpeechError 语音合成出错 " + text);
            IMAudioPlayer.this.stopPlayback();
        }

        @Override
        public void onSpeechStart() {
            Log.info("IMAudioPlayer  TTSUtil onSpeechStart 语音合成开始");
        }

        @Override
        public void onInitFailure() {
            Log.info("IMAudioPlayer TTSUtil onInitFailure TTS引擎初始化失败");
        }

        @Override
        public void onSpeechDone() {
            Log.info("IMAudioPlayer  TTSUtil onSpeechDone 语音合成完成");
            // Continue with the next text chunk until all chunks are spoken
            int index = IMAudioPlayer.this.chunkIndex.addAndGet(1);
            if (index >= IMAudioPlayer.this.textChunks.size()) {
                IMAudioPlayer.this.stopPlayback();
            } else if (IMAudioPlayer.this.isPlaying()) {
                IMAudioPlayer.this.ttsUtil.speak(IMAudioPlayer.this.textChunks.get(index), IMAudioPlayer.this.ttsListener);
            }
        }

        @Override
        public void onInitSuccess() {
            Log.info("IMAudioPlayer  TTSUtil  onInitSuccess 初始化语音成功");
            IMAudioPlayer.this.ttsReady.compareAndSet(false, true);
        }
    };
    /**
     * Declared after ttsListener because field initializers run in order; if it were placed
     * earlier, the constructor would receive a null listener.
     */
    private TTSUtil ttsUtil = new TTSUtil(MyApplication.getInstance(), ttsListener);

    private IMAudioPlayer() {
    }

    private void prepareTts() {
        AiTextMessage aiTextMessage = (AiTextMessage) MessageParser.parse(message);
        String text = aiTextMessage.getDecryptedContent();
        int limit = 100;
        // Empty text starts nothing, so playing stays false and no listener hears of it.
        if (text.length() > 0) {
            // Split the text into chunks that are synthesized one after another
            this.textChunks.clear();
            // A 250-character text gives chunks 0 to 100, 100 to 200 and 200 to 250.
            for (int i = 0; i < text.length(); i += limit) {
                this.textChunks.add(text.substring(i, Math.min(text.length(), i + limit)));
            }
            this.chunkIndex.set(0);
            startPlayback();
        }
    }

    /**
     * The exists test reads as (not received and path set and that file exists) or the audio-dir
     * file exists. The assignments inside leave playPath on the last file checked, so a sent
     * message whose local file exists plays that file, and every other case uses the audio
     * directory plus audioFileId.
     */
    private void prepareAudio() {
        // Sent messages may still have a local path; otherwise fall back to the downloaded file
        boolean exists = SIXmppMessage.SourceType.RECEIVE_MESSAGE != message.sourceType &&
                !TextUtils.isEmpty(message.audioPath) &&
                FileUtils.isFileExist(playPath = message.audioPath) || FileUtils.isFileExist(playPath = PathUtils.getAudioDir() + message.audioFileId);
        if (exists) {
            startPlayback();
        } else {
            try {
                for (AudioPlayListener listener : listeners) {
                    if (listener != null) {
                        listener.onDownloadStart(message.threadId, message.id);
                    }
                }
            } catch (Exception e) {
                Log.error(e);
            }
            // The finish callback only reports the result to listeners; it does not start playback
            // itself.
            message.downloadFile(MyApplication.getInstance(), SIXmppMessage.DownloadType.TYPE_AUDIO, new SIXmppMessage.OnDownloadFileFinishListener() {
                @Override
                public void onDownloadFinish(SIXmppMessage sIXmppMessage, boolean result) {
                    try {
                        for (AudioPlayListener listener : listeners) {
                            if (listener != null) {
                                listener.onDownloadFinish(sIXmppMessage.threadId, sIXmppMessage.id, result);
                            }
                        }
                    } catch (Exception e) {
                        Log.error(e);
                    }
                }
            });
        }
    }

    /**
     * Clears listeners and frees the player and TTS engine, then drops the instance, so the next
     * getInstance builds a fresh player with a new TTS engine.
     */
    public static synchronized void releaseAll() {
        if (hasInstance()) {
            getInstance().listeners.clear();
            if (getInstance().mediaPlayer != null) {
                getInstance().mediaPlayer.release();
            }
            if (getInstance().ttsUtil != null) {
                getInstance().ttsUtil.release();
            }
            getInstance().ttsReady.set(false);
            instance = null;
        }
    }

    private void createMediaPlayer() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(completionListener);
        } catch (Exception e) {
            Log.error(e);
        }
    }

    public static IMAudioPlayer getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new IMAudioPlayer();
                }
            }
        }

        return instance;
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    private void startPlayback() {
        try {
            // Returns silently when already playing. The flag is set before the player starts, so
            // a second call cannot start playback twice.
            if (playing.compareAndSet(false, true)) {
                if (message.contentType == SIXmppMessage.ContentType.TYPE_AUDIO) {
                    // Files that MessageUtils reports as voice files go to the iLBC player; other
                    // audio goes through a newly created MediaPlayer, prepared synchronously.
                    if (MessageUtils.isVoiceFile(playPath.toLowerCase())) {
                        ilbcPlayer.play(playPath, ilbcCompleteListener);
                    } else {
                        createMediaPlayer();
                        mediaPlayer.setDataSource(playPath);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    }
                } else if (message.contentType == SIXmppMessage.ContentType.Type_213) {
                    String text = textChunks.get(chunkIndex.get());
                    ttsUtil.speak(text, ttsListener);
                }
                for (AudioPlayListener listener : listeners) {
                    if (listener != null) {
                        listener.onPlayStart(message.threadId, message.id);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while starting, such as a bad data source, is logged and routed through
            // stopPlayback, which resets the flag and sends onPlayStop.
            Log.error(e);
            stopPlayback();
        }
    }

    public void addListener(AudioPlayListener listener) {
        listeners.add(listener);
    }

    public boolean isPlaying() {
        return playing.get();
    }

    public boolean isPlayingMessage(String messageId) {
        // Matches by id with TextUtils.equals, so a null messageId matches a current message whose
        // id is also null.
        return playing.get() && message != null && TextUtils.equals(message.id, messageId);
    }

    public synchronized void play(SIXmppMessage message) {
        if (message == null) {
            return;
        }

        // Acts as a toggle: while anything plays, a call only stops it, even for a different
        // message, and a second call is needed to start the new one.
        if (isPlaying()) {
            stopPlayback();
        } else {
            this.message = message;
            if (message.contentType == SIXmppMessage.ContentType.TYPE_AUDIO) {
                prepareAudio();
            } else if (message.contentType == SIXmppMessage.ContentType.Type_213) {
                prepareTts();
            }
        }
    }

    public void removeListener(AudioPlayListener listener) {
        listeners.remove(listener);
    }

    public void stopPlayback() {
        try {
            // Only the call that flips the flag from true to false cleans up, so a completion
            // callback and a user stop arriving together notify listeners once.
            if (playing.compareAndSet(true, false)) {
                if (message.contentType == SIXmppMessage.ContentType.TYPE_AUDIO) {
                    if (MessageUtils.isVoiceFile(playPath.toLowerCase())) {
                        ilbcPlayer.stop();
                    } else {
                        mediaPlayer.reset();
                    }
                } else if (message.contentType == SIXmppMessage.ContentType.Type_213) {
                    // Stopping TTS also resets the chunk list and index, so the next Type_213
                    // message starts from its first piece.
                    ttsUtil.stop();
                    chunkIndex.set(0);
                    textChunks.clear();
                }
                for (AudioPlayListener listener : listeners) {
                    if (listener != null) {
                        listener.onPlayStop(message.threadId, message.id);
                    }
                }
            }
        } catch (Exception e) {
            Log.error(e);
        }
    }
}
