package com.yy.base.utils;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public final class NotificationsUtils {

    private NotificationsUtils() {
    }

    /**
     * Whether the user lets this app show notifications.
     */
    public static boolean isNotificationEnabled(Context context) {
        // Checks the app-wide switch only; per-channel settings are not checked.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
