package com.yy.framework.core;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App-wide notifications: a notification goes, on the calling thread, to every {@link INotify}
 * registered for its id. A listener registered twice for one id is kept once.
 */
public class NotificationCenter {

    private static final NotificationCenter sGlobalInstance = new NotificationCenter();

    private final Map<Integer, CopyOnWriteArrayList<INotify>> mListeners = new ConcurrentHashMap<>();

    public static NotificationCenter getGlobalInstance() {
        return sGlobalInstance;
    }

    public void register(int id, INotify notify) {
        // addIfAbsent compares with equals, so a repeated registration is ignored.
        mListeners.computeIfAbsent(id, key -> new CopyOnWriteArrayList<>()).addIfAbsent(notify);
    }

    public void unregister(int id, INotify notify) {
        List<INotify> listeners = mListeners.get(id);
        if (listeners != null) {
            // Removing a listener that is not there does nothing, and the emptied list stays in
            // the map.
            listeners.remove(notify);
        }
    }

    public void notify(Notification notification) {
        List<INotify> listeners = mListeners.get(notification.id);
        if (listeners == null) {
            return;
        }
        // The copy-on-write list lets a listener unregister itself while being notified.
        for (INotify listener : listeners) {
            // Listeners are called in registration order. An exception from one reaches the caller
            // and skips the rest.
            listener.notify(notification);
        }
    }
}
