/*
 * Shows a horizontal bar and a percent text on a non-cancelable dialog built in code, and its
 * progress changes only through handler. The handler is bound to the main looper, so a background
 * thread can post progress messages and the views are still updated on the UI thread; messages
 * with any other what are ignored.
 */
package com.ralreno.oncon.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * The download progress of an app update. Progress arrives as messages to handler: what 1000 with
 * the percent in arg1, from the download's thread.
 */
public class UpdateProgressDialog extends Dialog {

    public static final int MSG_PROGRESS = 1000;

    private final ProgressBar progressBar;
    private final TextView percentView;

    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PROGRESS) {
                // The bar's max is 100, so arg1 is used directly as a percent; e.g. arg1 42 fills
                // 42% and shows "42%". Until the first message arrives the text is empty.
                progressBar.setProgress(msg.arg1);
                percentView.setText(msg.arg1 + "%");
            }
        }
    };

    public UpdateProgressDialog(Activity activity) {
        super(activity, R.style.Dialog);
        setCancelable(false);
        int pad = (int) (20 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(0xffffffff);
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        percentView = new TextView(activity);
        root.addView(progressBar);
        root.addView(percentView);
        setContentView(root);
    }
}
