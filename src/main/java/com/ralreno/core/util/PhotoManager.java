/*
 * Handles image results returned to an activity: the request code routes each result to a loader
 * that decodes the picture, and for the avatar codes the decoded bitmap is then uploaded through
 * AccountController. The static headBitmap carries the decoded avatar from the loaders to the
 * upload calls and is recycled by release and removeImage. One instance is kept in a static field;
 * getInstance rebinds it to the latest context and a fresh controller, and release clears it.
 * Camera and gallery results go to ImageCache.processBitmap, which needs the context to be a
 * BaseActivity.
 */
package com.ralreno.core.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.ralreno.core.util.corpimage.CropImage;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.im.util.ImageCache;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.controller.BaseController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class PhotoManager {
    private Context context;

    /**
     * Shared by all calls: the loaders replace it, the upload calls read it, and release and
     * removeImage recycle it and set it to null.
     */
    public static Bitmap headBitmap;

    private static PhotoManager instance;

    private BaseController controller;

    private PhotoManager(Context context) {
        this.context = context;
    }

    /**
     * The first encode and the first loop pass both use quality 100, then each pass lowers it by
     * 10 until bytes divided by 1024 reach 20, that is under 21,504 bytes; the bytes are then
     * decoded into a new bitmap, and the passed one is not recycled.
     */
    private static Bitmap compressBitmap(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;

        while (baos.toByteArray().length / 1024 > 20) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        image = BitmapFactory.decodeStream(isBm, null, null);
        return image;
    }

    /**
     * Each call swaps in the new context and builds a new AccountController even when the instance
     * exists, so the last caller's context is used for toasts, content access and the BaseActivity
     * casts.
     */
    public static PhotoManager getInstance(Context context) {
        if (instance == null) {
            instance = new PhotoManager(context);
            instance.controller = new AccountController(context);
        } else {
            instance.context = context;
            instance.controller = new AccountController(context);
        }
        return instance;
    }

    /**
     * Copies the picked document into the temp directory under its display name and returns the
     * result of FileUtils.copyToDir, which case 1002 loads as a file path.
     */
    public static String saveUriToFile(Context context, Intent data) {
        Uri sourceUri = data.getData();
        DocumentFile documentFile = DocumentFile.fromSingleUri(context, sourceUri);
        String name = documentFile.getName();
        return FileUtils.copyToDir(context, sourceUri, PathUtils.getTempDir(), name);
    }

    /**
     * Same as handleResult with the upload enabled.
     */
    public void onActivityResult(int requestCode, Bitmap bitmap, Intent data, ImageView iv, String phoneNumber) {
        handleResult(requestCode, bitmap, data, iv, phoneNumber, true);
    }

    public void handleResult(int requestCode, Bitmap bitmap, Intent data, ImageView iv, String phoneNumber, boolean uploadHeadPic) {
        if (data != null) {
            // With data present, 2002 loads a content Uri and 20010 loads the crop output, both
            // then uploading headBitmap when uploadHeadPic is set; 1001 reloads the camera photo
            // file and 1002 copies a picked file first, both passing the scaled bitmap to
            // ImageCache.processBitmap.
            switch (requestCode) {
                case 2002:
                    try {
                        // The load sets headBitmap, which the upload then sends, so this order
                        // matters. The load method catches its own errors, so the upload still
                        // runs after a failed load.
                        loadContentUriImage(bitmap, data, iv);
                        if (uploadHeadPic)
                            ((AccountController) controller).uploadHeadPic(phoneNumber, headBitmap);
                    } catch (Exception e) {
                        Log.w(LogConfig.LOG_TAG, e.getMessage(), e);
                    }
                    break;
                case 1001:
                    try {
                        // The caller's old bitmap is freed before the camera file at
                        // ImageCache.getPhotoPath is decoded into a new one.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        String filePath = ImageCache.getPhotoPath();
                        bitmap = BitmapUtils.loadScaledBitmap(filePath, true);
                        ImageCache.processBitmap((BaseActivity) context, bitmap);
                        ImageCache.pendingPhoto = null;
                    } catch (Exception e) {
                        Log.w(LogConfig.LOG_TAG, e.getMessage(), e);
                    }
                    break;
                case 20010:
                    try {
                        loadFileUriImage(bitmap, data, iv);
                        if (uploadHeadPic)
                            ((AccountController) controller).uploadHeadPic(phoneNumber, headBitmap);
                    } catch (Exception e) {
                        Log.w(LogConfig.LOG_TAG, e.getMessage(), e);
                    }
                    break;
                case 1002: {
                    try {
                        String filePath = saveUriToFile(context, data);
                        bitmap = BitmapUtils.loadScaledBitmap(filePath, true);
                        ImageCache.processBitmap((BaseActivity) context, bitmap);
                    } catch (Exception e) {
                        Log.w(LogConfig.LOG_TAG, e.getMessage(), e);
                    }
                    break;
                }
            }
        } else {// 相机回调
            try {
                // A camera result arrives without data. && binds tighter than ||, so any code
                // other than 1001 or 2002 returns, and so does any code while CropImage.skipResult
                // is set; clearing the flag means only one result is skipped.
                if (requestCode != 1001 && requestCode != 2002 || CropImage.skipResult) {
                    CropImage.skipResult = false;
                    return;
                }
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                String filePath = ImageCache.getPhotoPath();
                bitmap = BitmapUtils.loadScaledBitmap(filePath, true);
                ImageCache.processBitmap((BaseActivity) context, bitmap);
            } catch (Exception e) {
                Log.w(LogConfig.LOG_TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Frees the shared avatar, destroys the controller and clears the singleton so the next
     * getInstance builds a fresh one; any error is logged, not thrown.
     */
    public void release() {
        try {
            if (headBitmap != null && !headBitmap.isRecycled()) {
                headBitmap.recycle();
                headBitmap = null;
            }
            if (controller != null)
                controller.onDestroy();
            instance = null;
        } catch (Throwable e) {
            Log.logThrowable(e);
        }
    }

    /**
     * Used when the returned intent carries no Uri; while it is null, a missing Uri sets
     * headBitmap and the view's image to null.
     */
    public static Bitmap defaultBitmap = null;

    /**
     * The caller's bitmap is recycled first, so it must not be drawn after this call; the picture
     * is decoded at full size, and on any failure the error is logged and a read_photo_fail toast
     * is shown.
     */
    public void loadContentUriImage(Bitmap bitmap, Intent data, ImageView iv) {
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            android.net.Uri targetUri = data.getData();
            Bitmap pic;
            if (targetUri == null) {
                pic = defaultBitmap;
            } else {
                ContentResolver cr = context.getContentResolver();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                // try-with-resources closes the stream even when decoding throws.
                try (InputStream in = cr.openInputStream(targetUri)) {
                    pic = (BitmapFactory.decodeStream(in, null, options));
                }
            }

            // Recycling happens after the decode, so an exception while opening or decoding keeps
            // the previous headBitmap.
            if (headBitmap != null && !headBitmap.isRecycled()) {
                headBitmap.recycle();
            }
            headBitmap = pic;
            if (iv != null) {
                iv.setImageBitmap(pic);
            }
        } catch (Exception e) {
            Log.w(LogConfig.LOG_TAG, e.getMessage(), e);
            Toast.makeText(context, context.getResources().getString(R.string.read_photo_fail), Toast.LENGTH_LONG).show();
        }
    }

    public void loadFileUriImage(Bitmap bitmap, Intent data, ImageView iv) {
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            // The Uri comes from the uCrop output extra and is read through its path with
            // decodeFile, so it is expected to point at a local file.
            Uri targetUri = (Uri) data.getParcelableExtra("com.yalantis.ucrop.OutputUri");
            Bitmap pic;
            if (targetUri == null) {
                pic = defaultBitmap;
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                pic = BitmapFactory.decodeFile(new File(targetUri.getPath()).getAbsolutePath(), options);
            }

            if (headBitmap != null && !headBitmap.isRecycled()) {
                headBitmap.recycle();
            }
            headBitmap = pic;
            if (iv != null) {
                iv.setImageBitmap(pic);
            }
        } catch (Exception e) {
            Log.w(LogConfig.LOG_TAG, e.getMessage(), e);
            Toast.makeText(context, context.getResources().getString(R.string.read_photo_fail), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uploads the current avatar with the controller's synchronous call, then recycles and clears
     * it; with no live headBitmap nothing is sent.
     */
    public void removeImage(String phoneNumber) {
        try {
            if (headBitmap != null && !headBitmap.isRecycled()) {
                ((AccountController) controller).uploadHeadPicSync(phoneNumber, headBitmap);
                headBitmap.recycle();
                headBitmap = null;
            }
        } catch (Throwable e) {
            Log.logThrowable(e);
        }
    }
}
