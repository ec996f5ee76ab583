package com.cjt2325.cameralibrary;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralreno.core.util.DeviceUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import com.cjt2325.cameralibrary.listener.CaptureListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;
import com.cjt2325.cameralibrary.listener.ReturnListener;
import com.cjt2325.cameralibrary.listener.TypeListener;
import unnamed.PreviewCallback;

public class JCameraView4Face extends FrameLayout implements b.e, SurfaceHolder.Callback {
    private static final String TAG = "CJT";

    private static final int STATE_IDLE = 0x010;    //空闲状态
    private static final int STATE_RECORDING = 0x020;    //录制状态
    private static final int STATE_PREVIEW = 0x030;    //预览状态

    private static final int TYPE_PICTURE = 1;
    private static final int TYPE_VIDEO = 2;

    public static final int MEDIA_QUALITY_HIGHEST = 2000000;
    public static final int MEDIA_QUALITY_HIGH = 1600000;
    public static final int MEDIA_QUALITY_MEDIUM = 1200000;
    public static final int MEDIA_QUALITY_LOW = 800000;
    public static final int MEDIA_QUALITY_LOWER = 400000;
    public static final int MEDIA_QUALITY_LOWEST = 200000;
    public static final int MEDIA_QUALITY_MINIMUM = 80000;

    public static final int BUTTON_STATE_ONLY_CAPTURE = 257;
    public static final int BUTTON_STATE_ONLY_RECORDER = 258;
    public static final int BUTTON_STATE_BOTH = 259;

    // seconds after which the recording is stopped automatically
    private static int recordLimitSeconds = 5;

    private JCameraView.k flashMode = JCameraView.k.OFF;

    //回调监听
    private JCameraListener cameraListener;
    private TypeListener typeListener;
    private CaptureListener captureListener;
    private ErrorListener errorListener;

    private Bitmap captureBitmap;   //捕获的图片
    long recordTime = 0;
    int resultType = -1;

    private ImageView backButton;
    private ImageView switchCameraButton;
    private ImageView flashButton;
    private d focusView;
    private Context context;
    private VideoView videoView;
    private ImageView previewCover;
    private View maskLayout;
    private CaptureLayout captureLayout;    //拍照按钮

    private Timer timer;
    private TimerTask timerTask;
    private int recordSecond = 0;

    private boolean paused = false;

    private boolean stopping = false;       //是否正在停止
    private boolean capturing = false;      //是否正在录制
    private boolean busy = false;
    private boolean switchLocked = false;
    private int switchButtonSize = 0;
    private int buttonMarginLeft = 0;
    private int maxDuration = 0;

    private int screenWidth;
    private int focusSize;
    private int flashState = 1;
    private float screenRatio;

    private boolean resetZoomBase = true;
    private float lastZoomDistance = 0f;
    private int orientation = 0;

    public JCameraView4Face(Context context) {
        this(context, null);
    }

    public JCameraView4Face(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JCameraView4Face(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.JCameraView, defStyle, 0);
        switchButtonSize = getResources().getDimensionPixelSize(R.dimen.dp_camera_switch_camera_size);
        buttonMarginLeft = getResources().getDimensionPixelSize(R.dimen.dp_camera_return_margin_left);
        // 10000 is used when the layout sets no duration_max.
        maxDuration = a.getInteger(R.styleable.JCameraView_duration_max, 10000);
        a.recycle();

        initScreenSize();
        initView();
    }

    public void setJCameraLisenter(JCameraListener cameraLisenter) {
        cameraListener = cameraLisenter;
    }

    public void setMediaQuality(int quality) {
        b.q().z(quality);
    }

    public void setSaveVideoPath(String path) {
        b.q().A(path);
    }

    public void setFeatures(int state) {
        captureLayout.setButtonFeatures(state);
    }

    public void setTip(String tip) {
        captureLayout.setTip(tip);
    }

    public void setDuration(int duration) {
        captureLayout.setDuration(duration);
    }

    public void setMinRecordTime(long time) {
        captureLayout.setMinRecordTime(time);
    }

    private void initScreenSize() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        // The focus ring is a quarter of the screen width, so 1080 px gives 270 px.
        focusSize = screenWidth / 4;

        // Overrides the initial -1 so the view starts out idle.
        cameraState = STATE_IDLE;
    }

    private void initView() {
        this.setWillNotDraw(false);
        this.setBackgroundColor(Color.BLACK);

        videoView = new VideoView(context);
        LayoutParams videoViewParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoView.setLayoutParams(videoViewParam);

        previewCover = new ImageView(context);
        LayoutParams coverParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        previewCover.setLayoutParams(coverParam);
        previewCover.setBackgroundColor(Color.BLACK);
        previewCover.setVisibility(INVISIBLE);

        maskLayout = LayoutInflater.from(getContext()).inflate(R.layout.camera_face_mask_layout, null);
        LayoutParams maskViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        maskLayout.setLayoutParams(maskViewLayoutParams);

        captureLayout = new CaptureLayout(context);
        LayoutParams layout_param =
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout_param.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        captureLayout.setLayoutParams(layout_param);
        captureLayout.setDuration(maxDuration);

        int captureToolHeight = captureLayout.j / 2 - switchButtonSize / 2;

        switchCameraButton = new ImageView(context);
        LayoutParams type_param = new LayoutParams(switchButtonSize, switchButtonSize);
        type_param.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        type_param.rightMargin = buttonMarginLeft;
        // Same bottom margin as the flash button, so both sit on one row.
        type_param.bottomMargin = captureToolHeight;
        switchCameraButton.setLayoutParams(type_param);
        switchCameraButton.setImageResource(R.drawable.ic_camera_switch);
        switchCameraButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!capturing) {
                    // A click is dropped while a request is pending, while setSwitchLocked(true)
                    // is in force, or while recording.
                    if (!switchPending && !switchLocked) { // skip the switching request
                        switchPending = true;
                        new Thread() {
                            @Override
                            public void run() {
                                b.q().I(JCameraView4Face.this);
                            }
                        }.start();
                    }
                }
            }
        });

        flashButton = new ImageView(context);
        LayoutParams flashParam = new LayoutParams(switchButtonSize, switchButtonSize);
        flashParam.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        // Places the flash button left of the switch button, with the same gap on both sides: a
        // margin of 16 and a size of 40 give right margins of 16 and 72.
        flashParam.rightMargin = buttonMarginLeft * 2 + switchButtonSize;
        flashParam.bottomMargin = captureToolHeight;
        flashButton.setLayoutParams(flashParam);
        flashButton.setImageResource(R.drawable.btn_flash_off);
        flashButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFlash();
            }
        });

        //聚焦
        focusView = new d(context, focusSize);
        LayoutParams focusViewParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        focusViewParam.gravity = Gravity.CENTER;
        focusView.setLayoutParams(focusViewParam);
        focusView.setVisibility(INVISIBLE);

        // left top return button
        backButton = (ImageView) maskLayout.findViewById(R.id.back);
        RelativeLayout.LayoutParams paramBack = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
        paramBack.topMargin = DeviceUtils.getStatusBarHeight(context);

        backButton.setLayoutParams(paramBack);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cameraListener != null) {
                    cameraListener.quit();
                }
                // false is passed through as the success flag, so onCaptureResult deletes the file
                // at resultPath instead of reporting it. The listener's quit runs before that stop
                // is posted.
                onRecordStartOrStop(0, false);
            }
        });

        faceActionView = (TextView) maskLayout.findViewById(R.id.face_action);

        this.addView(videoView);
        this.addView(maskLayout);

        captureLayout.setCaptureLisenter(new CaptureListener() {
            @Override
            public void recordZoom(float zoom) {
                b.q().C(zoom, 144);
            }

            @Override
            public void recordStart() {
            }

            @Override
            public void recordError() {
                if (errorListener != null) {
                    errorListener.AudioPermissionError();
                }
            }

            @Override
            public void recordShort(long time) {
            }

            @Override
            public void recordEnd(long time) {
            }

            @Override
            public void takePictures() {
            }
        });

        captureLayout.setReturnLisenter(new ReturnListener() {
            @Override
            public void onReturn() {
                // Quit is ignored while busy is set.
                if (cameraListener != null && !busy) {
                    cameraListener.quit();
                }
            }
        });

        videoView.getHolder().addCallback(JCameraView4Face.this);
        b.q().d_3 = new b.f() {
            @Override
            public void a() {
                // Recording starts 2000 ms after this callback fires, and the thread that calls it
                // blocks for that time.
                try {
                    Thread.sleep(2000);
                } catch (Throwable e) {
                    e.getMessage();
                }
                JCameraView4Face.this.onRecordStart();
            }
        };
        b.q().M();
    }


    private void focusAt(float x, float y) {

        if (capturing) {
            return;
        }

        // Taps on or below the capture bar are ignored, so the focus ring never covers the
        // controls.
        if (y > captureLayout.getTop()) {
            return;
        }

        focusView.setVisibility(VISIBLE);
        // Clamps the centre so the whole ring stays between the left and right screen edges and
        // between the top and the capture bar. With a 270 px ring, x = 50 becomes 135. The half
        // width is also used for y, which assumes a square ring.
        if (x < focusView.getWidth() / 2) {
            x = focusView.getWidth() / 2;
        }
        if (x > screenWidth - focusView.getWidth() / 2) {
            x = screenWidth - focusView.getWidth() / 2;
        }
        if (y < focusView.getWidth() / 2) {
            y = focusView.getWidth() / 2;
        }
        if (y > captureLayout.getTop() - focusView.getWidth() / 2) {
            y = captureLayout.getTop() - focusView.getWidth() / 2;
        }


        b.q().r(context, x, y, new b.h() {
            @Override
            public void a() {
                focusView.setVisibility(INVISIBLE);
            }
        });
        focusView.setX(x - focusView.getWidth() / 2);
        focusView.setY(y - focusView.getHeight() / 2);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(focusView, "scaleX", 1, 0.6f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(focusView, "scaleY", 1, 0.6f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(focusView, "alpha", 1f, 0.3f, 1f, 0.3f, 1f, 0.3f, 1f);
        AnimatorSet set = new AnimatorSet();
        // Scales from 1 to 0.6, then blinks the alpha three times; each phase lasts 400 ms.
        set.play(scaleX).with(scaleY).before(alpha);
        set.setDuration(400);
        set.start();
    }

    final void onCaptureResult(int type, boolean success) {
        // Nothing happens without a listener or before any result type is set; resultType stays -1
        // until a recording has finished.
        if(cameraListener==null|type==-1){return;}
        switch (type) {
            case TYPE_PICTURE:
                previewCover.setVisibility(View.INVISIBLE);
                // On failure the bitmap is recycled and dropped, so it is never handed to the
                // listener.
                if (success && captureBitmap != null) {
                    cameraListener.captureSuccess(captureBitmap);
                } else {
                    if (captureBitmap != null) {
                        captureBitmap.recycle();
                    }
                    captureBitmap = null;
                }
                break;
            case TYPE_VIDEO:
                if (success) {
                    cameraListener.recordSuccess(resultPath, resultBitmap, recordTime);
                } else {
                    // A failed video is deleted only if the file exists; a missing file is not an
                    // error.
                    File f = new File(resultPath);
                    if (f.exists()) {
                        f.delete();
                    }
                }
                captureLayout.j(false);
                FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                videoView.setLayoutParams(param);
                switchCameraButton.setRotation(0);
                flashButton.setRotation(0);
                break;
        }
        // Every result returns the view to idle with the buttons visible and refocuses at the
        // centre.
        capturing = false;
        switchCameraButton.setVisibility(View.VISIBLE);
        flashButton.setVisibility(View.VISIBLE);
        cameraState = STATE_IDLE;
        focusView.setVisibility(View.VISIBLE);
        focusAt(getWidth() / 2, getHeight() / 2);
    }

    //开启录像定时
    private synchronized void startRecordTimer() {
        // Cancelling first keeps only one timer alive and resets recordSecond, so every recording
        // counts from zero.
        cancelTimer();

        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                recordSecond++;
                if (recordSecond >= recordLimitSeconds) {
                    // The first tick runs after 1 s, so with a limit of 5 the fifth tick
                    // fires about 5 s after start and passes 5000 ms; true marks the stop as a
                    // success, so the clip is kept.
                    JCameraView4Face.this.onRecordStartOrStop(recordSecond * 1000, true);
                }
            }
        };
        if (timer != null) {
            timer.schedule(timerTask, 1000, 1000);
        }
    }

    private void onRecordStartOrStop(final long timeStamp, final boolean actionBySelf) {
        // Without an Activity there is no UI thread to post to, so the stop is silently dropped.
        if (!(context instanceof Activity)) {
            return;
        }
        ((Activity)context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                cancelTimer();
                final long duration = timeStamp;
                b.q().x(getContext()).H(false, false, new b.i() {
                    @Override
                    public void a(String resultPath, Bitmap mediaThumbBitmap) {
                        // The media player is released before the result is reported, so the
                        // recorded file is not held open while the listener uses it.
                        cameraState = STATE_PREVIEW;
                        JCameraView4Face.this.resultPath = resultPath;
                        recordTime = duration;
                        resultType = TYPE_VIDEO;
                        resultBitmap = mediaThumbBitmap;
                        if(cameraState==STATE_PREVIEW){
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                            onCaptureResult(resultType, actionBySelf);
                        }
                    }

                });
            }
        });
    }

    //停止录制定时
    final synchronized void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = null;
        // Resetting the counter here means a timer that is started again never picks up an old
        // count.
        recordSecond = 0;
    }

    //切换闪光灯
    private void toggleFlash() {
        // Does nothing when s() is false. Otherwise each tap cycles OFF, AUTO, TORCH, ON and back
        // to OFF, and the icon always matches the new mode.
        if (!b.q().s()) {
            return;
        }
        if (flashMode == JCameraView.k.ON) {
            flashMode = JCameraView.k.OFF;
            b.q().J(flashMode, this);
            flashButton.setImageResource(R.drawable.btn_flash_off);
        } else if (flashMode == JCameraView.k.OFF) {
            flashMode = JCameraView.k.AUTO;
            b.q().J(flashMode, this);
            flashButton.setImageResource(R.drawable.btn_flash_auto);
        } else if (flashMode == JCameraView.k.AUTO) {
            flashMode = JCameraView.k.TORCH;
            b.q().J(flashMode, this);
            flashButton.setImageResource(R.drawable.btn_flash_torch);
        } else if (flashMode == JCameraView.k.TORCH) {
            flashMode = JCameraView.k.ON;
            b.q().J(flashMode, this);
            flashButton.setImageResource(R.drawable.btn_flash_on);
        }
    }

    public void setSwitchLocked(boolean locked) {
        switchLocked = locked;
    }

    public void onRecordStart() {
        // Only skipped when not idle and a stop is already in progress; from idle it always goes
        // ahead.
        if (cameraState != STATE_IDLE) {
            if(stopping){return;}
        }
        if (!(context instanceof Activity)) {
            return;
        }
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switchCameraButton.setVisibility(View.GONE);
                flashButton.setVisibility(View.GONE);
                captureLayout.j(true);
                capturing = true;
                cameraState = STATE_RECORDING;
                focusView.setVisibility(View.INVISIBLE);
                b.q().F(videoView.getHolder().getSurface());

                startRecordTimer();
                if (captureListener != null) {
                    captureListener.recordStart();
                }
            }
        });
    }

    public void setPreviewPaused(boolean paused) {
    }

    public void setPreviewSize(float width, float height){
        if (width > height){
            // Landscape sizes only: 640x480 on a 1080 px wide view gives h = 810, centred. Before
            // layout getWidth() is 0, so h is 0. Portrait sizes leave the layout as it is.
            int h=(int)( (height/width) * getWidth()) ;
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, h);
            param.gravity = Gravity.CENTER;
            videoView.setLayoutParams(param);
        }
    }

    @Override
    public void a(int flash) {
        // Clearing this lets the switch button accept the next click. Until then, repeated clicks
        // start no extra threads.
        switchPending = false;
        flashState = flash;
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // flash == 1 hides the flash button; any other value shows it. The change is
                // posted with runOnUiThread, so the calling thread does not matter.
                if (flash == 1) {
                    if (null != flashButton)
                        flashButton.setVisibility(View.GONE);
                } else {
                    if (null != flashButton)
                        flashButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void b() {
        if (getContext() instanceof Activity) {
            WindowManager wm = ((Activity) getContext()).getWindow().getWindowManager();
            Display display = wm.getDefaultDisplay();

            Point point = new Point();
            display.getRealSize(point);
            int screenHeight = point.y;
            int screenWidth = point.x;

            // Long and short sides are stored whatever the rotation: 1080x2340 gives e = 2340 and
            // f = 1080. They are left as they were when the context is not an Activity.
            b.q().e = Math.max(screenHeight, screenWidth);
            b.q().f = Math.min(screenHeight, screenWidth);

            b.q().g = 640;
            b.q().h = 480;
        }
        b.q().n(videoView.getHolder(), screenRatio, new PreviewCallback() {
            @Override
            public void onPreviewStarted() {
                JCameraView4Face.this.post(new Runnable() {
                    @Override
                    public void run() {
                        JCameraView4Face.this.focusAt(JCameraView4Face.this.getWidth() / 2, JCameraView4Face.this.getHeight() / 2);
                    }
                });
            }
        });
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float widthSize = MeasureSpec.getSize(widthMeasureSpec);
        float heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Float division: 1920/1080 gives about 1.78. A zero width gives Infinity or NaN rather
        // than throwing.
        float ratio = heightSize / widthSize;
        screenRatio = ratio;
    }

    public void onPause() {
        paused = true;
        b.q().L(context);
        b.q().o();
    }

    public void onStop() {
    }

    public void onResume() {
        b.q().v(context);
        b.q().B(switchCameraButton);
        // Only reopens after an onPause that was not followed by surfaceDestroyed, on a background
        // thread so the UI thread is not blocked.
        if (paused) {
            new Thread() {
                @Override
                public void run() {
                    b.q().l(JCameraView4Face.this);
                }
            }.start();
            focusView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a single-finger press moves focus; a second finger starts zooming instead.
                if (event.getPointerCount() == 1) {
                    focusAt(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
                resetZoomBase = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Lifting to one finger resets the base, so the next pinch starts fresh.
                if (event.getPointerCount() == 1) {
                    resetZoomBase = true;
                }
                if (event.getPointerCount() == 2) {
                    float x = event.getX(0) - event.getX(1);
                    float y = event.getY(0) - event.getY(1);
                    float distance = (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));

                    // The first two-finger move only records the base distance, so pinching never
                    // jumps relative to an old gesture.
                    if(resetZoomBase){
                        lastZoomDistance = distance;
                        resetZoomBase = false;
                    }

                    int result = (int)(distance - lastZoomDistance);
                    // Integer division truncates toward zero, so only a change of 40 px or more
                    // counts: 39 gives 0 and is ignored, -45 gives -1 and zooms out. After each
                    // step the base is reset to the current distance.
                    if ( result/40 !=0 ){
                        resetZoomBase = true;
                        b.q().C(distance - lastZoomDistance, 145);
                    }
                }
                break;
        }
        // Returning true keeps MOVE and UP events coming after DOWN, which pinch zoom needs.
        return true;
    }

    public void setCaptureLisenter(CaptureListener captureListener) {
        this.captureListener = captureListener;
    }

    public void setTypeLisenter(TypeListener typeLisenter) {
        this.typeListener = typeLisenter;
    }

    public void setErrorLisenter(ErrorListener errorLisenter) {
        this.errorListener = errorLisenter;
        b.q().y(errorLisenter);
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        new Thread() {
            @Override
            public void run() {
                b.q().l(JCameraView4Face.this);
            }
        }.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so onResume does not call l as well; surfaceCreated calls it again once a new
        // surface exists.
        paused = false;
        b.q().k();
    }

    Bitmap resultBitmap;
    String resultPath;

    int cameraState = -1; // 摄像头状态

    private boolean switchPending = false;

    public TextView faceActionView;

    public boolean faceVerified = false;

    MediaPlayer mediaPlayer;
}
