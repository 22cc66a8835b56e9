// Stand-in for the analytics service: instead of sending events to the analytics server it keeps
// the reported events in the order they came, for a test to read and clear, and logs each one.
package com.yy.yylite.commonbase.hiido;

import com.yy.base.logger.MLog;

import java.util.ArrayList;
import java.util.List;

public class HiidoStatis {

    private static final String TAG = "HiidoStatis";

    private static final List<HiidoEvent> sReportedEvents = new ArrayList<>();

    public static void reportEvent(HiidoEvent event) {
        synchronized (sReportedEvents) {
            sReportedEvents.add(event);
        }
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "reportEvent %s", event);
        }
    }

    /** The events reported so far, oldest first (a copy). */
    public static List<HiidoEvent> getReportedEvents() {
        synchronized (sReportedEvents) {
            return new ArrayList<>(sReportedEvents);
        }
    }

    public static void clearReportedEvents() {
        synchronized (sReportedEvents) {
            sReportedEvents.clear();
        }
    }
}
