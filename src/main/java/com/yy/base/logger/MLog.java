package com.yy.base.logger;

import android.util.Log;

/**
 * The app's log: writes to android.util.Log. A message is formatted with String.format only when
 * arguments are given; a Throwable as the last argument is also handed to Log as the throwable.
 */
public final class MLog {

    /**
     * The lowest android.util.Log priority that is written; the host may raise it.
     */
    public static int sLogLevel = Log.DEBUG;

    private MLog() {
    }

    public static boolean isLogLevelBlowInfo() {
        // True at VERBOSE, DEBUG or INFO.
        return sLogLevel <= Log.INFO;
    }

    /**
     * Not the opposite of isLogLevelBlowInfo: at INFO both are true.
     */
    public static boolean isLogLevelAboveDebug() {
        return sLogLevel > Log.DEBUG;
    }

    public static void debug(String tag, String format, Object... args) {
        if (sLogLevel <= Log.DEBUG) {
            Log.d(tag, text(format, args), throwable(args));
        }
    }

    public static void info(String tag, String format, Object... args) {
        if (sLogLevel <= Log.INFO) {
            Log.i(tag, text(format, args), throwable(args));
        }
    }

    public static void error(String tag, String format, Object... args) {
        if (sLogLevel <= Log.ERROR) {
            Log.e(tag, text(format, args), throwable(args));
        }
    }

    public static void error(String tag, Throwable t) {
        if (sLogLevel <= Log.ERROR) {
            // The message is the throwable's toString, or "null" for null.
            Log.e(tag, String.valueOf(t), t);
        }
    }

    private static String text(String format, Object[] args) {
        // Without arguments the format is written as is, so a '%' in it is printed rather than
        // parsed.
        return args == null || args.length == 0 ? format : String.format(format, args);
    }

    private static Throwable throwable(Object[] args) {
        // The throwable is still a format argument too, so the format may print it as well.
        return args != null && args.length > 0 && args[args.length - 1] instanceof Throwable
                ? (Throwable) args[args.length - 1] : null;
    }
}
