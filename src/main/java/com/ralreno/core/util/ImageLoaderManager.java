package com.ralreno.core.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;

/**
 * Shows images that are kept as local files (the face images): from the file when present,
 * else from the URL, while the file is downloaded for the next time.
 */
public class ImageLoaderManager {
    private static final ImageLoaderManager INSTANCE = new ImageLoaderManager();

    public static ImageLoaderManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param refresh download the file again even when it is present
     * @param name    the image's file name, which keys Glide's cache
     */
    public void loadImage(final String url, final String localPath, ImageView view, boolean refresh, String name) {
        File file = new File(localPath);
        if (file.exists() && !refresh) {
            Glide.with(view.getContext()).load(file).signature(new ObjectKey(name + file.lastModified())).into(view);
            return;
        }
        Glide.with(view.getContext()).load(url).into(view);
        new Thread() {
            @Override
            public void run() {
                try {
                    FileUtils.downloadFile(localPath, url);
                } catch (Exception e) {
                    new File(localPath).delete();
                    Log.error(e);
                }
            }
        }.start();
    }
}
