/*
 * Downloads the image at the "url" extra on a worker thread and shows it. A progress dialog shows
 * before the download starts. On success, the bitmap is set and ShowImgDoneRunnable runs on the UI
 * thread. Any failure, including a body that does not decode, is wrapped in an ApiResult with code
 * "1" and passed to ShowImgErrorRunnable.
 */
package com.ralreno.oncon.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ralreno.oncon.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.ApiResult;

/**
 * Shows the image at the "url" extra: a loading view and a progress dialog while it downloads,
 * then the image (ShowImgDoneRunnable), or a toast with the failure (ShowImgErrorRunnable).
 */
public class ShowImgActivity extends BaseActivity {
    View loadingView;
    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_img);
        loadingView = findViewById(R.id.show_img_loading);
        imageView = (ImageView) findViewById(R.id.show_img_image);
        loadImage(getIntent().getStringExtra("url"));
    }

    private void loadImage(final String url) {
        showProgressDialog(R.string.wait, true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Both timeouts are 30 seconds, given in milliseconds.
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    final Bitmap bitmap;
                    try (InputStream in = connection.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        // The connection is released whether or not the read succeeds.
                        connection.disconnect();
                    }
                    // decodeStream returns null for data it cannot decode; throwing here sends
                    // that case down the same error path as network failures, with the generic
                    // fail text.
                    if (bitmap == null) {
                        throw new Exception(getString(R.string.fail));
                    }
                    // The bitmap is posted before the done runnable, and both run on the UI thread
                    // in that order.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                    runOnUiThread(new ShowImgDoneRunnable(ShowImgActivity.this));
                } catch (Exception e) {
                    ApiResult result = new ApiResult();
                    result.setCode("1");
                    // getMessage() can be null for some exceptions, so the error result may carry
                    // no text.
                    result.setMessage(e.getMessage());
                    runOnUiThread(new ShowImgErrorRunnable(ShowImgActivity.this, result));
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // The title's left button or its container closes the screen.
        super.onClick(v);
        if (v.getId() == R.id.common_title_TV_left || v.getId() == R.id.common_title_TV_left_ll) {
            finish();
        }
    }
}
