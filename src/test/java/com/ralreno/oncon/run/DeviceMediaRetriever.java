/*
 * Each setDataSource parses the file with DeviceMedia.video and keeps the result in video. Every
 * metadata and frame call then answers from that result when it is set, and from Robolectric's
 * shadow when it is null. A later setDataSource replaces the stored result, so answers follow the
 * last source set.
 */
package com.ralreno.oncon.run;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * The device's media retriever for a video file (MP4): its duration and size from the file's header, and a frame of
 * that size (plain grey: no video is decoded here) at any time asked. Robolectric's gives nothing unless told. Other
 * files are Robolectric's. Registered in robolectric.properties.
 */
@Implements(MediaMetadataRetriever.class)
public class DeviceMediaRetriever extends ShadowMediaMetadataRetriever {
    /** Duration (ms), width and height of the video set as the source, or null. */
    private long[] video;

    @Implementation
    @Override
    protected void setDataSource(String path) {
        super.setDataSource(path);
        // Robolectric's own bookkeeping runs first; a file that is not an MP4 leaves video null,
        // so its answers stay Robolectric's.
        video = DeviceMedia.video(new File(path));
    }

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri) {
        super.setDataSource(context, uri);
        // Only file: or scheme-less URIs are read from disk; content: and other schemes get null
        // and are left to Robolectric.
        video = "file".equals(uri.getScheme()) || uri.getScheme() == null ? DeviceMedia.video(new File(uri.getPath())) : null;
    }

    @Implementation
    @Override
    protected String extractMetadata(int key) {
        if (video == null) {
            return super.extractMetadata(key);
        }
        // Answers are strings, as the platform's retriever gives them; any key not listed falls
        // back to Robolectric.
        switch (key) {
            case MediaMetadataRetriever.METADATA_KEY_DURATION:
                return String.valueOf(video[0]);
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                return String.valueOf(video[1]);
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                return String.valueOf(video[2]);
            case MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO:
                return "yes";
            case MediaMetadataRetriever.METADATA_KEY_MIMETYPE:
                return "video/mp4";
            default:
                return super.extractMetadata(key);
        }
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime() {
        return video == null ? super.getFrameAtTime() : frame(video[1], video[2]);
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        return video == null ? super.getFrameAtTime(timeUs, option) : frame(video[1], video[2]);
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option, MediaMetadataRetriever.BitmapParams params) {
        return video == null ? super.getFrameAtTime(timeUs, option, params) : frame(video[1], video[2]);
    }

    @Implementation
    @Override
    protected Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height) {
        if (video == null) {
            return super.getScaledFrameAtTime(timeUs, option, width, height);
        }
        // The frame fits inside the asked box without upscaling: for 1920×1080 asked at 480×480,
        // scale is min(1, 0.25, 0.444) = 0.25, giving 480×270.
        float scale = Math.min(1f, Math.min(width / (float) video[1], height / (float) video[2]));
        return frame(Math.round(video[1] * scale), Math.round(video[2] * scale));
    }

    private static Bitmap frame(long width, long height) {
        // A size of 0, such as when no tkhd box was found, is raised to 1, since createBitmap
        // refuses zero sizes.
        Bitmap frame = Bitmap.createBitmap((int) Math.max(1, width), (int) Math.max(1, height), Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        return frame;
    }
}
