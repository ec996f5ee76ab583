/*
 * Rounds the corners of a bitmap for Glide, on all four corners or only on the two corners of one
 * side. The radius is converted from dp to pixels once in the constructor, and the margin is
 * subtracted from it when transforming. A single id string built from radius, margin and side
 * drives equals, hashCode and the disk cache key, so transforms with the same settings share
 * cached results and different settings never do.
 */
package com.ralreno.oncon.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Rounds the corners of an image: all four, or only those of one side. The radius is in dp;
 * the default suits head images.
 */
public class CornerTransform extends BitmapTransformation {

    public enum ImagePosition { ALL, TOP, BOTTOM, LEFT, RIGHT }

    private static final int DEFAULT_RADIUS_DP = 4;

    private final int radius;
    private final int margin;
    private final ImagePosition position;

    public CornerTransform() {
        this(DEFAULT_RADIUS_DP);
    }

    public CornerTransform(int radiusDp) {
        this(radiusDp, 0, ImagePosition.ALL);
    }

    public CornerTransform(int radiusDp, int margin, ImagePosition position) {
        // Uses the system display density, so 4 dp at density 3.0 becomes Math.round(12.0) = 12
        // px; the margin is kept as given, in pixels.
        this.radius = Math.round(radiusDp * Resources.getSystem().getDisplayMetrics().density);
        this.margin = margin;
        this.position = position;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The margin shrinks the radius and the result is clamped at zero: radius 12 with margin 4
        // gives 8, while margin 20 gives 0, which means square corners.
        int r = Math.max(0, radius - margin);
        // A corner gets the radius when position is ALL or one of the two sides it touches, so TOP
        // rounds top-left and top-right, and LEFT rounds top-left and bottom-left.
        float tl = position == ImagePosition.ALL || position == ImagePosition.TOP || position == ImagePosition.LEFT ? r : 0;
        float tr = position == ImagePosition.ALL || position == ImagePosition.TOP || position == ImagePosition.RIGHT ? r : 0;
        float br = position == ImagePosition.ALL || position == ImagePosition.BOTTOM || position == ImagePosition.RIGHT ? r : 0;
        float bl = position == ImagePosition.ALL || position == ImagePosition.BOTTOM || position == ImagePosition.LEFT ? r : 0;
        return TransformationUtils.roundedCorners(pool, toTransform, tl, tr, br, bl);
    }

    /**
     * All three settings go into the id because Glide matches memory-cache entries through equals
     * and hashCode and disk entries through updateDiskCacheKey; leaving one out would let
     * differently shaped images share a cached bitmap.
     */
    private String id() {
        return "com.ralreno.oncon.glide.CornerTransform." + radius + "." + margin + "." + position;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CornerTransform && id().equals(((CornerTransform) o).id());
    }

    @Override
    public int hashCode() {
        return id().hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The charset is named so the bytes of the key do not depend on the device's default
        // charset.
        messageDigest.update(id().getBytes(Charset.forName("UTF-8")));
    }
}
