package com.ralreno.oncon.barcode.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ralreno.core.util.BitmapUtils;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.PathUtils;

import java.io.File;

/**
 * Scans a bar code or QR code: takes a picture with the camera app and decodes it with ZXing.
 * Started for a result, it returns the text (extra "result"); for a web page ("isJs") it goes to
 * the page through OpenScan; otherwise ZxingResultHandler acts on it as the app's own scan (every
 * kind: contact cards, apps, QR login, web scan, links). A picture without a code, or message 16
 * on handler, takes another picture.
 */
public class CaptureActivity extends Activity {
    private static final int REQUEST_PICTURE = 1;
    public static final int MSG_RESTART = 16;

    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_RESTART) {
                takePicture();
            }
        }
    };

    private File picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picture = new File(PathUtils.getTempDir() + "scan.jpg");
        if (savedInstanceState == null) {
            takePicture();
        }
    }

    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, DeviceUtils.getFileUri(this, picture));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_PICTURE);
        } catch (Exception e) {
            Log.error(e);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICTURE) {
            return;
        }
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        Result result = decode(BitmapUtils.loadScaledBitmap(picture.getAbsolutePath(), true));
        picture.delete();
        if (result == null) {
            handler.sendEmptyMessage(MSG_RESTART);
        } else if (canHandleResult(result.getText())) {
            handleResult(result.getText());
        } else {
            new ZxingResultHandler(this).handleScanResultWithOpen(result, !getIntent().getBooleanExtra("isJs", false), "");
        }
    }

    public static Result decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        LuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception e) {
            return null;
        }
    }

    /** The scan was asked for by a caller that takes the text back. */
    public boolean canHandleResult(String text) {
        return getCallingActivity() != null;
    }

    public void handleResult(String text) {
        setResult(RESULT_OK, new Intent().putExtra("result", text));
        finish();
    }
}
