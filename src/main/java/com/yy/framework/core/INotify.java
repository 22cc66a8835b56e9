package com.yy.framework.core;

/**
 * Receives the notifications it registered for with {@link NotificationCenter}.
 */
public interface INotify {
    /**
     * Runs on the notifying thread. An exception thrown here stops delivery to the listeners after
     * this one.
     */
    void notify(Notification notification);
}
