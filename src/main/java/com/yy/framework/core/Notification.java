package com.yy.framework.core;

/**
 * An app-wide event: its id (see {@link NotificationDef}) and an optional object it carries.
 */
public class Notification {
    public int id;
    public Object extObj;

    /**
     * obtain makes a new object each time with nothing pooled, so a listener may keep it.
     */
    private Notification(int id, Object extObj) {
        this.id = id;
        this.extObj = extObj;
    }

    public static Notification obtain(int id) {
        return new Notification(id, null);
    }

    public static Notification obtain(int id, Object obj) {
        return new Notification(id, obj);
    }
}
