/*
 * Counts down a snap picture's viewing time one second at a time. onCreate works out the seconds
 * left from the "times" extra or from saved state, shows the picture and posts the first tick.
 * Each handler tick updates the label and posts the next, and at zero it finishes. finish is the
 * single exit for both the timer and the back button, so it cancels pending ticks and returns the
 * seconds left with the position.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralreno.core.util.FileUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.widget.NetImageView;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;

/**
 * 闪图浏览: shows the picture for the seconds left ("times": seconds shown so far, seconds allowed).
 * When the time is up a received picture's file is deleted. The result gives the seconds left
 * ("secondtime") and the message's "position".
 */
public class SnapImageShowActivity extends BaseActivity {

    private static final int MSG_TICK = 1;

    private TextView timeView;
    private String filePath;
    /**
     * True only when the "sendmessage" extra equals the ordinal of RECEIVE_MESSAGE; a missing
     * extra reads as -1 and never matches.
     */
    private boolean received;
    private int position;
    /**
     * Kept across recreation through onSaveInstanceState, so the countdown resumes instead of
     * restarting.
     */
    private int secondsLeft;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TICK) {
                secondsLeft--;
                // Using <= rather than == also ends a count that starts at zero or below: times
                // [10, 10] gives 0, the first tick makes it -1, it is clamped to 0 and the
                // activity finishes after one second.
                if (secondsLeft <= 0) {
                    secondsLeft = 0;
                    if (received) {
                        FileUtils.deleteFile(filePath);
                    }
                    finish();
                } else {
                    timeView.setText(getString(R.string.snap_pic_time_left, secondsLeft));
                    // Only one tick is pending at a time, since each tick posts the next one.
                    sendEmptyMessageDelayed(MSG_TICK, 1000);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snap_image_show);
        Intent intent = getIntent();
        ArrayList<Integer> times = intent.getIntegerArrayListExtra("times");
        filePath = intent.getStringExtra("filepath");
        received = intent.getIntExtra("sendmessage", -1) == SIXmppMessage.SourceType.RECEIVE_MESSAGE.ordinal();
        position = intent.getIntExtra("position", 0);
        // Needs at least two entries; e.g. times [3, 10] leaves 7 seconds, so the picture closes
        // seven ticks later.
        secondsLeft = times.get(1) - times.get(0);
        if (savedInstanceState != null) {
            secondsLeft = savedInstanceState.getInt("secondsLeft", secondsLeft);
        }

        ((TitleView) findViewById(R.id.title)).setTitle(getString(R.string.snap_pic));
        timeView = (TextView) findViewById(R.id.snap_image_time);
        timeView.setText(getString(R.string.snap_pic_time_left, secondsLeft));
        NetImageView imageView = new NetImageView(this);
        imageView.setImage(0, filePath, intent.getStringExtra("fileid"));
        ((FrameLayout) findViewById(R.id.snap_image_content)).addView(imageView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        imageView.loadImage();
        handler.sendEmptyMessageDelayed(MSG_TICK, 1000);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("secondsLeft", secondsLeft);
    }

    @Override
    protected void onDestroy() {
        handler.removeMessages(MSG_TICK);
        super.onDestroy();
    }

    @Override
    public void finish() {
        handler.removeMessages(MSG_TICK);
        Intent data = new Intent();
        data.putExtra("secondtime", secondsLeft);
        data.putExtra("position", position);
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.common_title_TV_left || v.getId() == R.id.common_title_TV_left_ll) {
            finish();
        }
    }
}
