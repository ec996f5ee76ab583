/*
 * onCreate names a photo file and a video file that share one time stamp, builds a capture intent
 * for each and starts one of them or a chooser. onActivityResult keeps whichever file the camera
 * app filled, checking the video first. The path reaches callers through CameraResultCache and,
 * for web pages, GetVideo; then the activity closes.
 */
package com.ralreno.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.PathUtils;
import com.ralreno.core.util.js.GetVideo;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Takes a photo or records a video with the camera app. Extra "type": 0x101 photo only, 0x102
 * video only, otherwise the user picks. The file goes to CameraResultCache (RESULT_OK); started
 * from a web page ("isJs"), a video goes to the page through GetVideo.
 */
public class CameraIMActivity extends Activity {
    public static final int TYPE_CAPTURE = 0x101;
    public static final int TYPE_RECORD = 0x102;
    private static final int REQUEST_CAMERA = 1;

    private File photo;
    private File video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a re-creation the capture is already running, so it is not started twice.
        if (savedInstanceState != null) {
            return;
        }
        long now = System.currentTimeMillis();
        // The directory text is joined directly to the name, so the file lands inside the
        // directory only if that text ends with a separator.
        photo = new File(PathUtils.getImageDir() + "IMG_" + now + ".jpg");
        video = new File(PathUtils.getVideoDir() + "VID_" + now + ".mp4");
        // For example, 0x101 (257) selects photoIntent.
        int type = getIntent().getIntExtra("type", 0);
        Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, DeviceUtils.getFileUri(this, photo))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, DeviceUtils.getFileUri(this, video))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Intent intent;
        if (type == TYPE_CAPTURE) {
            intent = photoIntent;
        } else if (type == TYPE_RECORD || getIntent().getBooleanExtra("isJs", false)) {
            intent = videoIntent;
        } else {
            // The chooser lists the photo apps and adds the video intent as an extra choice.
            intent = Intent.createChooser(photoIntent, null).putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{videoIntent});
        }
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            Log.error(e);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = null;
        if (resultCode == RESULT_OK) {
            // The video is checked first, so a non-empty video wins over a photo. A missing or
            // empty file (length 0) counts as none.
            path = video != null && video.length() > 0 ? video.getAbsolutePath()
                    : photo != null && photo.length() > 0 ? photo.getAbsolutePath() : null;
        }
        if (getIntent().getBooleanExtra("isJs", false)) {
            // The page is told even on cancel, with a null path.
            GetVideo.getInstance(this, null).returnVideo(path);
        }
        if (path != null) {
            Set<String> files = new LinkedHashSet<>();
            files.add(path);
            // Both cache names point at one new set holding the single path.
            CameraResultCache.capturedPaths = CameraResultCache.paths = files;
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
