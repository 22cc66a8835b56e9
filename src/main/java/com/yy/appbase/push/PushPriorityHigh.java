package com.yy.appbase.push;

import androidx.core.app.NotificationCompat;

/**
 * The priority of a push that asks to be shown as a heads-up notification.
 */
public class PushPriorityHigh extends PushPriority {

    public PushPriorityHigh() {
        // High importance and high priority give a heads-up on both old and new Android versions.
        super(android.app.NotificationManager.IMPORTANCE_HIGH, NotificationCompat.PRIORITY_HIGH);
    }
}
