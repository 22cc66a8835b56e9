/*
 * Delivers a Message synchronously to every Handler.Callback registered for its what, in the order
 * they were registered. One process-wide instance is created lazily by the holder class. A message
 * whose what has no callback is dropped.
 */
package com.yy.framework.core;

import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App-wide messages: a message goes, on the calling thread, to every handler registered for its
 * {@code what} (see {@link ReportMsgDef}).
 */
public class MsgDispatcher {

    private final Map<Integer, List<Handler.Callback>> mHandlers = new ConcurrentHashMap<>();

    private static class Holder {
        private static final MsgDispatcher INSTANCE = new MsgDispatcher();
    }

    public static MsgDispatcher getInstance() {
        return Holder.INSTANCE;
    }

    public void registerHandler(int what, Handler.Callback handler) {
        // computeIfAbsent makes each list once, even when registrations race. A callback added
        // twice is called twice, and this class has no way to remove one.
        mHandlers.computeIfAbsent(what, key -> new CopyOnWriteArrayList<>()).add(handler);
    }

    public void sendMessage(Message message) {
        List<Handler.Callback> handlers = mHandlers.get(message.what);
        if (handlers == null) {
            return;
        }
        // The result of handleMessage is ignored, so a callback that returns true does not stop
        // the rest.
        for (Handler.Callback handler : handlers) {
            handler.handleMessage(message);
        }
    }
}
