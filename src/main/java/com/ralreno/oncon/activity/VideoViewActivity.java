/*
 * Plays one local video in a loop on a portrait, title-less screen, and a tap shows the title bar
 * and playback controls for a short time. The path comes from the launching intent. Playback
 * restarts itself from the completion callback, and a Handler holds the pending task that hides
 * the controls again.
 */
package com.ralreno.oncon.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import com.linj.video.view.VideoPlayerContainer;
import com.ralreno.core.util.ImageMediaUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.TitleView;

public class VideoViewActivity extends BaseActivity {

    private VideoPlayerContainer playerContainer;
    private TitleView titleView;
    private String localPath;
    private Runnable hideControlsTask;
    private Handler handler;

    /**
     * Starts playback of the given file. When it finishes, the completion callback calls this
     * method again with localPath, so the video repeats until the screen stops it. An exception
     * thrown while starting is printed and otherwise ignored, which leaves the screen without
     * playback.
     */
    public void playVideo(final String filePath) {
        try {
            playerContainer.play(filePath, new VideoPlayerContainer.CompletionListener() {

                @Override
                public void onCompletion() {
                    // loop the video
                    playVideo(localPath);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Playback is stopped only when the container exists and is playing, and this happens
        // before the default back handling closes the screen.
        if (playerContainer != null) {
            if (playerContainer.isPlaying()) {
                playerContainer.stop();
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The left title button acts like back, and the right one saves the file at localPath to
        // the gallery.
        if (view.getId() == R.id.common_title_TV_left) {
            onBackPressed();
        } else if (view.getId() == R.id.common_title_TV_right) {
            ImageMediaUtils.saveVideoToGallery(VideoViewActivity.this, localPath);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_videoview);
        localPath = getIntent().getStringExtra("local_path");
        playerContainer = (VideoPlayerContainer) findViewById(R.id.videoview);
        // The control bar and the title both start hidden, so the video fills the screen until the
        // first tap.
        playerContainer.controlBar.setVisibility(View.GONE);
        titleView = (TitleView) findViewById(R.id.title);
        titleView.setVisibility(View.GONE);
        titleView.setBG(R.color.transparent);
        handler = new Handler();
        // tapping the video toggles the title and controls, which hide again after a delay
        playerContainer.videoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (titleView.getVisibility() == View.GONE) {
                    titleView.setVisibility(View.VISIBLE);
                    playerContainer.controlBar.setVisibility(View.VISIBLE);
                    hideControlsTask = new Runnable() {
                        @Override
                        public void run() {
                            titleView.setVisibility(View.GONE);
                            playerContainer.controlBar.setVisibility(View.GONE);
                            hideControlsTask = null;
                        }
                    };
                    // Example: a tap at time t shows both bars, and they hide at t + 3000 ms
                    // unless another tap comes first.
                    handler.postDelayed(hideControlsTask, 3000L);
                } else {
                    // A tap while the bars are visible cancels the pending hide so it cannot fire
                    // later, then hides both bars at once.
                    if (hideControlsTask != null) {
                        handler.removeCallbacks(hideControlsTask);
                    }
                    titleView.setVisibility(View.GONE);
                    playerContainer.controlBar.setVisibility(View.GONE);
                }
            }
        });
        playVideo(localPath);
    }
}
