package com.yy.base.utils;

import android.content.Context;

import com.yy.base.env.RuntimeContext;

import java.util.Locale;

/**
 * Facts about the system and the build.
 */
public final class SystemUtils {

    private SystemUtils() {
    }

    /**
     * Whether the environment settings (test servers, strict config checks) are shown: in
     * debuggable builds.
     */
    public static boolean isShowEnvSetting() {
        return RuntimeContext.sIsDebuggable;
    }

    /**
     * The language code of the current locale, e.g. "en".
     */
    public static String getLang() {
        // Language only, without the region: "en" for both en-US and en-GB.
        return Locale.getDefault().getLanguage();
    }

    public static int getStatusBarHeight(Context context) {
        // Reads the framework's own dimen by name. It is 0 when the platform has none, and it is
        // not the window's current inset.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
