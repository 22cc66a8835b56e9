/*
 * Converts dp to pixels and reads the screen size in pixels.
 */
package com.yy.base.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Screen sizes and dp to px conversion.
 */
public final class ResolutionUtils {

    private ResolutionUtils() {
    }

    public static int dip2Px(float dp) {
        // Uses the system display density, not a context's. Adding 0.5 before the cast rounds to
        // the nearest pixel: 10 dp at density 2.625 gives 26.25 + 0.5 = 26.75, then 26.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
