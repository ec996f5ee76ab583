/*
 * Shows one picture and plays its attached voice clip with an IlbcPlayer. The image path is
 * "filepath", or the image directory plus "fileid" when filepath is empty. Playback starts on
 * creation and again whenever the NetImageView reports a visibility change, and the player is
 * stopped on destroy.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.googlecode.androidilbc.IlbcPlayer;
import com.ralreno.core.util.FileUtils;
import com.ralreno.core.util.PathUtils;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.widget.NetImageView;
import com.ralreno.oncon.widget.TitleView;

/**
 * 说说图片浏览: the picture of a talk-picture message ("filepath", else "fileid") with its voice
 * ("audioid", the local voice file), played on opening and again on a tap on the picture.
 */
public class TalkPicImageShowActivity extends BaseActivity {

    private final IlbcPlayer player = new IlbcPlayer();
    private String audioPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_im_talk_pic_show);
        Intent intent = getIntent();
        String filePath = intent.getStringExtra("filepath");
        String fileId = intent.getStringExtra("fileid");
        // "audioid" holds a local file path, and playAudio does nothing unless that file exists.
        audioPath = intent.getStringExtra("audioid");

        ((TitleView) findViewById(R.id.title)).setTitle(getString(R.string.talk_pic));
        NetImageView imageView = new NetImageView(this);
        // For example, an empty filepath with fileid x loads PathUtils.getImagePath() + x. fileid
        // is also passed as the image's second argument.
        imageView.setImage(0, StringUtils.isEmpty(filePath) ? PathUtils.getImagePath() + fileId : filePath, fileId);
        imageView.visibilityListener = new NetImageView.VisibilityListener() {
            @Override
            public void onVisibilityChanged(int position, int visibility) {
                playAudio();
            }
        };
        ((FrameLayout) findViewById(R.id.talk_pic_content)).addView(imageView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        imageView.loadImage();
        playAudio();
    }

    private void playAudio() {
        if (FileUtils.fileExists(audioPath)) {
            player.play(audioPath, null);
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping here ends playback when the screen closes, so the clip does not keep playing
        // after the screen is gone.
        player.stop();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Either the back text or its surrounding layout in the title bar closes the screen.
        if (v.getId() == R.id.common_title_TV_left || v.getId() == R.id.common_title_TV_left_ll) {
            finish();
        }
    }
}
