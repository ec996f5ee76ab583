/*
 * Hold-to-record screen that saves a voice clip as an audio item in the collections. Pressing the
 * record button starts an IlbcRecorder writing a timestamped .caf file. Releasing stops it and
 * marks the clip cancelled when the vertical drag offset falls inside the amplitude view's
 * on-screen bounds. The recorder's completion callback posts MSG_RECORD_STOP to RecordHandler.
 * RecordHandler discards short or cancelled clips, or stores the clip through CollectionStore and
 * opens MyCollectionsActivity. The flags recording, stopRequested and cancelled carry state
 * between the touch handler and RecordHandler.
 */
package com.ralreno.oncon.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.googlecode.androidilbc.IlbcRecorder;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.PathUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.audio.CancelSendAudioView;
import com.ralreno.oncon.app.im.ui.audio.IlbcAmplitudeView;

import java.io.File;
import java.util.UUID;

import unnamed.CollectionStore;
import unnamed.UserSession;

/**
 * 收藏夹语音
 */
public class MycollAddVoiceActivity extends BaseActivity implements View.OnTouchListener {

    private static final int VOICE_ID_BASE = 111111;
    private IlbcRecorder recorder = null;
    /**
     * Set when a new press arrives while a recording is still running, so that the following
     * release does not call stopRecord again.
     */
    private boolean stopRequested = false;
    /**
     * True from a successful start until RecordHandler finishes with the clip, or until starting
     * or stopping fails.
     */
    private boolean recording = false;
    private String recordPath = null;
    private Button recordButton;
    private static final int MSG_RECORD_STOP = 0;
    private IlbcAmplitudeView amplitudeView;//音频波动
    private CancelSendAudioView cancelView;//取消发送
    /**
     * Reused for the amplitude view's global visible bounds, which serve as the cancel zone. It
     * stays empty until a refresh while recording.
     */
    private Rect visibleRect = new Rect();

    private ImageView dragIcon;

    private RecordCompleteListener recordCompleteListener = new RecordCompleteListener();
    RecordHandler recordHandler = new RecordHandler();
    /**
     * One message object is reused and filled in only when a clip is kept.
     */
    private SIXmppMessage message;
    private CollectionStore messageSender;
    RelativeLayout rootLayout;
    LinearLayout recordLayout;
    float touchDownX, touchDownY;
    int moveX, moveY;
    boolean cancelled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Blurs whatever lies behind this window.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        setContentView(R.layout.mycoll_add_voice);

        recorder = new IlbcRecorder();
        amplitudeView = (IlbcAmplitudeView) findViewById(R.id.im_message__mic);//音频波动
        cancelView = (CancelSendAudioView) findViewById(R.id.cancel_send_mic);//取消发送
        recordButton = (Button) findViewById(R.id.im_message__button_record);
        recordButton.setOnTouchListener(this);
        // Binds the amplitude view to the recorder so it can show recording levels.
        amplitudeView.setIlbcRecorder(recorder);
        message = new SIXmppMessage();

        messageSender = new CollectionStore(UserSession.getInstance().getUsername());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.im_message__button_record) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each new press starts out not cancelled.
                    cancelled = false;
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    if (!recording) {
                        stopRequested = false;
                        recording = true;
                        amplitudeView.startRecording();
                        recordButton.setBackgroundResource(R.drawable.bg_im_speaker_h);
                        recordButton.setText(getString(R.string.im_press2record_end));

                        // The file is named by the current time in milliseconds; for example, 1234
                        // gives "<voice dir>1234.caf". Missing parent directories are created
                        // first.
                        recordPath = PathUtils.getVoiceDir() + System.currentTimeMillis()
                                + ".caf";
                        File f = new File(recordPath).getParentFile();
                        if (!f.exists()) {
                            f.mkdirs();
                        }

                        try {
                            recorder.setSavePath(recordPath);
                            recorder.setOnRecordCompleteListener(recordCompleteListener);
                            recorder.startRecord();
                        } catch (Exception e) {
                            recording = false;
                            amplitudeView.stopAndHide();
                            recordButton.setBackgroundResource(R.drawable.bg_im_speaker_n);
                            recordButton.setText(getString(R.string.im_press2record));
                            toastToMessage(R.string.im_mic_inuse);
                            Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
                        }
                    } else {
                        stopRequested = true;
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    try {
                        // Offsets are raw screen coordinates minus the values stored on press.
                        moveX = (int) (event.getRawX() - touchDownX);
                        moveY = (int) (event.getRawY() - touchDownY);
                        if (recording) {
                            amplitudeView.getGlobalVisibleRect(visibleRect);
                        }
                        // Cancelled when moveY lies within the rectangle's top and bottom,
                        // inclusive. With top 300 and bottom 600, a moveY of 450 cancels and one
                        // of -50 does not.
                        if (moveY <= visibleRect.bottom && moveY >= visibleRect.top) {
                            cancelled = true;
                        } else {
                            cancelled = false;
                        }
                        cancelView.setVisibility(View.GONE);
                        // Stopping ends in the completion callback, so the clip is kept or
                        // discarded later in RecordHandler. If stopping fails, only the UI is
                        // reset here.
                        if (recording && !stopRequested) {
                            try {
                                recorder.stopRecord();
                            } catch (Exception e) {
                                System.out.println(e.toString());
                                recording = false;
                                amplitudeView.stopAndHide();
                                recordButton.setBackgroundResource(R.drawable.bg_im_speaker_n);
                                recordButton.setText(getString(R.string.im_press2record));
                            }
                        }
                    } catch (Throwable e) {
                        Toast.makeText(this, getString(R.string.inner_error), Toast.LENGTH_LONG).show();
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    moveX = (int) (event.getRawX() - touchDownX);
                    moveY = (int) (event.getRawY() - touchDownY);
                    if (recording) {
                        amplitudeView.getGlobalVisibleRect(visibleRect);
                    }
                    if (recording) {
                        // The drag feedback updates only while recording.
                        updateDragIcon(moveX, moveY);
                    }
                    return true;
            }
        }
        return false;
    }

    /**
     * Creates the drag icon, or switches it and the mic views depending on whether the finger is over the cancel area.
     *
     * @param x x
     * @param y y
     */
    private void updateDragIcon(float x, float y) {
        // The first call only creates the icon. Later calls use the same zone test as release:
        // inside the zone they show the delete image and the cancel view, otherwise the normal
        // image and the amplitude view.
        if (dragIcon == null) {
            ImageView img = new ImageView(this);
            img.setImageResource(R.drawable.record_drag_bg);
            dragIcon = img;
        } else {
            if (moveY <= visibleRect.bottom && moveY >= visibleRect.top) {
                dragIcon.setImageResource(R.drawable.record_drag_delbg);
                //隐藏布局
                amplitudeView.setVisibility(View.GONE);
                cancelView.setVisibility(View.VISIBLE);
            } else {
                dragIcon.setImageResource(R.drawable.record_drag_bg);
                //显示布局
                amplitudeView.setVisibility(View.VISIBLE);
                cancelView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * draging stop, remove dragIcon
     */
    private void removeDragIcon() {
        if (dragIcon != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            dragIcon.setImageDrawable(null);
            dragIcon = null;
        }
    }

    class RecordHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_RECORD_STOP) {
                // Integer division makes any duration value below 1000 count as too short; for
                // example, 999 / 1000 = 0 is discarded and 1500 / 1000 = 1 is kept. Too-short
                // clips are deleted, and the message about a short recording appears only when the
                // user did not cancel.
                if (recorder != null && recorder.getRecordDuration() / 1000 < 1) {
                    amplitudeView.stopAndHide();
                    recordButton.setBackgroundResource(R.drawable.bg_im_speaker_n);
                    recordButton.setText(getString(R.string.im_press2record));
                    recording = false;
                    if (recordPath != null) {
                        new File(recordPath).delete();
                        recordPath = null;
                    }
                    if (!cancelled) {
                        toastToMessage(R.string.record_time_short);
                    }
                } else if (recording) {
                    amplitudeView.stopAndHide();
                    recordButton.setBackgroundResource(R.drawable.bg_im_speaker_n);
                    recordButton.setText(getString(R.string.im_press2record));
                    // The path is taken and cleared before use, so a later stop cannot act on the
                    // same file.
                    String tmp = recordPath;
                    recordPath = null;
                    // A cancelled clip is deleted only if its file exists.
                    if (cancelled) {
                        if (tmp != null) {
                            File f = new File(tmp);
                            if (!f.exists()) {
                                tmp = null;
                            }
                            if (tmp != null) {
                                f.delete();
                            }
                        }
                        recording = false;
                    } else {
                        if (tmp != null) {
                            File f = new File(tmp);
                            if (!f.exists()) {
                                tmp = null;
                            }
                            if (tmp != null) {
                                // Each kept clip gets a fresh UUID, the current user as sender and
                                // the current time. audioFileId is the text from the last dot, so
                                // "…/1234.caf" gives ".caf".
                                message.id = UUID.randomUUID().toString();
                                message.from = UserSession.getInstance().getUsername();
                                message.time = System.currentTimeMillis();
                                message.contentType = SIXmppMessage.ContentType.TYPE_AUDIO;
                                message.audioPath = tmp;
                                message.audioFileId = tmp.substring(tmp.lastIndexOf("."));
                                messageSender.insertMessage("", false,message);
                                // Tells the collections screen to reload before it is opened.
                                AppSettings.needRefreshCollections = true;
                                Intent intent = new Intent(MycollAddVoiceActivity.this, MyCollectionsActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }

                        recording = false;
                    }
                }
            }
        }
    }

    private class RecordCompleteListener implements IlbcRecorder.OnRecordCompleteListener {
        @Override
        public void complete() {
            // Posting through recordHandler moves stop handling onto the thread that built the
            // activity, whatever thread invokes complete().
            recordHandler.sendEmptyMessage(MSG_RECORD_STOP);
        }
    }
}
