/*
 * Handles press-and-hold voice recording on the record button, with shared state in the recording,
 * cancelled and savePath fields. A press starts an iLBC recorder writing to a new timestamped .caf
 * file. A move switches the prompts between send and cancel, depending on whether the finger is
 * high enough above the input bar. A release decides whether the recording was cancelled and stops
 * the recorder. The recorder's completion callback does the rest: under one second the file is
 * deleted, otherwise finishRecord deletes it (if cancelled) or sends it to the group chat, the
 * batch sender or the one-to-one chat. All view changes are posted as messages to uiHandler.
 */
package com.ralreno.oncon.app.im.ui.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.googlecode.androidilbc.IlbcRecorder;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.LogConfig;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.PathUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppChat;
import com.ralreno.oncon.api.SIXmppGroupChat;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.app.im.data.ImCoreManager;
import com.ralreno.oncon.app.im.ui.audio.IlbcAmplitudeView;

import java.io.File;

import unnamed.PermissionCallback;

/**
 * 语音录制
 */
public class IlbcVoiceRecordTouchListener implements View.OnTouchListener {

    /**
     * Both chat objects are created for the same threadId in the constructor, and finishRecord
     * picks one by chatType at send time.
     */
    private SIXmppChat chat;
    private SIXmppGroupChat groupChat;
    private String threadId;

    private IlbcRecorder recorder = null;
    /**
     * Set when a press arrives while a recording is still active. While it is set, a release does
     * not call stopRecord. Only a press that starts a new recording clears it.
     */
    private boolean pendingRestart = false;
    /**
     * True from a successful start until finishRecord, the too-short branch or a failed start or
     * stop clears it. Both finishRecord and the recordRect refresh depend on it.
     */
    private boolean recording = false;
    /**
     * finishRecord and the too-short branch take this path and null it, so each file is sent or
     * deleted at most once.
     */
    private String savePath = null;

    /**
     * A move or release counts as cancel when its raw Y is at or above recordRect.top +
     * cancelOffset. For example, with the bar's top at 1600 px, any rawY of 1400 or less cancels.
     */
    private Rect recordRect = new Rect();
    private int cancelOffset = -200;

    public static final int MSG_RECORD_START = 0; // 开始录音
    public static final int MSG_RECORD_RESET = 1; // 停止录音
    public static final int MSG_RECORD_TOO_LONG = 2; // 语音超长
    public static final int MSG_RECORD_SHORT = 3; // 语音太短

    private Context context;
    private ChatConversation.ChatType chatType;

    float downX;
    float downY;
    int offsetX;
    int offsetY;

    private IlbcAmplitudeView amplitudeView;
    private Button recordButton;
    private IMMessageInputBar inputBar;

    /**
     * Recomputed on every release, then read by finishRecord and by the completion handler.
     */
    boolean cancelled;

    /**
     * Registered on the recorder again at each start, before startRecord is called.
     */
    private RecordCompleteHandler completeListener = new RecordCompleteHandler();

    /**
     * 构造器
     *
     * @param context  上下文
     * @param threadId 联系人
     */
    public IlbcVoiceRecordTouchListener(Context context, IMMessageInputBar inputBarArg, String threadId, ChatConversation.ChatType chatType) {

        this.context = context;
        this.chatType = chatType;
        recorder = new IlbcRecorder();
        // The context must be an Activity whose layout holds both the amplitude view and the
        // record button, otherwise the cast or setIlbcRecorder fails.
        Activity activity = (Activity) context;
        // UI部件
        amplitudeView = (IlbcAmplitudeView) activity.findViewById(R.id.im_message__mic);
        recordButton = (Button) activity.findViewById(R.id.im_message__button_record);

        this.threadId = threadId;
        this.inputBar = inputBarArg;
        // The amplitude view gets the same recorder instance that this listener starts and stops.
        amplitudeView.setIlbcRecorder(recorder);


        chat = ImCoreManager.getInstance().getChatManager().createChat(this.threadId);
        groupChat = ImCoreManager.getInstance().getGroupChatManager().createChat(this.threadId);
    }

    /**
     * UI事件处理器
     */
    public Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case MSG_RECORD_START:
                    amplitudeView.startRecording();
                    recordButton.setSelected(true);
                    break;

                case MSG_RECORD_RESET:
                    amplitudeView.stopAndHide();
                    recordButton.setSelected(false);
                    break;

                case MSG_RECORD_TOO_LONG:
                    inputBar.setRecordStartText();
                    break;

                case MSG_RECORD_SHORT:
                    amplitudeView.showRecordTooShort();
                    recordButton.setSelected(false);
                    break;
            }
        }
    };

    /**
     * 启动录制
     *
     * @param event
     */
    private void startRecord(MotionEvent event) {
        cancelled = false;

        // downX/downY are view-relative (getX), while later offsets subtract them from raw screen
        // coordinates.
        downX = event.getX();
        downY = event.getY();
        inputBar.setRecordEndText();

        // 如果尚未启动录制
        if (!this.recording) {
            this.pendingRestart = false;
            this.recording = true;
            uiHandler.sendEmptyMessage(MSG_RECORD_START);
            // 生成文件路径
            savePath = PathUtils.getBaseDir() + System.currentTimeMillis() + ".caf";
            // 确保有上层目录
            File file = new File(savePath);
            File parent = file.getParentFile();
            // Creates the base directory on first use so the recorder has somewhere to write.
            if (!parent.exists()) {
                parent.mkdirs();
            }
            try {
                // 启动录制
                recorder.setSavePath(savePath);
                recorder.setOnRecordCompleteListener(completeListener);
                recorder.startRecord();
            } catch (Throwable e) {
                this.recording = false;
                uiHandler.sendEmptyMessage(MSG_RECORD_RESET);
                // 声音录制器被占用
                Toast.makeText(context, context.getResources().getString(R.string.im_mic_inuse), Toast.LENGTH_LONG).show();
                Log.w(LogConfig.TAG, e.getMessage(), e);
            }
        } else {
            // A second press during an active recording starts nothing; it only marks
            // pendingRestart.
            this.pendingRestart = true;
        }
    }

    /**
     * 完成录制
     */
    private void finishRecord() {

        // Only the completion handler calls this, and it returns at once if recording was already
        // cleared (for example by a failed stop).
        if (!recording) {
            return;
        }

        // The UI is reset before either branch, so the button deselects whether the file is sent
        // or deleted.
        uiHandler.sendEmptyMessage(MSG_RECORD_RESET);

        // 如果是取消
        if (cancelled) {
            // 清空savePath
            String path = savePath;
            savePath = null;

            // 删除文件
            if (path != null) {
                File file = new File(path);
                // The file is deleted only if it actually exists on disk.
                if (!file.exists()) {
                    path = null;
                }
                if (path != null) {
                    file.delete();
                }
            }

            recording = false;
        } else {

            // 清空savePath
            String path = savePath;
            savePath = null;

            if (path != null) {
                File file = new File(path);
                if (!file.exists()) {
                    path = null;
                }
                // 开始发送
                if (path != null) {

                    // With a null or empty threadId nothing is sent and the file stays on disk.
                    if (threadId != null && !threadId.equals("")) {
                        // 通过xmpp发送语音消息
                        if (SIXmppThreadInfo.Type.GROUP.ordinal() == chatType.ordinal()) {
                            groupChat.sendAudioMessage(path);
                        } else if (SIXmppThreadInfo.Type.BATCH.ordinal() == chatType.ordinal()) {
                            // Batch messages go through the core singleton with the threadId, not
                            // through a chat object.
                            OnconIMCore.getInstance().sendAudioMessage(threadId, path, SIXmppThreadInfo.Type.BATCH);
                        } else {
                            chat.sendAudioMessage(path);
                        }
                    }
                }
            }

            recording = false;
        }
    }

    /**
     * 触摸处理器
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // 处理按住说话事件
        if (v.getId() == R.id.im_message__button_record) {

            // Uses getAction(), so the pointer-index bits are not masked off and multi-touch
            // pointer actions match no case and return false.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Without RECORD_AUDIO the press is consumed and only a permission request is
                    // made; recording can start only on a later press once permission is granted.
                    if(DeviceUtils.hasPermission(context, Manifest.permission.RECORD_AUDIO)) {
                        // 判断录音设备是否可用
                        if (DeviceUtils.validateMicrophoneAvailability()) {
                            startRecord(event);
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.im_mic_inuse), Toast.LENGTH_LONG).show();
                        }
                    }else{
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
                    // The rect is refreshed only while recording; otherwise its last value is kept
                    // (an empty rect with top 0 before the first refresh).
                    if (recording) {
                        inputBar.getGlobalVisibleRect(recordRect);
                    }
                    offsetX = (int) (event.getRawX() - downX);
                    offsetY = (int) (event.getRawY() - downY);
                    if (event.getRawY() <= recordRect.top + cancelOffset) {
                        amplitudeView.switchToCancel();
                        inputBar.setRecordCancelText();
                    } else {
                        amplitudeView.restoreIfCancel();
                        inputBar.setRecordEndText();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    try {
                        offsetX = (int) (event.getRawX() - downX);
                        offsetY = (int) (event.getRawY() - downY);
                        if (recording) {
                            inputBar.getGlobalVisibleRect(recordRect);
                        }
                        // The cancel decision made at release is what finishRecord and the
                        // completion handler later act on.
                        if (event.getRawY() <= recordRect.top + cancelOffset) {
                            cancelled = true;
                        } else {
                            cancelled = false;
                        }
                        // Sending or deleting happens only after the recorder calls complete(),
                        // never directly from this touch handler.
                        if (recording && pendingRestart == false) {
                            try {
                                recorder.stopRecord();
                            } catch (Exception e) {
                                e.printStackTrace();
                                recording = false;
                                uiHandler.sendEmptyMessage(MSG_RECORD_RESET);
                            }
                        }
                        // The input bar text returns to its start prompt on every release, whether
                        // or not a recording was stopped.
                        inputBar.setRecordStartText();
                    } catch (Throwable e) {
                        Toast.makeText(context, context.getString(R.string.inner_error), Toast.LENGTH_LONG).show();
                    }

                    return true;
            }
        }
        return false;
    }


    /**
     * 录制完成后处理
     */
    private class RecordCompleteHandler implements IlbcRecorder.OnRecordCompleteListener {

        /**
         * Runs after recording stops, whether from a release or when the maximum length is
         * reached. Every path here clears recording, directly or through finishRecord.
         */
        @Override
        public void complete() {

            // Integer division: 999 ms gives 0 and counts as too short, while 1000 ms gives 1 and
            // passes. A short recording is never sent, and its file is deleted here.
            if(recorder != null && recorder.getRecordDuration()/1000 < 1) {
                //录音时间不足1s
                recording = false;
                if (savePath != null) {
                    new File(savePath).delete();
                    savePath = null;
                }
                // A too-short cancelled recording just resets the UI; otherwise the too-short hint
                // is shown.
                if(!cancelled){
                    uiHandler.sendEmptyMessage(MSG_RECORD_SHORT);
                }else {
                    uiHandler.sendEmptyMessage(MSG_RECORD_RESET);
                }

            } else {
                //录音时间大于1s
                if(recorder != null && recorder.getRecordDuration() /1000 >= IlbcAmplitudeView.maxDurationSec - 1){
                    if (recording) {
                        inputBar.getGlobalVisibleRect(recordRect);
                    }
                    // A stop at the limit sends unless the finger was released in the cancel zone.
                    uiHandler.sendEmptyMessage(MSG_RECORD_TOO_LONG);
                    // The TOO_LONG message only restores the start prompt; finishRecord still
                    // sends or deletes the file according to cancelled.
                    finishRecord();
                }else{
                    finishRecord();
                }
            }
        }

    }

}
