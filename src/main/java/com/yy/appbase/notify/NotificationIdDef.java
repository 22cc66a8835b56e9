package com.yy.appbase.notify;

/**
 * Ids of this module's notifications sent through NotificationCenter. They share one id space
 * with NotificationDef, so they keep clear of its values.
 */
public class NotificationIdDef {
    /** A push arrived and the desktop badge should follow it; extObj is the push payload (JSONObject). */
    public static final int BADGER_NOTIFY = 3001;
}
