/*
 * Rounds a Glide bitmap's corners by painting it through a shader onto a pooled bitmap of the same
 * size, clipped to a rounded rectangle inset by the margin. equals, hashCode and
 * updateDiskCacheKey are all built from the same three fields. That is what lets Glide reuse
 * memory and disk cache entries for transformations with equal settings.
 */
package com.project.aimotech.basiclib.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide transformation that rounds the corners of the image (radius in pixels) inside a margin.
 */
public class RoundedCornersTransformation extends BitmapTransformation {
    /**
     * ID is prefixed to the hash and the disk cache key, so these keys differ from those of other
     * transformations with similar field values.
     */
    private static final String ID = "com.project.aimotech.basiclib.transform.RoundedCornersTransformation";

    public enum CornerType {
        ALL
    }

    private final int mRadius;
    private final int mMargin;
    private final CornerType mCornerType;

    public RoundedCornersTransformation(int radius, int margin, CornerType cornerType) {
        mRadius = radius;
        mMargin = margin;
        mCornerType = cornerType;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // The result keeps the source's size rather than outWidth x outHeight. Pixels outside the
        // rounded rectangle are never painted, and setHasAlpha lets them show as transparent.
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setHasAlpha(true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // With CLAMP and no shader matrix, source pixels map one to one, so the image is not
        // scaled and the margin only trims its edges: on a 100x100 source with margin 4, pixels 4
        // to 96 appear.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(mMargin, mMargin, width - mMargin, height - mMargin), mRadius, mRadius, paint);
        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornersTransformation
                && ((RoundedCornersTransformation) o).mRadius == mRadius
                && ((RoundedCornersTransformation) o).mMargin == mMargin
                && ((RoundedCornersTransformation) o).mCornerType == mCornerType;
    }

    @Override
    public int hashCode() {
        // Example: radius 8, margin 2 and ALL give ID.hashCode() + 80000 + 200 + 0.
        return ID.hashCode() + mRadius * 10000 + mMargin * 100 + mCornerType.ordinal();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The key text ends like "radius=8,margin=2,cornerType=ALL", so each distinct setting gets
        // its own disk cache entry.
        messageDigest.update((ID + "radius=" + mRadius + ",margin=" + mMargin + ",cornerType=" + mCornerType).getBytes(StandardCharsets.UTF_8));
    }
}
