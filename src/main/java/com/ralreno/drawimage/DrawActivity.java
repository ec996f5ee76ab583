/*
 * Runs a drawing screen over a background picture. onCreate stores the screen size and paint
 * settings in DrawConfig, finds the toolbars and DrawView, and loads the picture named by the
 * BackgroundBitmapPath extra. loadBitmap only posts a message; the decode and the setting of the
 * background happen in ImageLoadHandler. Pictures returned through activity results are decoded
 * downsampled to the screen size. Saving hands both the original and the new path back to the
 * caller, and onDestroy releases views, the DrawView and the bitmap.
 */
package com.ralreno.drawimage;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import unnamed.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DrawActivity extends BaseActivity implements View.OnClickListener {

    private DrawView drawView;

    private LinearLayout drawTop, drawBottom;
    private HorizontalScrollView colorList;

    /**
     * Path received in the launch extras, returned unchanged as OBackgroundBitmapPath on save.
     */
    private String originalPath;
    /**
     * Holds the bitmap decoded in handleMessage; loadBitmap skips loading while it is live.
     */
    private Bitmap bitmap = null;
    private String bitmapPath = "";

    private ImageLoadHandler handler = new ImageLoadHandler();
    private static final int MSG_LOAD_BITMAP = 1;

    private class ImageLoadHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_BITMAP:
                    if (drawView == null) {
                        break;
                    }
                    // The old bitmap is recycled before the next decode, so two full pictures are
                    // not held at once.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                        System.gc();
                    }
                    try {
                        // Decodes bitmapPath as it stands when the message is handled; a null
                        // result shows the load-failed toast.
                        bitmap = ImageLoader.decodeBitmap(bitmapPath, screenHeight,
                                screenWidth);
                        if (bitmap != null) {
                            drawView.setBackgroundBitmap(bitmap, false);
                        } else {
                            toastToMessage(R.string.pic_load_failed);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    }

    private void clearGeometry() {
        drawView.setBasicGeometry(null);
    }

    private void releaseViews(View view) {
        // Clears each drawable's callback, then recurses into the children before removing them,
        // so no drawable keeps pointing back at a view.
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                releaseViews(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    public void loadBitmap(String bitmapPath) {
        // A live bitmap blocks any new load. Missing or zero-length files are ignored with no
        // toast.
        if (bitmap != null && !bitmap.isRecycled()) {
            return;
        }
        this.bitmapPath = bitmapPath;
        File file = new File(bitmapPath);
        if (file.exists() && file.length() > 0) {
            handler.sendEmptyMessage(MSG_LOAD_BITMAP);
        }
    }

    public void setToolbarsVisible(boolean visible) {
        if (visible) {
            drawTop.setVisibility(View.VISIBLE);
            drawBottom.setVisibility(View.VISIBLE);
        } else {
            drawTop.setVisibility(View.GONE);
            drawBottom.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles picker results with request codes 1 to 4; if the Uri cannot be opened, it
        // returns quietly.
        if (requestCode >= 1 && requestCode <= 4 && resultCode == RESULT_OK
                && data != null) {
            Uri selectedImageUri = data.getData();
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // The first pass reads only the dimensions, without allocating pixels.
            opt.inJustDecodeBounds = true;
            AssetFileDescriptor fd = null;
            try {
                fd = getContentResolver().openAssetFileDescriptor(
                        selectedImageUri, "r");
            } catch (FileNotFoundException e) {
                return;
            }
            BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null,
                    opt);
            // Sample the image down so it fits the screen
            float scaleX = opt.outWidth * 1f / DrawConfig.screenWidth;
            float scaleY = opt.outHeight * 1f / DrawConfig.screenHeight;
            // The larger ratio wins and is truncated to an integer. A 4000x3000 picture on a
            // 1080x1920 screen gives about 3.70 and 1.56, so inSampleSize is 3; a smaller picture
            // is clamped to 1 and decoded at full size.
            float scale = scaleX > scaleY ? scaleX : scaleY;
            if (scale < 1f) {
                scale = 1f;
            }
            opt.inJustDecodeBounds = false;
            opt.inSampleSize = (int) scale;
            Bitmap temp = BitmapFactory.decodeFileDescriptor(
                    fd.getFileDescriptor(), null, opt);
            try {
                fd.close();
            } catch (IOException e) {
            }
            // Only codes 1 and 3 put the decoded picture on the canvas.
            if (requestCode == 1 || requestCode == 3) {
                drawView.setBackgroundBitmap(temp, false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes without setResult, so the caller receives RESULT_CANCELED.
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_tv) {
            finish();
        } else if (id == R.id.save_tv) {
            // An empty path from save() means saving failed; the screen stays open after the
            // toast.
            String newPath = drawView.save();
            if (!StringUtils.isEmpty(newPath)) {
                Intent intent = new Intent();
                intent.putExtra("OBackgroundBitmapPath", originalPath);
                intent.putExtra("BackgroundBitmapPath", newPath);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                toastToMessage("保存失败");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These static DrawConfig values are set before setContentView, so they are in place when
        // the layout builds DrawView; onActivityResult also reads the screen size from here.
        DrawConfig.screenWidth = screenWidth;
        DrawConfig.screenHeight = screenHeight;
        DrawConfig.paint.setColor(Color.LTGRAY);
        DrawConfig.paint.setStrokeWidth(2);
        setContentView(R.layout.draw);
        drawTop = (LinearLayout) findViewById(R.id.drawtop);
        drawBottom = (LinearLayout) findViewById(R.id.drawbottom);
        drawView = (DrawView) findViewById(R.id.drawview);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            loadBitmap(originalPath = extras
                    .getString("BackgroundBitmapPath"));
        }
        colorList = (HorizontalScrollView) findViewById(R.id.clorlist);
        new ColorPicker(this, drawView).setupColorButtons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Views are detached first, then DrawView is released, then the held bitmap is recycled.
        releaseViews(findViewById(R.id.drawroot));
        drawView.release();
        recyleBM();
        System.gc();
    }

    public void recyleBM() {
        try {
            // The null and isRecycled checks make a repeated call do nothing, and any exception is
            // swallowed.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                System.gc();
            }
        } catch (Exception e) {

        }
    }
}
