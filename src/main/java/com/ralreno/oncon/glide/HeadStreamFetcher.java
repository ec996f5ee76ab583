/*
 * Glide data fetcher that turns a HeadCacheKey into an avatar InputStream. It tries in order:
 * bundled images for fixed ids, an organization icon for ids in the contact controller's org map,
 * the cached file on disk, and last the key's placeholder resource. Whatever stream it opens is
 * kept in a field so cleanup can close it after Glide has read it.
 */
package com.ralreno.oncon.glide;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.ContactController;
import com.ralreno.oncon.data.HeadBitmapData;
import com.ralreno.oncon.data.Orgnization;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

public class HeadStreamFetcher implements DataFetcher<InputStream> {

    private final HeadCacheKey key;

    /**
     * The last stream handed to the callback; this fetcher owns it until cleanup.
     */
    private InputStream stream;
    public HeadStreamFetcher(HeadCacheKey key) {
        this.key = key;
    }

    @Override
    public void cleanup() { // 回收图片使用数据
        // Close errors are swallowed and the field is cleared in finally, so a repeated cleanup
        // does nothing.
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {
            // no-op
        } finally {
            stream = null;
        }
    }

    @Override
    public void cancel() {
    }

    @Override
    @NonNull
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    @NonNull
    public DataSource getDataSource() {
        // Reported as LOCAL because every branch reads app resources or local files.
        return DataSource.LOCAL;
    }

    @Override
    @SuppressLint("ResourceType")
    public void loadData(@NonNull Priority priority,
                         @NonNull DataCallback<? super InputStream> callback) {
        // Id "800" and the configured team account both get the bundled team image, before any
        // lookup.
        if(key.userId.equals("800") || key.userId.equals(AppSettings.teamAccountId)) {
            stream = MyApplication.getInstance().getResources().openRawResource(R.drawable.oncon_team);
            callback.onDataReady(stream);
            return;
        }
        if (key.userId.equals("901")) {
            stream = MyApplication.getInstance().getResources().openRawResource(R.drawable.head_901);
            callback.onDataReady(stream);
            return;
        }
        ContactController contactController = ImData.getInstance().getImController();
        // An id in the org map whose first entry is non-null is treated as an organization and
        // gets a fixed icon instead of a personal avatar. An empty or null list falls through to
        // the file lookup.
        if (contactController != null && contactController.getOrgMap() != null && contactController.getOrgMap().containsKey(key.userId)) {
            ArrayList<Orgnization> orgs = contactController.getOrgMap().get(key.userId);
            if (orgs != null && orgs.size() > 0) {
                Orgnization org = orgs.get(0);
                if (org != null) {
                    stream = MyApplication.getInstance().getResources().openRawResource(R.drawable.enter_noti);
                    callback.onDataReady(stream);
                    return;
                }
            }
        }
        String localPath = "";
        // bigBitmap decides which on-disk path is checked, matching the equality rule in
        // HeadCacheKey.
        if (key.bigBitmap) {
            localPath = HeadBitmapData.getBigBitmapLocalPath(key.userId);
        } else {
            localPath = HeadBitmapData.getInstance().getBitmapLocalPath(key.userId, false);
        }
        File file = new File(localPath);
        if (file.exists()) {
            try {
                stream = new FileInputStream(file);
                callback.onDataReady(stream);
                return;
            } catch (FileNotFoundException e) {
                // A file that disappears between exists() and opening reports failure instead of
                // falling back to the placeholder.
                callback.onLoadFailed(e);
                return;
            }
        } else {
            // With no local file, HeadBitmapData is asked to load this user's head bitmap, and
            // this load still finishes with the placeholder below.
            HeadBitmapData.getInstance().loadHeadBitmap(key.userId, true, null);
        }
        stream = MyApplication.getInstance().getResources().openRawResource(key.placeholderResId);
        callback.onDataReady(stream);
    }
}
