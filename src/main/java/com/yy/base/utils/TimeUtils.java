package com.yy.base.utils;

/**
 * Time as the server counts it.
 */
public final class TimeUtils {

    /**
     * Server time minus local time, in ms; set by whoever learns the server's time.
     */
    public static long sServerTimeDiff;

    private TimeUtils() {
    }

    /**
     * Now on the server's clock, in ms.
     */
    public static long getServiceRealTime() {
        // Example: local 1,000,000 with diff 5,000 gives 1,005,000. Until the diff is set this is
        // local time.
        return System.currentTimeMillis() + sServerTimeDiff;
    }
}
