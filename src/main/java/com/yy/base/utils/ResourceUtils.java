/*
 * Looks up strings and colors by resource id through the application context held in
 * RuntimeContext. That context must be set before any call, or a NullPointerException follows.
 */
package com.yy.base.utils;

import androidx.core.content.ContextCompat;

import com.yy.base.env.RuntimeContext;

/**
 * Resources of the app's context.
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    public static String getString(int id) {
        return RuntimeContext.sApplicationContext.getString(id);
    }

    public static int getColor(int id) {
        return ContextCompat.getColor(RuntimeContext.sApplicationContext, id);
    }
}
