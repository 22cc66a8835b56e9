/*
 * Gives one shared instance whose methods pass through to ResolutionUtils; the screen height is
 * read through the application context from RuntimeContext.
 */
package com.yy.base.utils;

import com.yy.base.env.RuntimeContext;

/**
 * The screen of the app's context.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * The holder class is loaded on the first getInstance call, so the instance is created lazily,
     * and only once, under the class loader's locking.
     */
    private static final class Holder {
        private static final ScreenUtils INSTANCE = new ScreenUtils();
    }

    public static ScreenUtils getInstance() {
        return Holder.INSTANCE;
    }

    public int getHeightPixels() {
        return ResolutionUtils.getScreenHeight(RuntimeContext.sApplicationContext);
    }

    public int dip2px(float dp) {
        return ResolutionUtils.dip2Px(dp);
    }
}
