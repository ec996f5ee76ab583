/*
 * A dialog whose layout onCreate builds in code from the constructor's strings. The image, the
 * title and the detail button appear only when their strings are non-empty, while the body and the
 * close button always appear. The detail button opens WebViewActivity with the URL under the "url"
 * extra and then closes the dialog. The static show is separate: it builds a plain AlertDialog and
 * uses none of this class's fields.
 */
package com.ralreno.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralreno.oncon.activity.WebViewActivity;

/**
 * A notice from the server: an optional image, a title, the text, a button that opens the
 * notice's page and a button that closes it.
 */
public class NoticeDialog extends Dialog {
    /**
     * The Activity is the context for every view and for Glide, and it starts WebViewActivity.
     */
    private final Activity activity;
    private final String imageUrl, title, body, detailTitle, detailUrl, closeTitle;

    public NoticeDialog(Activity activity, int theme, String imageUrl, String title, String body,
                        String detailTitle, String detailUrl, String closeTitle) {
        super(activity, theme);
        this.activity = activity;
        this.imageUrl = imageUrl;
        this.title = title;
        this.body = body;
        this.detailTitle = detailTitle;
        this.detailUrl = detailUrl;
        this.closeTitle = closeTitle;
    }

    /** A plain notice text under the app's name. */
    public static void show(Context context, String notice, String appName) {
        new AlertDialog.Builder(context).setTitle(appName).setMessage(notice)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 16 dp in pixels: at density 2.0 the padding is 32 px, and the body gets 16 px above and
        // below.
        int pad = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageView image = new ImageView(activity);
            image.setAdjustViewBounds(true);
            // Full width with adjusted view bounds lets the image keep its aspect ratio as it
            // scales to the dialog's width.
            root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            Glide.with(activity).load(imageUrl).into(image);
        }
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextSize(18);
            titleView.setGravity(Gravity.CENTER);
            root.addView(titleView);
        }
        TextView bodyView = new TextView(activity);
        bodyView.setText(StringUtils.nullToEmpty(body));
        bodyView.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(bodyView);
        LinearLayout buttons = new LinearLayout(activity);
        // END gravity puts the buttons at the trailing edge, with the detail button before close
        // because it is added first.
        buttons.setGravity(Gravity.END);
        if (!TextUtils.isEmpty(detailUrl)) {
            Button detail = new Button(activity);
            // Without a detail title, the raw URL is the button's label.
            detail.setText(TextUtils.isEmpty(detailTitle) ? detailUrl : detailTitle);
            detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("url", detailUrl);
                    activity.startActivity(intent);
                    // The dialog is dismissed right after the page activity is started, so the
                    // notice does not stay open behind it.
                    dismiss();
                }
            });
            buttons.addView(detail);
        }
        Button close = new Button(activity);
        // An empty closeTitle falls back to the platform's OK text.
        close.setText(TextUtils.isEmpty(closeTitle) ? activity.getString(android.R.string.ok) : closeTitle);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttons.addView(close);
        root.addView(buttons);
        setContentView(root);
    }
}
