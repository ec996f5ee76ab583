/*
 * Picks one video source from the launching intent's extras, fills the screen with a VideoView
 * carrying playback controls, and starts playback. It closes itself when playback ends, or at once
 * when no source is usable.
 */
package com.ralreno.oncon.app.playvideo;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ralreno.oncon.activity.BaseActivity;

import java.io.File;

/**
 * 视频播放：优先播放本地文件 "local_path"，没有时在线播放 "remote_url"（其次 "download_url"）
 */
public class VideoPlayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String localPath = getIntent().getStringExtra("local_path");
        String remoteUrl = getIntent().getStringExtra("remote_url");
        if (TextUtils.isEmpty(remoteUrl)) {
            remoteUrl = getIntent().getStringExtra("download_url");
        }
        Uri uri;
        // A local path counts only while its file exists, so a deleted local copy falls back to
        // the remote address when one was given.
        if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
            uri = Uri.fromFile(new File(localPath));
        } else if (!TextUtils.isEmpty(remoteUrl)) {
            uri = Uri.parse(remoteUrl);
        } else {
            finish();
            return;
        }
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(uri);
        videoView.setOnCompletionListener(mp -> finish());
        videoView.start();
    }
}
