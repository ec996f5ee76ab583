// Stand-in for the CJT camera library's com.cjt2325.cameralibrary.CaptureLayout, the bar with the
// capture button: a round button (tap takes a picture, hold records; each reported to the capture
// listener), a return button on its left and a tip line above. j is the bar's height in pixels;
// j(true) shows the recording state (the return button and tip hidden).
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cjt2325.cameralibrary.listener.CaptureListener;
import com.cjt2325.cameralibrary.listener.ReturnListener;

/**
 * Unlike the library's bar, no confirm and cancel buttons appear after a picture or a recording;
 * this bar only reports each action to the capture listener.
 */
public class CaptureLayout extends FrameLayout {
    private static final int BUTTON_STATE_ONLY_CAPTURE = 257;
    private static final int BUTTON_STATE_ONLY_RECORDER = 258;
    private static final int BUTTON_STATE_BOTH = 259;

    /** Height of the bar in pixels. */
    public int j;

    private CaptureListener captureListener;
    private ReturnListener returnListener;
    private final TextView tipView;
    private final ImageView returnButton;
    private final CaptureButton captureButton;
    private int buttonFeatures = BUTTON_STATE_BOTH;
    private int duration = 10000;
    private long minRecordTime = 1500;

    public CaptureLayout(Context context) {
        super(context);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int buttonSize = width / 5;
        j = buttonSize * 2;
        setLayoutParams(new LayoutParams(width, j));

        captureButton = new CaptureButton(context);
        LayoutParams bp = new LayoutParams(buttonSize, buttonSize, Gravity.CENTER);
        addView(captureButton, bp);

        returnButton = new ImageView(context);
        // The return button is the platform's revert icon, not the library's own drawn arrow view.
        returnButton.setImageResource(android.R.drawable.ic_menu_revert);
        LayoutParams rp = new LayoutParams(buttonSize / 2, buttonSize / 2, Gravity.CENTER_VERTICAL | Gravity.LEFT);
        rp.leftMargin = width / 6;
        addView(returnButton, rp);
        returnButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (returnListener != null) {
                    returnListener.onReturn();
                }
            }
        });

        tipView = new TextView(context);
        tipView.setTextColor(Color.WHITE);
        addView(tipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setCaptureLisenter(CaptureListener captureListener) {
        this.captureListener = captureListener;
    }

    public void setReturnLisenter(ReturnListener returnListener) {
        this.returnListener = returnListener;
    }

    /** BUTTON_STATE_ONLY_CAPTURE, _ONLY_RECORDER or _BOTH. */
    public void setButtonFeatures(int state) {
        buttonFeatures = state;
    }

    public void setTip(String tip) {
        tipView.setText(tip);
    }

    /** Longest recording in ms; a hold ends on its own after it. */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** Recordings shorter than this (ms) are reported as too short. */
    public void setMinRecordTime(long time) {
        minRecordTime = time;
    }

    /** Shows or leaves the recording state. */
    public void j(boolean recording) {
        returnButton.setVisibility(recording ? INVISIBLE : VISIBLE);
        tipView.setVisibility(recording ? INVISIBLE : VISIBLE);
        captureButton.recording = recording;
        captureButton.invalidate();
    }

    private class CaptureButton extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boolean recording;
        private long pressTime;
        private boolean holding;
        private float lastY;
        private final Runnable startRecord = new Runnable() {
            @Override
            public void run() {
                if (buttonFeatures == BUTTON_STATE_ONLY_CAPTURE) {
                    return;
                }
                holding = true;
                if (captureListener != null) {
                    captureListener.recordStart();
                }
                postDelayed(endRecord, duration);
            }
        };
        private final Runnable endRecord = new Runnable() {
            @Override
            public void run() {
                finishRecord();
            }
        };

        CaptureButton(Context context) {
            super(context);
        }

        /**
         * Recording only turns the inner circle red; no progress ring for the elapsed time is
         * drawn, as the library's capture button does.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            float r = Math.min(getWidth(), getHeight()) / 2f;
            paint.setColor(0xEEDCDCDC);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
            paint.setColor(recording ? 0xFFFF3B30 : Color.WHITE);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r * 0.75f, paint);
        }

        private void finishRecord() {
            if (!holding) {
                return;
            }
            holding = false;
            removeCallbacks(endRecord);
            long time = System.currentTimeMillis() - pressTime;
            if (captureListener != null) {
                if (time < minRecordTime) {
                    captureListener.recordShort(time);
                } else {
                    captureListener.recordEnd(time);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    pressTime = System.currentTimeMillis();
                    lastY = event.getY();
                    postDelayed(startRecord, 500);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Sliding up while recording zooms in, sliding down zooms out.
                    if (holding && captureListener != null) {
                        captureListener.recordZoom(lastY - event.getY());
                    }
                    lastY = event.getY();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    removeCallbacks(startRecord);
                    if (holding) {
                        finishRecord();
                    } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                            && buttonFeatures != BUTTON_STATE_ONLY_RECORDER
                            && captureListener != null) {
                        captureListener.takePictures();
                    }
                    return true;
                default:
                    return true;
            }
        }
    }
}
