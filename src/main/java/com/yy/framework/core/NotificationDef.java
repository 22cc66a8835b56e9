package com.yy.framework.core;

/**
 * Ids of the app-wide notifications sent through {@link NotificationCenter}.
 */
public class NotificationDef {
    /** The app went to the foreground or the background; extObj is the new state (Boolean). */
    public static final int N_FOREGROUND_CHANGE = 1001;
    /** The desktop badge count should be refreshed. */
    public static final int N_DESKTOP_BADGE_REFRESH = 1002;
    /** Three seconds have passed since start-up finished. */
    public static final int N_STARTUP_FINISHED_AFTER_3_SECONDS = 1003;
}
