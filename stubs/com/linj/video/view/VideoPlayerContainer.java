// Stand-in for the video player container: Android's VideoView with a control bar (play/pause) below it.
package com.linj.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.VideoView;

public class VideoPlayerContainer extends FrameLayout {
    public interface CompletionListener {
        void onCompletion();
    }

    public final VideoView videoView;
    public final LinearLayout controlBar;
    private final ImageButton playButton;

    public VideoPlayerContainer(Context context) { this(context, null); }

    public VideoPlayerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        controlBar = new LinearLayout(context);
        controlBar.setGravity(Gravity.CENTER);
        playButton = new ImageButton(context);
        playButton.setBackgroundColor(0);
        playButton.setOnClickListener(v -> {
            if (videoView.isPlaying()) videoView.pause(); else videoView.start();
            showState();
        });
        controlBar.addView(playButton);
        addView(controlBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private void showState() {
        playButton.setImageResource(videoView.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    public void play(String path, final CompletionListener listener) {
        videoView.setOnCompletionListener(mp -> {
            showState();
            if (listener != null) listener.onCompletion();
        });
        videoView.setVideoPath(path);
        videoView.start();
        showState();
    }

    public boolean isPlaying() { return videoView.isPlaying(); }

    public void stop() {
        videoView.stopPlayback();
        showState();
    }
}
