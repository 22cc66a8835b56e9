package com.yy.appbase.push;

/**
 * How urgently a push is shown: the channel importance (Android O and later) and the notification
 * priority (earlier versions).
 */
public class PushPriority {
    /**
     * A NotificationManager importance, used for the channel.
     */
    private final int importance;
    /**
     * A NotificationCompat priority, used before Android O.
     */
    private final int priority;

    public PushPriority(int importance, int priority) {
        this.importance = importance;
        this.priority = priority;
    }

    public int getImportance() {
        return importance;
    }

    public int getPriority() {
        return priority;
    }
}
