/*
 * Lets the user record a short iLBC voice clip over a picture, preview it, optionally share the
 * picture to Sina or QQ through the Umeng share SDK, and return the image and audio paths to the
 * caller. A press on the record button starts IlbcRecorder, dragging updates a cancel hint, and
 * release stops it. The recorder's completion callback posts MSG_TICK to uiHandler, which either
 * drops clips under one second or posts MSG_PREVIEW_START to switch to the preview layout and keep
 * or delete the file. Playback runs through playHandler, fed once a second by a Timer, and
 * stopPlayback resets the playing, playRemaining and seek bar state. The fields recording,
 * cancelSend, pendingAudioPath and audioPath are shared by the touch handler, the handlers and
 * onResume, and a clip is settled in either MSG_PREVIEW_START or onResume.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.androidilbc.IlbcPlayer;
import com.googlecode.androidilbc.IlbcRecorder;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.PathUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.adapter.FaceAdapter;
import com.ralreno.oncon.app.im.ui.audio.CancelSendAudioView;
import com.ralreno.oncon.app.im.ui.audio.IlbcAmplitudeView;
import com.ralreno.oncon.data.GifFaceData;
import com.ralreno.oncon.widget.HorizontialListView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 说说发图片页面
 *
 */
public class SpeakImageActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {


    /**
     * 启动参数，图片文件路径
     */
    public static final String FILE_PATH_KEY = "filePath";
    /**
     * 启动参数，类型
     */
    public static final String TYPE_KEY = "type";
    /**
     * 启动参数，用户ID
     */
    public static final String ONCON_ID_KEY = "oncon_id";
    /**
     * 请求码：@好友。
     */
    public static final int REQUEST_AT_FRIENDS = 21;
    /**
     * 请求码：主题图片。
     */
    public static final int REQUEST_THEME_PICTURE = 22;
    /**
     * 请求码：编辑分享文字。
     */
    public static final int REQUEST_ADD_TEXT = 23;
    /**
     * 录音完成。
     */
    private final static int MSG_TICK = 1;
    /**
     * 开始预览。
     */
    private final static int MSG_PREVIEW_START = 203;
    /**
     * 预览播放进度。
     */
    private final static int MSG_PREVIEW_PROGRESS = 204;
    /**
     * 隐藏进度条。
     */
    private final static int MSG_PREVIEW_HIDE_BAR = 205;
    /**
     * 新浪授权。
     */
    private final static int MSG_SINA_AUTH = 9001;
    /**
     * 腾讯授权。
     */
    private final static int MSG_TENCENT_AUTH = 9002;

    /**
     * 播放器实例。
     */
    private static IlbcPlayer player = new IlbcPlayer();
    /**
     * 录音按键。
     */
    private FrameLayout recordButton;
    /**
     * 录音提示文字。
     */
    private TextView recordText;
    /**
     * Set to false on each ACTION_DOWN and, on each release, to whether dragY lies inside
     * dragBounds. When it is true at MSG_PREVIEW_START or onResume, the pending clip file is
     * deleted, the preview layout is not shown and the flag is cleared again.
     */
    boolean cancelSend;
    /**
     * recordStartTime and recordEndTime hold System.currentTimeMillis at press and at release; the
     * clip length shown and played comes from recorder.getRecordDuration instead.
     */
    long recordStartTime;
    long recordEndTime;
    /**
     * View-relative coordinates of the ACTION_DOWN event; ACTION_MOVE subtracts them from the raw
     * screen coordinates to get dragX and dragY.
     */
    float touchDownX;
    float touchDownY;
    /**
     * Reset to 0 on each press, so a release with no move in between compares 0 against
     * dragBounds.
     */
    int dragX;
    int dragY;
    /**
     * playTask and playTimer are non-null only while preview playback ticks; stopPlayback and the
     * last progress tick cancel the timer and null both.
     */
    TimerTask playTask;
    Timer playTimer;
    /**
     * 类型选择栏。
     */
    private HorizontialListView typeBar;
    /**
     * 录制过程中拖拽图层布局组件。
     */
    private ImageView dragView;
    /**
     * 正在语音输入界面展示的录音动画布局组件。
     */
    private IlbcAmplitudeView amplitudeView;
    /**
     * 取消发送提示布局。
     */
    private CancelSendAudioView cancelSendView;
    /**
     * 录音界面。
     */
    private RelativeLayout speakLayout;
    /**
     * 预览播放界面。
     */
    private RelativeLayout photoDetailLayout;
    /**
     * 初始显示用的缩略图。
     */
    private ImageView speakImage;
    /**
     * 预览界面的图片。
     */
    private ImageView photoImage;
    /**
     * 录音时长显示，点击预览播放。
     */
    private TextView replayText;
    /**
     * 发布说说取消按键。
     */
    private ImageView cancelButton;
    /**
     * 发布说说完成按键。
     */
    private ImageView okButton;
    /**
     * 新浪分享平台图标。
     */
    private ImageView sinaShareIcon;
    /**
     * 腾讯分享平台图标。
     */
    private ImageView tencentShareIcon;
    /**
     * 新浪分享平台选中图标。
     */
    private FrameLayout sinaCircle;
    /**
     * 腾讯分享平台选中图标。
     */
    private FrameLayout tencentCircle;
    /**
     * 播放进度条。
     */
    private SeekBar previewSeekBar;
    /**
     * 分享文字输入框。
     */
    private EditText shareTextEdit;
    /**
     * 新浪分享平台是否被选中。
     */
    private boolean sinaSelected = false;
    /**
     * 腾讯分享平台是否被选中。
     */
    private boolean tencentSelected = false;
    /**
     * The @-mention prefixes come back from the friends screen and can be null when its extras
     * lack the key; shareToPlatforms turns null into an empty prefix before use.
     */
    public String sinaAtText = "";
    public String tencentAtText = "";
    /**
     * contentText is the edit box text as last read. finalContent is the text returned by the edit
     * screen and is used for sharing only while useFinalContent is true, and only that path is
     * trimmed to 140.
     */
    public String contentText = "";
    public String finalContent = "";
    /**
     * Set when MSG_PREVIEW_START is handled; from then on onResume reapplies the preview state
     * instead of rebuilding views.
     */
    public boolean previewReady = false;
    public boolean useFinalContent = false;
    /**
     * 启动当前界面需要的图片。
     */
    File imageFile;
    /**
     * 图片路径。
     */
    private String imagePath = "";
    /**
     * 表情数据。
     */
    private GifFaceData faceData;
    /**
     * 图片文字资源ID列表。
     */
    private Integer[] filterTextIds = {R.string.filter_thumb_1_text_normal, R.string.filter_thumb_2_text_normal,
            R.string.filter_thumb_3_text_normal, R.string.filter_thumb_4_text_normal,
            R.string.filter_thumb_5_text_normal, R.string.filter_thumb_6_text_normal,
            R.string.filter_thumb_7_text_normal, R.string.filter_thumb_8_text_normal,
            R.string.filter_thumb_9_text_normal, R.string.filter_thumb_10_text_normal,
            R.string.filter_thumb_11_text_normal, R.string.filter_thumb_12_text_normal};
    /**
     * 录音是否上锁。
     */
    private boolean recordLocked = false;
    /**
     * 是否正在录音。
     */
    private boolean recording = false;
    /**
     * 正在录制的录音路径。
     */
    private String pendingAudioPath = null;
    /**
     * 录音存储路径。
     */
    private String audioPath = null;
    /**
     * 录音时长。
     */
    private long recordSeconds = 0;
    /**
     * 预览剩余时间。
     */
    private long playRemaining = 0;
    /**
     * 取消区域。
     */
    private Rect dragBounds = new Rect();
    /**
     * 录音器实例。
     */

    private IlbcRecorder recorder = null;

    /**
     * Both are created with the activity, so uiHandler uses the looper of the thread that
     * constructs it. Recorder and share SDK callbacks post messages here rather than touching
     * views directly.
     */
    private SpeakImageActivity.RecordCompleteListener recordCompleteListener = new SpeakImageActivity.RecordCompleteListener();
    private SpeakImageActivity.UiHandler uiHandler = new SpeakImageActivity.UiHandler();

    /**
     * Must run after initView, since it reads speakImage, amplitudeView and shareTextEdit. The
     * thumbnail is shown only if the file at imagePath exists and is non-empty; a missing or empty
     * file leaves speakImage as laid out. A new IlbcRecorder is created on each call and shared
     * with amplitudeView.
     */
    private void initData() {
        imageFile = new File(imagePath);
        if (imageFile.exists() && imageFile.length() > 0) {
            speakImage.setImageURI(Uri.fromFile(imageFile));
        }
        recorder = new IlbcRecorder();
        amplitudeView.setIlbcRecorder(recorder);
        // contentText starts from the edit box here and is read again before it is used.
        contentText = shareTextEdit.getText().toString();

    }

    /**
     * Builds one GifFaceData per entry of filterTextIds, twelve in all, using the same string
     * resource ID for both image_ResourceID and text_ResourceID. The faceData field is reassigned
     * on each pass, so after the loop it refers to the last entry.
     */
    private FaceAdapter buildFaceAdapter() {
        List<GifFaceData> gifFaceDataList = new ArrayList<GifFaceData>();
        for (int i = 0; i < filterTextIds.length; i++) {
            faceData = new GifFaceData();
            faceData.image_ResourceID = filterTextIds[i];
            faceData.text_ResourceID = filterTextIds[i];
            gifFaceDataList.add(faceData);
        }
        return new FaceAdapter(this, gifFaceDataList);

    }

    /**
     * Called on each move while recording. The first call only creates dragView with the normal
     * background and changes nothing else. Each later call reads the dragY field. If dragY lies
     * between dragBounds.top and bottom inclusive, it shows the delete background, swaps the
     * amplitude view for the cancel view and sets the cancel hint. Otherwise it restores the
     * recording look.
     */
    private void updateDragState(float x, float y) {
        if (dragView == null) {
            ImageView view = new ImageView(this);
            view.setImageResource(R.drawable.record_drag_bg);
            dragView = view;
        } else {
            if (dragY <= dragBounds.bottom && dragY >= dragBounds.top) {
                dragView.setImageResource(R.drawable.record_drag_delbg);
                amplitudeView.setVisibility(View.GONE);
                cancelSendView.setVisibility(View.VISIBLE);
                showCancelHint();
            } else {
                dragView.setImageResource(R.drawable.record_drag_bg);
                amplitudeView.setVisibility(View.VISIBLE);
                cancelSendView.setVisibility(View.GONE);
                showReleaseHint();
            }
        }
    }

    /**
     * The three hint setters map recording states to recordText: cancel while dragged into the
     * cancel band, release-to-send while held, and the press prompt after release.
     */
    private void showCancelHint() {
        recordText.setText(R.string.publisher_record_text_cancel);
    }

    private void showReleaseHint() {
        recordText.setText(R.string.publisher_record_text_down);
    }

    private void showPressHint() {
        recordText.setText(R.string.publisher_record_text);
    }

    /**
     * Drops the drag image and nulls dragView, so the first move of the next gesture goes through
     * the creation branch of updateDragState again. Does nothing when dragView is already null.
     */
    private void clearDragView() {
        if (dragView != null) {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            dragView.setImageDrawable(null);
            dragView = null;
        }
    }


    /**
     * setContentView must come first so the findViewById lookups resolve against speak_image. The
     * record button, replay text, cancel and OK buttons get click listeners here, and the record
     * button also gets the touch listener that drives recording. The screen starts with the
     * recording layout shown and the preview layout gone.
     */
    private void initView() {
        setContentView(R.layout.speak_image);
        recordButton = (FrameLayout) findViewById(R.id.btnCameraOptBarRecord);
        recordButton.setOnClickListener(this);
        recordText = (TextView) findViewById(R.id.btnCameraOptBarRecordText);
        typeBar = (HorizontialListView) findViewById(R.id.speak_typeBar);
        speakImage = (ImageView) findViewById(R.id.speak_image);
        speakLayout = (RelativeLayout) findViewById(R.id.speak_relative);
        photoDetailLayout = (RelativeLayout) findViewById(R.id.photo_detail);
        recordButton.setOnTouchListener(this);
        cancelSendView = (CancelSendAudioView) findViewById(R.id.cancel_send_mic);
        amplitudeView = (IlbcAmplitudeView) findViewById(R.id.im_message__mic);
        photoImage = (ImageView) findViewById(R.id.photo_image);
        replayText = (TextView) findViewById(R.id.replay_icon);
        replayText.setOnClickListener(this);
        previewSeekBar = (SeekBar) findViewById(R.id.preview_seekbar);
        previewSeekBar.setOnSeekBarChangeListener(this);
        cancelButton = (ImageView) findViewById(R.id.speak_cancel);
        cancelButton.setOnClickListener(this);
        okButton = (ImageView) findViewById(R.id.speak_ok);
        okButton.setOnClickListener(this);
        speakLayout.setVisibility(View.VISIBLE);
        photoDetailLayout.setVisibility(View.GONE);
        sinaShareIcon = (ImageView) findViewById(R.id.share_sina_iv);
        tencentShareIcon = (ImageView) findViewById(R.id.share_tencent_iv);
        sinaCircle = (FrameLayout) findViewById(R.id.circle_right_sina);
        tencentCircle = (FrameLayout) findViewById(R.id.circle_right_tencent);
        shareTextEdit = (EditText) findViewById(R.id.share_show_text_et);
    }

    /**
     * 是否正在播放音频。
     *
     * @return true 正在播放。
     */
    public boolean isPlaying() {
        return playing;
    }

    /**
     * Only RESULT_OK results are read. The friends screen fills both @-prefixes; the edit screen
     * replaces the box text and switches sharing to finalContent, which is trimmed.
     * REQUEST_THEME_PICTURE results reach the default branch and change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_AT_FRIENDS:
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        sinaAtText = bundle.getString("at_sina");
                        tencentAtText = bundle.getString("at_tencent");

                    }
                    break;
                case REQUEST_ADD_TEXT:
                    Bundle b = data.getExtras();
                    if (b != null) {
                        finalContent = b.getString("content_finally");
                        useFinalContent = true;
                        shareTextEdit.setText(finalContent);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Starts the share SDK's OAuth flow for platform. On success the final copy share_media picks
     * MSG_SINA_AUTH or MSG_TENCENT_AUTH, and other platforms post nothing. Errors and cancels only
     * show a short toast and leave the selection unchanged.
     */
    public void authorize(SHARE_MEDIA platform) {
        final SHARE_MEDIA share_media = platform;
        mShareAPI.doOauthVerify(SpeakImageActivity.this, platform, new UMAuthListener() {
            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                Toast.makeText(SpeakImageActivity.this, "Authorize fail", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                if (share_media == SHARE_MEDIA.SINA) {
                    uiHandler.sendEmptyMessage(MSG_SINA_AUTH);
                }
                if (share_media == SHARE_MEDIA.QQ) {
                    uiHandler.sendEmptyMessage(MSG_TENCENT_AUTH);
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                Toast.makeText(SpeakImageActivity.this, "Authorize cancel", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart(SHARE_MEDIA platform) {
            }
        });
    }

    /**
     * Queues a progress tick, then schedules a Timer whose task posts another tick every 1000 ms
     * starting at once, then queues message 0, which starts the player. Because playHandler
     * handles messages in order, the first tick is processed before playback begins.
     * togglePlayback calls this only when nothing is playing and audioPath is set.
     */
    public void startPlayback() {
        playHandler.sendEmptyMessage(1);
        playTask = new TimerTask() {
            @Override
            public void run() {
                playHandler.sendEmptyMessage(1);
            }
        };
        playTimer = new Timer();
        playTimer.schedule(playTask, 0, 1000);
        playHandler.sendEmptyMessage(0);
    }

    /**
     * Serves as the replay button's toggle: a press while playing stops playback instead of
     * restarting it.
     */
    public void togglePlayback() {
        if (isPlaying()) {
            stopPlayback();
        } else {
            if (audioPath != null)
                startPlayback();
        }
    }

    /**
     * Loads the image once and reuses the bitmap for both platforms. Each selected platform gets
     * its own ShareAction with its own @-prefix put before the text. Success shows a per-platform
     * toast; errors and cancels do nothing.
     */
    public void shareToPlatforms() {
        Uri uri = Uri.fromFile(imageFile);
        Bitmap bitmap = null;
        try {
            // If reading the image fails, nothing is shared.
            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (sinaSelected) {
            // The friends screen may have returned null for the prefix, so it is stored back as
            // empty and later shares see a string.
            if (sinaAtText == null)
                sinaAtText = "";
            String sinaShareText;
            if (useFinalContent) {
                sinaShareText = sinaAtText + finalContent;
                int sina_length = StringUtils.getTextLength(sinaShareText);
                while (sina_length > 140) {
                    // Each pass drops the last character, so the @-prefix stays whole while the
                    // end of the content shrinks. The loop ends once
                    // StringUtils.getTextLength reports 140 or less. If every character counted as
                    // 1, a 145-character text would go 145→144→143→142→141→140 and stop after five
                    // passes.
                    sinaShareText = sinaShareText.substring(0, sinaShareText.length() - 1);
                    sina_length = StringUtils.getTextLength(sinaShareText);
                }
            } else sinaShareText = sinaAtText + contentText;

            // Without edited content the box text read in onClick is used as is, with no length
            // limit. The share is started and not awaited, and onClick finishes the activity right
            // after this method returns.
            new ShareAction(this).setPlatform(SHARE_MEDIA.SINA).setCallback(new UMShareListener() {
                @Override
                public void onResult(SHARE_MEDIA platform) {
                    Toast.makeText(SpeakImageActivity.this, getString(R.string.share_sina_s), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(SHARE_MEDIA platform, Throwable t) {
                }

                @Override
                public void onCancel(SHARE_MEDIA platform) {
                }

                @Override
                public void onStart(SHARE_MEDIA platform) {
                }
            }).withText(sinaShareText).withMedia(new UMImage(this, bitmap)).share();
        }
        // Mirrors the Sina branch for SHARE_MEDIA.QQ, using tencentAtText and its own success
        // string.
        if (tencentSelected) {
            if (tencentAtText == null)
                tencentAtText = "";
            String tencentShareText;
            if (useFinalContent) {
                tencentShareText = tencentAtText + finalContent;
                int tencent_length = StringUtils.getTextLength(tencentShareText);
                // Same trimming as the Sina branch: the end loses one character per pass until
                // the measured length is at most 140.
                while (tencent_length > 140) {
                    tencentShareText = tencentShareText.substring(0, tencentShareText.length() - 1);
                    tencent_length = StringUtils.getTextLength(tencentShareText);
                }
            } else tencentShareText = tencentAtText + contentText;

            new ShareAction(this).setPlatform(SHARE_MEDIA.QQ).setCallback(new UMShareListener() {
                @Override
                public void onResult(SHARE_MEDIA platform) {
                    Toast.makeText(SpeakImageActivity.this, getString(R.string.share_tencent_s), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(SHARE_MEDIA platform, Throwable t) {
                }

                @Override
                public void onCancel(SHARE_MEDIA platform) {
                }

                @Override
                public void onStart(SHARE_MEDIA platform) {
                }
            }).withText(tencentShareText).withMedia(new UMImage(this, bitmap)).share();
        }
    }

    /**
     * Does nothing unless playing is true, so repeated calls from the completion listener, the
     * toggle and onDestroy have no further effect. It rewinds playRemaining to the full clip
     * length, stops the static player shared by all instances, cancels the tick timer and zeroes
     * the seek bar.
     */
    public void stopPlayback() {
        if (playing) {
            playing = false;
            playRemaining = recordSeconds;

            player.stop();

            if (playTimer != null) {
                playTimer.cancel();
                playTimer = null;
            }
            if (playTask != null) {
                playTask = null;
            }
            previewSeekBar.setProgress(0);
        }
    }

    /**
     * Dispatches by view ID. Clicks on the record button are ignored because recording is driven
     * from onTouch.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnCameraOptBarRecord) {
            // 录音按键由 onTouch 处理
        } else if (id == R.id.btnCameraOptBarback) {
            finish();
        } else if (id == R.id.replay_icon) {
            // The seek bar is shown and zeroed before toggling, so a press that stops playback
            // still leaves the bar visible at 0.
            previewSeekBar.setVisibility(View.VISIBLE);
            previewSeekBar.setProgress(0);
            togglePlayback();
        } else if (id == R.id.speak_cancel) {
            finish();
        } else if (id == R.id.speak_ok) {
            // The box text is read before sharing so an unedited share sends the latest text.
            // audiopath is null until a recorded clip has been kept and found on disk.
            contentText = shareTextEdit.getText().toString();
            shareToPlatforms();
            Intent intent = new Intent();
            intent.putExtra("imagepath", imagePath);
            intent.putExtra("audiopath", audioPath);
            setResult(RESULT_OK, intent);
            finish();
        } else if (id == R.id.share_sina_iv) {
            // The circle's visibility serves as the selection state. Selecting an unauthorized
            // platform starts authorize instead, and selection only happens once MSG_SINA_AUTH is
            // handled.
            if (sinaCircle.getVisibility() == View.VISIBLE) {
                sinaShareIcon.setImageResource(R.drawable.sina_black);
                sinaCircle.setVisibility(View.GONE);
                sinaSelected = false;
            } else {
                if (UMShareAPI.get(this).isAuthorize(SpeakImageActivity.this, SHARE_MEDIA.SINA)) {
                    sinaShareIcon.setImageResource(R.drawable.sina_light);
                    sinaCircle.setVisibility(View.VISIBLE);
                    sinaSelected = true;
                } else {
                    authorize(SHARE_MEDIA.SINA);
                }
            }
        } else if (id == R.id.share_tencent_iv) {
            // Same toggle for QQ, completed by MSG_TENCENT_AUTH when authorization is needed.
            if (tencentCircle.getVisibility() == View.VISIBLE) {
                tencentShareIcon.setImageResource(R.drawable.tencent_black);
                tencentCircle.setVisibility(View.GONE);
                tencentSelected = false;
            } else {
                if (UMShareAPI.get(this).isAuthorize(SpeakImageActivity.this, SHARE_MEDIA.QQ)) {
                    tencentShareIcon.setImageResource(R.drawable.tencent_light);
                    tencentCircle.setVisibility(View.VISIBLE);
                    tencentSelected = true;
                } else {
                    authorize(SHARE_MEDIA.QQ);
                }
            }
        } else if (id == R.id.share_at_add_ll) {
            // With a platform selected this branch does nothing more; only the warning case is
            // handled.
            if (!sinaSelected && !tencentSelected) {
                Toast.makeText(SpeakImageActivity.this, getString(R.string.share_choose_one_playform), Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.share_theme_picture_iv) {
            Intent intent = new Intent(SpeakImageActivity.this, ShareAddThemeActivity.class);
            startActivityForResult(intent, REQUEST_THEME_PICTURE);
        } else if (id == R.id.share_add_text_iv) {
            if (!sinaSelected && !tencentSelected) {
                Toast.makeText(SpeakImageActivity.this, getString(R.string.share_choose_one_playform), Toast.LENGTH_LONG).show();
            } else {
                // sum is the combined character count of both @-prefixes; for example, 12 and 8
                // characters give 20, and an empty or null prefix counts 0. The edit screen
                // receives it with the image path and current box text, and its result comes back
                // as REQUEST_ADD_TEXT.
                int sina_length = 0;
                int tencent_length = 0;
                if (sinaAtText != null && !"".equals(sinaAtText)) {
                    sina_length = sinaAtText.length();
                }
                if (tencentAtText != null && !"".equals(tencentAtText)) {
                    tencent_length = tencentAtText.length();
                }

                Intent intent = new Intent(SpeakImageActivity.this, ShareEditContentActivity.class);
                Bundle b = new Bundle();
                b.putString("imagepath", imagePath);
                b.putInt("sum", sina_length + tencent_length);
                contentText = shareTextEdit.getText().toString();
                b.putString("content", contentText);
                intent.putExtras(b);
                startActivityForResult(intent, REQUEST_ADD_TEXT);
            }
        }
    }

    /**
     * imagePath stays empty when the intent has no extras. initView must precede initData, which
     * reads the views it binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            imagePath = extras.getString(FILE_PATH_KEY);
        }
        initView();
        initData();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Until a recording has reached the preview, resume keeps the views and recorder built in
        // onCreate; initView and initData run here only if they have not run yet.
        if (previewReady) {
            // Repeats the work of MSG_PREVIEW_START: the layouts switch unless the clip was
            // cancelled, the duration label is rewritten from recordSeconds and the preview image
            // is reloaded if the file exists and is non-empty.
            if (!cancelSend) {
                speakLayout.setVisibility(View.GONE);
                photoDetailLayout.setVisibility(View.VISIBLE);
            }

            replayText.setText(recordSeconds + "s");
            File imageFileTemp = new File(imagePath);
            if (imageFileTemp.exists() && imageFileTemp.length() > 0) {
                photoImage.setImageURI(Uri.fromFile(imageFileTemp));
            }
            // recording is still true only if MSG_PREVIEW_START has not settled the clip. In that
            // case a cancelled clip's file is deleted if present, and a kept clip becomes
            // audioPath, or null if its file is missing. Both branches clear pendingAudioPath and
            // recording.
            if (recording) {
                amplitudeView.stopAndHide();
                if (cancelSend) {
                    // 取消发送，删除录音文件
                    String cancelledPath = pendingAudioPath;
                    pendingAudioPath = null;
                    if (cancelledPath != null) {
                        File audioFile = new File(cancelledPath);
                        if (!audioFile.exists()) {
                            cancelledPath = null;
                        }
                        if (cancelledPath != null)
                            audioFile.delete();
                    }
                    recording = false;
                    cancelSend = false;
                } else {
                    audioPath = pendingAudioPath;
                    pendingAudioPath = null;
                    if (audioPath != null) {
                        File audioFile = new File(audioPath);
                        if (!audioFile.exists()) {
                            audioPath = null;
                        }
                    }
                    recording = false;
                }
            }
        } else if (recorder == null) {
            initView();
            initData();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Queued progress and play messages are dropped first, then playback is stopped. A recording
     * that is still running is stopped, and any recorder failure is only logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        playHandler.removeCallbacksAndMessages(null);
        stopPlayback();
        if (recording && recorder != null) {
            try {
                recorder.stopRecord();
            } catch (Exception e) {
                Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Handles only the record button. It returns true for down, move, up and cancel so the whole
     * gesture stays with this view, and returns false for other actions and views.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (v.getId() == R.id.btnCameraOptBarRecord) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    recordButton.setBackgroundResource(R.drawable.publisher_record_text_layout_pressed);
                    cancelSend = false;
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    dragX = 0;
                    dragY = 0;
                    showReleaseHint();
                    recordStartTime = System.currentTimeMillis();
                    // 开始录音；已在录音时只标记上锁
                    if (!recording) {
                        recordLocked = false;
                        recording = true;
                        amplitudeView.startRecording();
                        // A new clip gets a file named by the current time in milliseconds with a
                        // .caf suffix in the audio directory, and missing parent folders are
                        // created. The recorder reports completion through recordCompleteListener.
                        pendingAudioPath = PathUtils.getAudioDir() + System.currentTimeMillis() + ".caf";
                        File audioFile = new File(pendingAudioPath);
                        File audioFileParent = audioFile.getParentFile();
                        if (!audioFileParent.exists()) {
                            audioFileParent.mkdirs();
                        }
                        try {
                            recorder.setSavePath(pendingAudioPath);
                            recorder.setOnRecordCompleteListener(recordCompleteListener);
                            recorder.startRecord();
                        } catch (Exception e) {
                            // If starting fails, recording is rolled back and a microphone-in-use
                            // toast is shown, so no completion message follows.
                            recording = false;
                            amplitudeView.stopAndHide();
                            toastToMessage(R.string.im_mic_inuse);
                            Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
                        }
                    } else {
                        // A press that arrives while recording is still true sets the lock, and
                        // the release that follows skips stopRecord.
                        recordLocked = true;
                    }

                    return true;
                case MotionEvent.ACTION_MOVE:
                    recordButton.setBackgroundResource(R.drawable.publisher_record_text_layout_pressed);
                    if (recording) {
                        // dragBounds is refreshed to the amplitude view's visible rect in screen
                        // coordinates before updateDragState compares it with dragY.
                        amplitudeView.getGlobalVisibleRect(dragBounds);
                    }
                    // Raw screen coordinates minus the view-relative position of the down event.
                    dragX = (int) (event.getRawX() - touchDownX);
                    dragY = (int) (event.getRawY() - touchDownY);
                    if (recording)
                        updateDragState(dragX, dragY);
                    return true;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    try {
                        recordButton.setBackgroundResource(R.drawable.publisher_opt_bar_bg_normal);
                        recordEndTime = System.currentTimeMillis();
                        if (recording) {
                            amplitudeView.getGlobalVisibleRect(dragBounds);
                        }
                        // 手指落在录音动画区域内时取消发送
                        if (dragY <= dragBounds.bottom && dragY >= dragBounds.top) {
                            cancelSend = true;
                        } else {
                            cancelSend = false;
                        }
                        clearDragView();
                        cancelSendView.setVisibility(View.GONE);
                        // A locked recording keeps running after release. Otherwise stopRecord
                        // ends it and the clip is settled later from the completion callback; a
                        // failing stop rolls recording back.
                        if (recording && !recordLocked) {
                            try {
                                recorder.stopRecord();
                            } catch (Exception e) {
                                recording = false;
                                amplitudeView.stopAndHide();
                            }
                        }
                        showPressHint();
                    } catch (Throwable t) {
                        Toast.makeText(this, getString(R.string.inner_error), Toast.LENGTH_LONG).show();
                    }

                    return true;
            }
        }
        return false;
    }

    /**
     * 录音完成回调。
     */
    private class RecordCompleteListener implements IlbcRecorder.OnRecordCompleteListener {

        /**
         * Posts MSG_TICK instead of updating views here, so all clip handling happens in
         * uiHandler's message loop.
         */
        @Override
        public void complete() {
            uiHandler.sendEmptyMessage(MSG_TICK);
        }
    }

    /**
     * 录音时更新UI。
     */
    private class UiHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PREVIEW_START:
                    // Setting previewReady sends later resumes to the preview branch of onResume.
                    previewReady = true;
                    if (!cancelSend) {
                        speakLayout.setVisibility(View.GONE);
                        photoDetailLayout.setVisibility(View.VISIBLE);
                    }

                    // msg.obj is the duration label built in MSG_TICK, for example "3s".
                    replayText.setText((String) msg.obj);
                    File imageFile = new File(imagePath);
                    if (imageFile.exists() && imageFile.length() > 0) {
                        try {
                            // A failure while loading the preview image is swallowed so the clip
                            // is still settled below.
                            photoImage.setImageURI(Uri.fromFile(imageFile));
                        } catch (Throwable t) {
                        }
                    }
                    // Settles the clip. A cancelled one is deleted if its file exists, and
                    // cancelSend is reset; otherwise it becomes audioPath unless its file is
                    // missing. Either way recording ends here, so onResume does not settle it a
                    // second time.
                    if (recording) {
                        amplitudeView.stopAndHide();
                        if (cancelSend) {
                            // 取消发送，删除录音文件
                            String cancelledPath = pendingAudioPath;
                            pendingAudioPath = null;
                            if (cancelledPath != null) {
                                File audioFile = new File(cancelledPath);
                                if (!audioFile.exists()) {
                                    cancelledPath = null;
                                }
                                if (cancelledPath != null)
                                    audioFile.delete();
                            }
                            recording = false;
                            cancelSend = false;
                        } else {
                            audioPath = pendingAudioPath;
                            pendingAudioPath = null;
                            if (audioPath != null) {
                                File audioFile = new File(audioPath);
                                if (!audioFile.exists()) {
                                    audioPath = null;
                                }
                            }
                            recording = false;
                        }
                    }
                    break;
                case MSG_TICK:
                    // The duration is in milliseconds and uses integer division. 999 ms gives 0
                    // and is rejected as too short, with its file deleted, while 2500 ms gives 2
                    // seconds. recordSeconds sets the seek bar maximum and the starting
                    // playRemaining, and MSG_PREVIEW_START is posted after this message with a
                    // label such as "2s".
                    if (recorder != null && (recorder.getRecordDuration() / 1000) < 1) {
                        amplitudeView.stopAndHide();
                        // The too-short path never posts MSG_PREVIEW_START, so previewReady and
                        // the layouts stay as they were and the user can record again.
                        recording = false;
                        if (pendingAudioPath != null) {
                            new File(pendingAudioPath).delete();
                            pendingAudioPath = null;
                        }
                        Toast.makeText(SpeakImageActivity.this, getString(R.string.record_time_short), Toast.LENGTH_SHORT).show();
                    } else {
                        recordSeconds = recorder.getRecordDuration() / 1000;
                        playRemaining = recordSeconds;
                        previewSeekBar.setMax((int) recordSeconds);
                        Message message = Message.obtain();
                        message.obj = recordSeconds + "s";
                        message.what = MSG_PREVIEW_START;
                        uiHandler.sendMessage(message);
                    }
                    break;
                // The progress case expects an Integer in msg.obj.
                case MSG_PREVIEW_PROGRESS:
                    int progress = (Integer) msg.obj;
                    previewSeekBar.setProgress(progress);
                    break;
                case MSG_PREVIEW_HIDE_BAR:
                    previewSeekBar.setVisibility(View.GONE);
                    break;
                // Both auth cases give the platform the same selected look as clicking an icon
                // that is already authorized.
                case MSG_SINA_AUTH:
                    Toast.makeText(SpeakImageActivity.this, getString(R.string.oauth_success), Toast.LENGTH_LONG).show();
                    sinaShareIcon.setImageResource(R.drawable.sina_light);
                    sinaCircle.setVisibility(View.VISIBLE);
                    sinaSelected = true;
                    break;
                case MSG_TENCENT_AUTH:
                    Toast.makeText(SpeakImageActivity.this, getString(R.string.oauth_success), Toast.LENGTH_LONG).show();
                    tencentShareIcon.setImageResource(R.drawable.tencent_light);
                    tencentCircle.setVisibility(View.VISIBLE);
                    tencentSelected = true;
                    break;
            }

        }
    }

    /**
     * 播放时音频进度条相关。
     */
    class PlayHandler extends Handler {

        /**
         * Message 0 starts the static player on audioPath and sets playing, and its completion
         * callback calls stopPlayback. Message 1 counts one second of progress.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (audioPath != null) {
                        playing = true;
                        player.play(audioPath, new IlbcPlayer.OnPlayCompleteListener() {
                            @Override
                            public void onComplete() {
                                stopPlayback();
                            }
                        });
                    }
                    break;
                case 1:
                    // With recordSeconds 3 and playRemaining 3, ticks set progress 0, 2 and 3
                    // while playRemaining falls to 0. The next tick cancels the timer, zeroes the
                    // bar and rewinds playRemaining to 3, then shows 0 and leaves playRemaining at
                    // 2.
                    if (playRemaining <= 0) {
                        if (playTimer != null) {
                            playTimer.cancel();
                            playTimer = null;
                        }
                        if (playTask != null) {
                            playTask = null;
                        }
                        previewSeekBar.setProgress(0);
                        playRemaining = recordSeconds;
                    }
                    if (recordSeconds - playRemaining == 0) {
                        previewSeekBar.setProgress((int) (recordSeconds - playRemaining));
                    } else {
                        previewSeekBar.setProgress((int) (recordSeconds - playRemaining) + 1);
                    }
                    playRemaining--;
                    break;
            }
        }
    }

    /**
     * Created with the activity, like uiHandler. playing is the flag that isPlaying returns;
     * PlayHandler sets it when play starts and only stopPlayback clears it.
     */
    private PlayHandler playHandler = new PlayHandler();
    private boolean playing = false;

    /**
     * The seek bar only displays progress; moving it by hand has no effect on playback.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
