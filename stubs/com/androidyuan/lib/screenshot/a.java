// Stand-in for the screenshot library's capturer (obfuscated name a): one frame of the screen via Android's MediaProjection, saved as PNG; h/i keep the status/navigation bar.
package com.androidyuan.lib.screenshot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public class a {
    public interface b {
        void onFinish();
    }

    /** Keep the status bar in the picture. */
    public boolean h = true;
    /** Keep the navigation bar in the picture. */
    public boolean i = true;
    private final Context context;
    private final Intent data;

    public a(Context context, Intent data) {
        this.context = context;
        this.data = data;
    }

    public void o(final b listener, final String path) {
        MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        final MediaProjection projection = manager.getMediaProjection(Activity.RESULT_OK, data);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final int width = metrics.widthPixels, height = metrics.heightPixels;
        final ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
        final Handler handler = new Handler(Looper.getMainLooper());
        projection.registerCallback(new MediaProjection.Callback() {}, handler);
        final VirtualDisplay display = projection.createVirtualDisplay("screenshot", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, handler);
        reader.setOnImageAvailableListener(r -> {
            r.setOnImageAvailableListener(null, null);
            try (Image image = r.acquireLatestImage()) {
                if (image != null) save(image, width, height, path);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                display.release();
                projection.stop();
                reader.close();
            }
            listener.onFinish();
        }, handler);
    }

    private void save(Image image, int width, int height, String path) throws java.io.IOException {
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        int rowPadding = plane.getRowStride() - plane.getPixelStride() * width;
        Bitmap full = Bitmap.createBitmap(width + rowPadding / plane.getPixelStride(), height, Bitmap.Config.ARGB_8888);
        full.copyPixelsFromBuffer(buffer);
        int top = h ? 0 : barHeight("status_bar_height");
        int bottom = i ? height : height - barHeight("navigation_bar_height");
        Bitmap shot = Bitmap.createBitmap(full, 0, top, width, Math.max(1, bottom - top));
        try (FileOutputStream out = new FileOutputStream(path)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private int barHeight(String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
