package com.yy.base.env;

import android.content.Context;

/**
 * The state of the running app that the host hands in: the application context and the flags and
 * values it keeps up to date.
 */
public final class RuntimeContext {

    /**
     * Null until the host sets it; ResourceUtils and ScreenUtils read it without checking.
     */
    public static Context sApplicationContext;
    public static boolean sIsDebuggable;
    public static boolean sIsForeground;
    public static boolean sIsAppStartFinishAfterThreeSecond;

    /**
     * How many times the app was opened today.
     */
    public static int sTodayOpenTimes;
    /**
     * Read through isPhoneSuperLow by the notify phone-type switches.
     */
    public static boolean sIsPhoneSuperLow;
    /**
     * Whether the old voice room is in use, rather than the new one.
     */
    public static boolean sUseOldRoom;
    /**
     * The id of the channel (room) the user is in, if any.
     */
    public static String sChannelId;
    /**
     * The channel kept alive beside the current one, if any.
     */
    public static ChannelHeartItem sCoexistenceChannel;

    /**
     * No instances; all state is in static fields.
     */
    private RuntimeContext() {
    }

    public static int getTodayOpenTimes() {
        return sTodayOpenTimes;
    }

    public static boolean isPhoneSuperLow() {
        return sIsPhoneSuperLow;
    }

    public static boolean useOldRoom() {
        return sUseOldRoom;
    }

    public static String getChannelId() {
        return sChannelId;
    }

    public static ChannelHeartItem getCoexistenceChannel() {
        return sCoexistenceChannel;
    }

    public static class ChannelHeartItem {
        private final String mRoomId;

        public ChannelHeartItem(String roomId) {
            mRoomId = roomId;
        }

        public String getRoomId() {
            return mRoomId;
        }
    }
}
