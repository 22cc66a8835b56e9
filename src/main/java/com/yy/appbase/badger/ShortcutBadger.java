package com.yy.appbase.badger;

import android.app.Notification;

/**
 * Desktop badge support. Some launchers take the badge count from a posted notification, so the
 * last notification posted is kept for the next badge refresh.
 */
public class ShortcutBadger {

    /**
     * Volatile, so a read on any thread sees the latest notification set.
     */
    private static volatile Notification sCurrentNotification;

    public static void setCurrentNotification(Notification notification) {
        sCurrentNotification = notification;
    }
}
