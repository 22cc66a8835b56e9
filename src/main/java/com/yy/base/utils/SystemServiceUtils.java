/*
 * Looks up the activity and notification system services through the given context and casts them
 * to their types; a null context throws NullPointerException.
 */
package com.yy.base.utils;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Typed access to system services.
 */
public final class SystemServiceUtils {

    private SystemServiceUtils() {
    }

    public static ActivityManager getActivityManager(Context context) {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
