/*
 * Records one voice clip for a web page's GetRecord request and hands its path back once. Pressing
 * the centred button starts an IlbcRecorder that writes to a file named with the current time.
 * Releasing or cancelling the touch stops it; a clip of at least MIN_DURATION is returned and the
 * screen closes. A shorter clip is deleted with a toast, and the user can hold the button again.
 * onDestroy returns an empty string, which the returned flag turns into a no-op once a clip has
 * been handed back.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.googlecode.androidilbc.IlbcRecorder;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.PathUtils;
import com.ralreno.core.util.js.GetRecord;
import com.ralreno.oncon.R;

import java.io.File;

/**
 * Records a voice clip for a web page (GetRecord): held down the button records, let go hands the
 * file to the page; going back hands nothing.
 */
public class RecordByJSActivity extends BaseActivity {
    /**
     * Shortest clip that is kept, compared with getRecordDuration() in stop().
     */
    private static final long MIN_DURATION = 1000;

    private IlbcRecorder recorder;
    private String path;
    /**
     * Set by the first returnRecord call, so GetRecord gets exactly one answer from this screen.
     */
    private boolean returned;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Button button = new Button(this);
        button.setText(R.string.publisher_record_text);
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    button.setText(R.string.im_press2record_end);
                    start();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    button.setText(R.string.publisher_record_text);
                    stop();
                }
                // Consuming every event keeps the later UP or CANCEL events coming to this
                // listener after the DOWN.
                return true;
            }
        });
        FrameLayout root = new FrameLayout(this);
        root.addView(button, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
    }

    private void start() {
        path = PathUtils.getAudioDir() + "record_" + System.currentTimeMillis() + ".amr";
        recorder = new IlbcRecorder();
        recorder.setSavePath(path);
        try {
            recorder.startRecord();
        } catch (Exception e) {
            Log.error(e);
            // A null recorder makes the next stop() return at once, so a failed start neither
            // returns nor deletes anything.
            recorder = null;
        }
    }

    private void stop() {
        if (recorder == null) {
            return;
        }
        recorder.stopRecord();
        long duration = recorder.getRecordDuration();
        recorder = null;
        // Example: a duration of 600 is under 1000, so the file is deleted and nothing is returned
        // yet; holding the button again starts a new file.
        if (duration < MIN_DURATION) {
            new File(path).delete();
            toastToMessage(R.string.record_time_short);
            return;
        }
        returnRecord(path);
        finish();
    }

    private void returnRecord(String file) {
        if (!returned) {
            returned = true;
            GetRecord.getInstance(this, null).returnRecord(file);
        }
    }

    @Override
    protected void onDestroy() {
        // Leaving while still recording stops the recorder, and that clip is not returned.
        if (recorder != null) {
            recorder.stopRecord();
            recorder = null;
        }
        // An empty path tells the page that no clip was recorded; it is skipped if stop() already
        // returned one.
        returnRecord("");
        super.onDestroy();
    }
}
