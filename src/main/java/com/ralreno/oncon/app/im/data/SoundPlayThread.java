/*
 * Runs one background thread that reads queued chat messages aloud with text-to-speech, one
 * utterance at a time. enqueue adds messages to a priority queue, and the run loop waits until the
 * engine reports initialization, takes up to five messages, joins the text of those still unspoken
 * and hands it to TtsUtil.speak. The playing flag and a wake lock are held from that take until
 * the speech listener reports done or an error, and meanwhile the loop polls once a second.
 * shutdown stops the engine and interrupts the thread so the loop can exit.
 */
package com.ralreno.oncon.app.im.data;

import android.os.PowerManager;
import android.os.Process;
import android.text.TextUtils;

import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.TtsUtil;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.BaseMessage;
import unnamed.BaseMessageItem;

class SoundPlayThread extends Thread{
    /**
     * Set only by shutdown; checked at the top of each pass and after an interrupted take.
     */
    private volatile boolean stopRequested = false;
    // 语音合成是否初始化完成
    private AtomicBoolean ttsReady = new AtomicBoolean();
    /**
     * True from the moment the loop claims a turn until finishPlaying, so a new utterance never
     * starts while one is being spoken.
     */
    private AtomicBoolean playing = new AtomicBoolean(false);
    private volatile PowerManager.WakeLock wakeLock;
    /**
     * Ids already spoken, so a message enqueued more than once is read only once; entries are
     * never removed.
     */
    private Set<String> playedIds = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Messages come out in their natural ordering rather than in arrival order.
     */
    private BlockingQueue<BaseMessage> queue = new PriorityBlockingQueue<BaseMessage>();

    public SoundPlayThread() {
    }

    /**
     * Releases the wake lock if one is held and clears playing, which lets the loop start the next
     * utterance.
     */
    private void finishPlaying() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        playing.set(false);
    }

    private TtsUtil.Listener speechListener = new TtsUtil.Listener() {
        @Override
        public void onSpeechError(String msg) {
            Log.print("ImData  TTSUtil onSpeechError 语音合成出错 " + msg);
            finishPlaying();
        }

        @Override
        public void onSpeechStart() {
            Log.print("ImData  TTSUtil onSpeechStart 语音合成开始");
        }

        @Override
        public void onInitFailure() {
            Log.print("ImData  TTSUtil onInitFailure TTS引擎初始化失败");
        }

        @Override
        public void onSpeechDone() {
            Log.print("ImData  TTSUtil onSpeechDone 语音合成完成");
            finishPlaying();
        }

        @Override
        public void onInitSuccess() {
            Log.print("ImData  TTSUtil  onInitSuccess 初始化语音成功");
            // Until this fires, run only sleeps and polls once a second, so messages pile up in
            // the queue.
            ttsReady.compareAndSet(false, true);
        }
    };

    private TtsUtil speechEngine = new TtsUtil(MyApplication.getInstance(), speechListener);

    public void enqueue(BaseMessage msg) {
        queue.add(msg);
        Log.print("IMSoundPlayThread.getState:" + getState());
        // TIMED_WAITING means the loop is in one of its one-second sleeps; interrupting it makes
        // the loop check again at once instead of waiting out the second, while a thread blocked
        // in take is woken by the add itself.
        if (getState() == State.TIMED_WAITING) {
            interrupt();
        }
    }

    /**
     * The interrupt wakes a blocked take, which then returns from run, or a sleep, after which the
     * loop sees stopRequested and ends.
     */
    public void shutdown() {
        stopRequested = true;
        if (speechEngine != null) {
            speechEngine.shutdown();
        }
        ttsReady.set(false);
        this.interrupt();
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        while (!stopRequested) {
            try {
                if (ttsReady.get()) {
                    if (playing.compareAndSet(false, true)) {
                        // The wake lock is held from the first message taken until finishPlaying.
                        Log.print("canPlay");
                        try {
                            BaseMessage msg = queue.take();
                            // Acquired only after a message has arrived, so a thread idling in
                            // take holds no wake lock.
                            wakeLock = DeviceUtils.acquireWakeLock(MyApplication.getInstance());
                            List<BaseMessage> list = new ArrayList<BaseMessage>();
                            list.add(msg);
                            // 一次最多合并5条消息播放
                            int queueSize = Math.min(queue.size(), 4);
                            for (int i = 0; i < queueSize; i++) {
                                msg = queue.take();
                                list.add(msg);
                            }
                            StringBuffer logger = new StringBuffer("播放消息：");
                            StringBuffer buffer = new StringBuffer();
                            int index = 0;
                            for (BaseMessage baseMessage : list) {
                                if (!(baseMessage instanceof BaseMessageItem)) {
                                    continue;
                                }
                                BaseMessageItem item = (BaseMessageItem) baseMessage;
                                // Skipped messages are dropped from the queue, not put back.
                                if (playedIds.contains(item.msgId)) {
                                    Log.print(item.msgId + "已播放");
                                    continue;
                                }

                                if (!item.isPlayable()) {
                                    continue;
                                }
                                if (index > 0) {
                                    buffer.append(".");
                                }
                                String speechText = item.content;
                                if (!TextUtils.isEmpty(speechText)) {
                                    // Every "###" marker is removed before speaking; items with
                                    // empty text are not recorded as played.
                                    speechText = speechText.replaceAll("###", "");
                                    buffer.append(speechText);
                                    logger.append("\n" + item.msgId + ":" + speechText);
                                    playedIds.add(item.msgId);
                                    index++;
                                }
                            }
                            // When nothing speakable was found, finishPlaying must run here,
                            // because no speech callback will come to clear playing and release
                            // the wake lock.
                            if (buffer.length() > 0 && speechEngine != null) {
                                speechEngine.speak(buffer.toString(), speechListener);
                                Log.print(logger.toString());
                            } else {
                                finishPlaying();
                            }
                        } catch (InterruptedException e) {
                            finishPlaying();
                            if (stopRequested) {
                                return;
                            }
                        }
                    } else {
                        Log.print("isPlaying");
                        try{
                            Thread.sleep(1000);
                        } catch(InterruptedException e){
                            Log.warn(e.getMessage());
                        }
                    }
                } else {
                    Log.print("hasTTSInit false");
                    try{
                        Thread.sleep(1000);
                    } catch(InterruptedException e){
                        Log.warn(e.getMessage());
                    }
                }
            } catch (Throwable tr) {
                Log.error(tr);
            }
        }
    }
}
