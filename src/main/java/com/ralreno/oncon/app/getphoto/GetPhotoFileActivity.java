/*
 * Runs one picture request from start to end. onCreate opens the camera screen or the album picker
 * once. onActivityResult reads the chosen path from static caches shared with those screens and
 * then empties them. SaveTask then re-encodes the picture off the main thread, hands the new path
 * to GetPhotoFile and closes the page. Cancel and failure also reach GetPhotoFile, as an empty
 * path, so the caller always gets exactly one reply.
 */
package com.ralreno.oncon.app.getphoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralreno.camera.CameraIMActivity;
import com.ralreno.camera.CameraResultCache;
import com.ralreno.core.util.BitmapUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.PathUtils;
import com.ralreno.core.util.js.GetPhotoFile;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.fc.selectimage.FriendCicleSelectImageActivity;
import com.ralreno.oncon.activity.fc.selectimage.ImageSelectorManager;
import com.ralreno.oncon.activity.fc.selectimage.SelectImageItem;

import java.io.File;
import java.util.List;

import unnamed.SelectedImageCache;

/**
 * Gets a picture for a web page (GetPhotoFile): extra "source" "2" takes it with the camera,
 * otherwise it is picked from the album; extra "rate" "0" keeps it at full size. The picture is
 * saved upright as PNG and its path handed to GetPhotoFile; none when cancelled.
 */
public class GetPhotoFileActivity extends BaseActivity {
    /**
     * Request codes that tell the album result apart from the camera result in onActivityResult.
     */
    private static final int REQUEST_ALBUM = 20010;
    private static final int REQUEST_CAMERA = 20102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the picker is already running and its result still comes to
        // onActivityResult. Starting it again would open a second picker.
        if (savedInstanceState != null) {
            return;
        }
        if ("2".equals(getIntent().getStringExtra("source"))) {
            Intent camera = new Intent(this, CameraIMActivity.class);
            camera.putExtra("type", CameraIMActivity.TYPE_CAPTURE);
            startActivityForResult(camera, REQUEST_CAMERA);
        } else {
            // Clears selection state left by earlier uses, so an old pick is not returned as this
            // one.
            ImageSelectorManager.reset();
            ImageSelectorManager.selectedItems.clear();
            Intent album = new Intent(this, FriendCicleSelectImageActivity.class);
            album.putExtra("need_select", 1);
            album.putExtra("showVideo", false);
            startActivityForResult(album, REQUEST_ALBUM);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = "";
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_ALBUM) {
                List<SelectImageItem> items = ImageSelectorManager.getSelectedImages();
                // The first selected item is used only if its path is non-empty and the file
                // exists.
                if (items != null && items.size() > 0 && items.get(0) != null
                        && !TextUtils.isEmpty(items.get(0).path) && new File(items.get(0).path).exists()) {
                    path = items.get(0).path;
                }
            } else if (requestCode == REQUEST_CAMERA) {
                if (CameraResultCache.paths != null && !CameraResultCache.paths.isEmpty()) {
                    // Takes the first path the set yields and ignores any others.
                    path = CameraResultCache.paths.iterator().next();
                }
            }
        }
        // The caches are emptied after being read, whatever the result, so the next request starts
        // clean.
        SelectedImageCache.images.clear();
        ImageSelectorManager.selectedItems.clear();
        CameraResultCache.paths = null;
        // An empty path still goes through the task, so the reply and finish happen in one place.
        new SaveTask().execute(path);
    }

    private class SaveTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            showProgressDialog(R.string.wait, true);
        }

        @Override
        protected String doInBackground(String... params) {
            if (TextUtils.isEmpty(params[0])) {
                return "";
            }
            Bitmap bitmap = null;
            try {
                // Loaded with its rotation applied. The flag is true only when the extra "rate"
                // equals "0".
                bitmap = BitmapUtils.loadBitmapRotated(params[0], "0".equals(getIntent().getStringExtra("rate")));
                // Named by the current time in milliseconds, so successive saves get distinct
                // files.
                String file = PathUtils.getTempDir() + "img_" + System.currentTimeMillis() + ".png";
                return BitmapUtils.saveBitmapToFile(file, bitmap) ? file : "";
            } catch (Throwable e) {
                Log.error(e);
                return "";
            } finally {
                // Recycled in every case once saving is done, which frees the pixel memory.
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }

        @Override
        protected void onPostExecute(String path) {
            hideProgressDialog();
            GetPhotoFile.getInstance(GetPhotoFileActivity.this, null).returnPhoto(path);
            finish();
        }
    }
}
