package com.yy.base.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.yy.base.imageloader.transform.YYBitmapTransformation;
import com.yy.base.logger.MLog;

/**
 * Image loading on Glide.
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";

    public interface BitmapLoadListener {
        void onResourceReady(Bitmap bitmap);

        void onLoadFailed(Exception e);
    }

    /**
     * Loads url as a bitmap of at most width x height, decoded in format and passed through the
     * transformations, and answers through listener on the thread the load finishes on (one of
     * Glide's, or the calling thread on a memory-cache hit). The load is tied to the application,
     * not to an activity, so it is not paused while the app is in the background.
     *
     * @param skipMemoryCache true to neither read nor fill Glide's memory cache for this load
     */
    public static void loadBitmap(Context context, String url, BitmapLoadListener listener, int width, int height,
                                  boolean skipMemoryCache, DecodeFormat format, YYBitmapTransformation[] transformations) {
        RequestBuilder<Bitmap> builder = Glide.with(context.getApplicationContext())
                .asBitmap()
                .load(url)
                .format(format)
                .skipMemoryCache(skipMemoryCache);
        if (transformations != null && transformations.length > 0) {
            builder = builder.transform(transformations);
        }
        // The FutureTarget that submit returns is not kept, so this load cannot be cancelled from
        // here.
        builder.listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                // Glide may pass a null e, and it then reaches listener.onLoadFailed as null.
                MLog.error(TAG, "loadBitmap url: %s failed: %s", url, e);
                listener.onLoadFailed(e);
                // True tells Glide the failure is handled, so the target's own onLoadFailed is not
                // called.
                return true;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                listener.onResourceReady(resource);
                // True keeps Glide from also delivering the bitmap to the target; the listener is
                // its only receiver.
                return true;
            }
        }).submit(width, height);
    }

    /**
     * Shows url in imageView, decoded at most width x height; placeholder (a drawable id, 0 for
     * none) shows until it arrives.
     */
    public static void loadBitmap(ImageView imageView, String url, int placeholder, int width, int height) {
        // Tied to the view's activity or fragment, so the load is stopped when that is destroyed.
        Glide.with(imageView)
                .load(url)
                .placeholder(placeholder)
                .override(width, height)
                .into(imageView);
    }
}
