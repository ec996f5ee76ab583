/*
 * Press-and-hold speech-to-text on the record button, using Android's SpeechRecognizer with a
 * free-form zh-CN intent. A press creates a fresh recognizer and starts listening. A move switches
 * the prompt between send and cancel by the same height rule over the input bar. A release either
 * cancels and destroys the recognizer or stops listening so results can still arrive. Each
 * recognized candidate is logged and posted through uiHandler as a message shown by a BaseActivity
 * host.
 */
package com.ralreno.oncon.app.im.ui.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.im.data.ChatConversation;

import java.util.ArrayList;

import unnamed.PermissionCallback;

/**
 * 语音输入
 */
public class SpeechInputTouchListener implements View.OnTouchListener {

    /**
     * A new recognizer is created for every press. It is destroyed on a cancel release, or
     * when the next press starts.
     */
    private SpeechRecognizer recognizer;
    private String threadId;

    /**
     * Set when a press arrives while still recognizing, and blocks cancel/stop on the following
     * release. Only a press that starts recognition clears it.
     */
    private boolean restartPending = false;
    /**
     * Set on press; every release that reaches the end of its try block clears it.
     */
    private boolean recognizing = false;

    private Rect recordRect = new Rect();
    /**
     * Cancel zone: a raw Y at or above the input bar's top minus 200 px, for example 1400 or less
     * when the top is 1600.
     */
    private int cancelOffset = -200;

    public static final int MSG_BG_PRESSED = 0; // 开始录音
    public static final int MSG_BG_NORMAL = 1; // 停止录音
    public static final int MSG_RESET_STATE = 2; // 恢复按钮文字
    /**
     * Sets the same normal background as MSG_BG_NORMAL.
     */
    public static final int MSG_BG_IDLE = 3; // 恢复按钮背景
    public static final int MSG_TOAST = 4; // 提示信息

    private Context context;
    private ChatConversation.ChatType chatType;

    /**
     * Built once and reused for every startListening call.
     */
    private Intent recognizerIntent;

    float downX;
    float downY;
    int offsetX;
    int offsetY;

    private Button recordButton;
    private IMMessageInputBar inputBar;

    boolean cancelled;

    private RecognitionListener recognitionListener;

    /**
     * 构造器
     *
     * @param context  上下文
     * @param threadId 联系人
     */
    public SpeechInputTouchListener(Context context, IMMessageInputBar inputBarArg, String threadId, ChatConversation.ChatType chatType) {

        this.context = context;
        this.chatType = chatType;
        // The context must be an Activity whose layout holds the record button, and it is also the
        // recognizer's context.
        Activity activity = (Activity) context;
        // UI部件
        recordButton = (Button) activity.findViewById(R.id.im_message__button_record);

        this.threadId = threadId;
        this.inputBar = inputBarArg;

        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);

        recognitionListener = new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {

            }

            @Override
            public void onBeginningOfSpeech() {

            }

            @Override
            public void onRmsChanged(float rmsdB) {

            }

            @Override
            public void onBufferReceived(byte[] buffer) {

            }

            @Override
            public void onEndOfSpeech() {

            }

            @Override
            public void onError(int error) {

            }

            // Each candidate in RESULTS_RECOGNITION becomes its own message, so three candidates
            // produce three messages. A null list produces none.
            @Override
            public void onResults(Bundle results) {
                ArrayList<String> matches = results
                        .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (matches != null) {
                    for (String result : matches) {
                        Log.print(result);
                        uiHandler.obtainMessage(MSG_TOAST, result).sendToTarget();
                    }
                }
            }

            @Override
            public void onPartialResults(Bundle partialResults) {

            }

            @Override
            public void onEvent(int eventType, Bundle params) {

            }
        };
    }

    /**
     * UI事件处理器
     */
    public Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case MSG_BG_PRESSED:
                    recordButton.setBackgroundResource(R.drawable.bg_im_msg_input_record_h);
                    break;

                case MSG_BG_NORMAL:
                    recordButton.setBackgroundResource(R.drawable.bg_im_msg_input_record_n);
                    break;

                case MSG_RESET_STATE:
                    inputBar.setRecordStartText();
                    break;

                case MSG_BG_IDLE:
                    recordButton.setBackgroundResource(R.drawable.bg_im_msg_input_record_n);
                    break;

                case MSG_TOAST:
                    // Text is shown only when the context is a BaseActivity; otherwise the message
                    // is dropped.
                    if(context instanceof  BaseActivity){
                        ((BaseActivity)context).toastToMessage((String)msg.obj);
                    }
                    break;
            }
        }
    };

    /**
     * 启动录制
     *
     * @param event
     */
    private void startRecognition(MotionEvent event) {
        cancelled = false;

        downX = event.getX();
        downY = event.getY();
        inputBar.setRecordEndText();

        // 如果尚未启动识别
        if (!this.recognizing) {
            this.restartPending = false;
            this.recognizing = true;
            // The pressed background is set before the availability check, so it also shows when
            // recognition turns out to be unsupported.
            uiHandler.sendEmptyMessage(MSG_BG_PRESSED);

            if(SpeechRecognizer.isRecognitionAvailable(context)){
                try {
                    // The recognizer kept from a previous stop is destroyed before a new one is
                    // created, so at most one is alive.
                    destroyRecognizer();
                    recognizer = SpeechRecognizer.createSpeechRecognizer(context);
                    recognizer.setRecognitionListener(recognitionListener);
                    recognizer.startListening(recognizerIntent);
                } catch (Throwable e) {
                    // On a failed start recognizing is cleared and the error text, followed by the
                    // exception message, is posted.
                    this.recognizing = false;
                    Log.logThrowable(e);
                    uiHandler.obtainMessage(MSG_TOAST,
                            context.getString(R.string.inner_error) + "\n" + e.getMessage()).sendToTarget();
                }
            }else{
                // In this branch recognizing stays true until the release clears it.
                uiHandler.obtainMessage(MSG_TOAST,
                        context.getString(R.string.app_im_speech_recognizer_not_support)).sendToTarget();
            }
        } else {
            this.restartPending = true;
        }
    }

    /**
     * Errors from destroy are logged, not thrown. The field keeps its reference after destroy.
     */
    public void destroyRecognizer() {
        try {
            if (recognizer != null) {
                recognizer.destroy();
            }
        } catch (Throwable e) {
            Log.logThrowable(e);
        }
    }

    /**
     * 触摸处理器
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // 处理按住说话事件
        if (view.getId() == R.id.im_message__button_record) {

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    // 判断是否有录音权限
                    if(DeviceUtils.hasPermission(context, Manifest.permission.RECORD_AUDIO)) {
                        // 判断录音设备是否可用
                        if (DeviceUtils.validateMicrophoneAvailability()) {
                            startRecognition(event);
                        } else {
                            uiHandler.obtainMessage(MSG_TOAST, context.getResources().getString(R.string.im_mic_inuse)).sendToTarget();
                        }
                    }else{
                        // Without RECORD_AUDIO the press is consumed and permission is only
                        // requested; recognition needs a later press.
                        DeviceUtils.requestPermissionFromApp(new PermissionCallback() {
                                                                 @Override
                                                                 public void onPermissionGranted(String[] strings) {

                                                                 }

                                                                 @Override
                                                                 public void onDenied(String[] strings) {

                                                                 }
                                                             },
                                Manifest.permission.RECORD_AUDIO);
                    }
                    return true;

                case MotionEvent.ACTION_MOVE:
                    // Same rule as on release: the rect is refreshed only while recognizing.
                    if (recognizing) {
                        inputBar.getGlobalVisibleRect(recordRect);
                    }
                    offsetX = (int) (event.getRawX() - downX);
                    offsetY = (int) (event.getRawY() - downY);
                    if (event.getRawY() <= recordRect.top + cancelOffset) {
                        inputBar.setRecordCancelText();
                    } else {
                        inputBar.setRecordEndText();
                    }
                    return true;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    try {
                        offsetX = (int) (event.getRawX() - downX);
                        offsetY = (int) (event.getRawY() - downY);
                        if (recognizing) {
                            inputBar.getGlobalVisibleRect(recordRect);
                        }
                        if (event.getRawY() <= recordRect.top + cancelOffset) {
                            cancelled = true;
                        } else {
                            cancelled = false;
                        }
                        // Availability is checked again before touching the recognizer, and a
                        // release after a second press leaves the recognizer running.
                        if (recognizing && !restartPending) {
                            if(SpeechRecognizer.isRecognitionAvailable(context)) {
                                try {
                                    if (cancelled) {
                                        // cancel() discards the session, while stopListening()
                                        // ends capture and lets onResults still fire.
                                        recognizer.cancel();
                                    } else {
                                        recognizer.stopListening();
                                    }
                                } catch (Exception e) {
                                    Log.logThrowable(e);
                                } finally {
                                    // A cancelled recognizer is released here. A stopped one is kept
                                    // so that its results can still arrive.
                                    if (cancelled) {
                                        destroyRecognizer();
                                    }
                                }
                            }
                        }
                        // Reached on every release that does not throw earlier, so the button and
                        // text are reset whatever happened with the recognizer.
                        recognizing = false;
                        uiHandler.sendEmptyMessage(MSG_BG_NORMAL);
                        uiHandler.sendEmptyMessage(MSG_RESET_STATE);
                    } catch (Throwable e) {
                        Log.logThrowable(e);
                        uiHandler.obtainMessage(MSG_TOAST, context.getResources().getString(R.string.inner_error)).sendToTarget();
                    }
                    return true;

                // Other actions fall through to return false.
                default:
                    break;
            }
        }

        return false;
    }

}
