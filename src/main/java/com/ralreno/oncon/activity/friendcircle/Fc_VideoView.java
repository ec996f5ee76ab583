package com.ralreno.oncon.activity.friendcircle;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * The video of a video post; the feed plays it while it is fully on screen and stops it otherwise.
 */
public class Fc_VideoView extends FrameLayout {
    private final VideoView videoView;
    private String videoUrl;

    public Fc_VideoView(Context context) {
        this(context, null);
    }

    public Fc_VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The post's video is its first picture entry. */
    public void setData(CircleBlog item) {
        String url = item.pictures == null || item.pictures.isEmpty() ? null : item.pictures.get(0).srcUrl;
        if (url == null ? videoUrl != null : !url.equals(videoUrl)) {
            videoView.stopPlayback();
            videoUrl = url;
            if (url != null) {
                videoView.setVideoURI(Uri.parse(url));
            }
        }
    }

    public void play() {
        if (videoUrl != null && !videoView.isPlaying()) {
            videoView.start();
        }
    }

    public void stop() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }
}
