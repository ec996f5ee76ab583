package com.ralreno.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralreno.core.util.FileUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.PathUtils;
import com.ralreno.core.util.js.GetVideo;

/**
 * Picks a video from the album; it is copied into the video folder. Started from a web page
 * ("isJs"), the path goes to the page through GetVideo (no choice gives status "0").
 */
public class AlbumAty extends Activity {
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("video/*").addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(intent, REQUEST_PICK);
        } catch (Exception e) {
            Log.error(e);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = null;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            path = FileUtils.copyToDir(this, data.getData(), PathUtils.getVideoDir(), null);
        }
        if (getIntent().getBooleanExtra("isJs", false)) {
            GetVideo.getInstance(this, null).returnVideo(path);
        }
        setResult(path != null ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra("path", path));
        finish();
    }
}
