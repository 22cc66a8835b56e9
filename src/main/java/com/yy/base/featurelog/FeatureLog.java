package com.yy.base.featurelog;

import com.yy.base.logger.MLog;

/**
 * The log of a feature's steps, tagged with the feature's name; written through MLog.
 */
public final class FeatureLog {

    private FeatureLog() {
    }

    /**
     * Same gate as MLog: check it before building costly log arguments.
     */
    public static boolean isLogLevelBlowInfo() {
        return MLog.isLogLevelBlowInfo();
    }

    public static void i(String tag, String format, Object... args) {
        MLog.info(tag, format, args);
    }

    /**
     * Errors also pass MLog's level check.
     */
    public static void e(String tag, String format, Object... args) {
        MLog.error(tag, format, args);
    }
}
