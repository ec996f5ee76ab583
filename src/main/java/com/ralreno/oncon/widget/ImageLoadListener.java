/*
 * Glide listener for a remote image in MsgImageView. When the drawable arrives, it writes the
 * drawable to the owner's local path and posts a SizeRefreshTask on the owner's handler, so the
 * bubble is resized from the saved file. Load failures get no handling of their own.
 */
package com.ralreno.oncon.widget;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ralreno.core.util.ImageMediaUtils;

class ImageLoadListener implements RequestListener<Drawable>{

    final String localPath;
    final MsgImageView owner;

    ImageLoadListener(MsgImageView owner, String localPath) {
        this.owner = owner;
        this.localPath = localPath;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // With no local path there is nowhere to save the image, so no file is written and no
        // resize is queued.
        if(TextUtils.isEmpty(localPath))return false;

        ImageMediaUtils.saveDrawableToFile(localPath, resource);
        owner.handler.post(new SizeRefreshTask(this));
        // Returning false lets Glide still set the drawable on the target itself.
        return false;
    }
}
