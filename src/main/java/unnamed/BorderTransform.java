/*
 * A Glide transformation that center-crops to a square whose side is the smaller requested
 * dimension, then strokes a white circle one dp wide inside its edge. equals, hashCode and the
 * disk cache key are fixed, so Glide treats every instance as the same transformation.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * 把图片裁成居中的正方形并画上白色细边, 用于圆形头像(之后再圆角).
 */
public class BorderTransform extends BitmapTransformation {

    private static final String ID = "unnamed.BorderTransform";
    private final float borderWidth = Resources.getSystem().getDisplayMetrics().density;

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int size = Math.min(outWidth, outHeight);
        Bitmap square = TransformationUtils.centerCrop(pool, toTransform, size, size);
        // Drawing needs a mutable bitmap, so an immutable crop is copied.
        Bitmap result = square.isMutable() ? square : square.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(borderWidth);
        float half = borderWidth / 2;
        // The radius is reduced by half the stroke so the stroke stays inside the square; size 120
        // at density 3 gives a radius of 60 - 1.5 = 58.5.
        new Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f - half, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BorderTransform;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(Charset.forName("UTF-8")));
    }
}
