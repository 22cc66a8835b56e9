/*
 * Rounds a bitmap's corners through Glide's TransformationUtils with the radius fixed at
 * construction; the requested output size is ignored. For caching, its identity is the class ID
 * plus the radius. updateDiskCacheKey, equals and hashCode depend only on these, so two objects
 * with the same radius share cached results.
 */
package com.yy.base.imageloader.transform;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Rounds the bitmap's corners with the given radius in pixels.
 */
public class GlideRoundTransform extends YYBitmapTransformation {

    private static final String ID = "com.yy.base.imageloader.transform.GlideRoundTransform";

    private final int mRadius;

    public GlideRoundTransform(int radius) {
        mRadius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.roundedCorners(pool, toTransform, mRadius);
    }

    // Glide's cache keys: equal radii give equal keys.
    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(StandardCharsets.UTF_8));
        // The radius is added as its 4 big-endian bytes, so radius 8 adds 00 00 00 08 after the
        // ID, and a different radius gives a different disk key.
        messageDigest.update(ByteBuffer.allocate(4).putInt(mRadius).array());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).mRadius == mRadius;
    }

    @Override
    public int hashCode() {
        // Matches equals: equal radii give equal hashes. For example, radius 8 gives ID.hashCode()
        // * 31 + 8.
        return ID.hashCode() * 31 + mRadius;
    }
}
