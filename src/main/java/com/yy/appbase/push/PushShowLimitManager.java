package com.yy.appbase.push;

import com.yy.base.utils.SettingFlags;
import com.yy.base.utils.TimeUtils;

import ikxd.msg.PushSourceType;

import java.util.TimeZone;

/**
 * Limits pushes: numbered pushes are dropped once MAX_SHOW_PER_DAY pushes were shown today (the
 * count is kept in SettingFlags across restarts), and pushes of the sources the app shows itself
 * are shielded while it is in the foreground.
 */
public class PushShowLimitManager {
    private static final String KEY_SHOW_DAY = "push_show_day";
    private static final String KEY_SHOW_COUNT = "push_show_count";
    private static final int MAX_SHOW_PER_DAY = 20;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms.
     */
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;

    public enum LimitType {
        NO_LIMIT,
        LIMIT_SHOW
    }

    /**
     * Pushes without a push id (not sent by the push service) are never limited; others are once
     * the day's show count reached MAX_SHOW_PER_DAY.
     */
    public static LimitType checkRestrict(long pushId) {
        // A pushId of 0 or less skips the count; the 21st numbered push of a day is the first one
        // limited.
        if (pushId > 0 && getTodayShowCount() >= MAX_SHOW_PER_DAY) {
            return LimitType.LIMIT_SHOW;
        }
        return LimitType.NO_LIMIT;
    }

    /**
     * Chat, game invite, channel and channel invite pushes are shielded while the app is in the
     * foreground (the caller checks RuntimeContext.sIsForeground): the app shows them itself.
     */
    public static boolean isForegroundShield(PushSourceType type) {
        return type == PushSourceType.kPushSourceUserChat
                || type == PushSourceType.kPushSourceGameInvite
                || type == PushSourceType.kPushSourceChannel
                || type == PushSourceType.kPushSourceChannelInvite;
    }

    /**
     * Counts one more push shown today.
     */
    public static void updateForPushShow() {
        // A count stored on an earlier day reads as 0, so the first show of a new day stores 1.
        int count = getTodayShowCount() + 1;
        SettingFlags.setLongValue(KEY_SHOW_DAY, today());
        SettingFlags.setIntValue(KEY_SHOW_COUNT, count);
    }

    private static int getTodayShowCount() {
        // The stored count only holds for the stored day; any other day starts again from 0.
        return SettingFlags.getLongValue(KEY_SHOW_DAY) == today() ? SettingFlags.getIntValue(KEY_SHOW_COUNT, 0) : 0;
    }

    /**
     * Days since the epoch in the phone's time zone, by the server-corrected clock.
     */
    private static long today() {
        long now = TimeUtils.getServiceRealTime();
        // The zone offset moves the day boundary to local midnight; e.g. at UTC+8, 16:00 UTC
        // already counts as the next day.
        return (now + TimeZone.getDefault().getOffset(now)) / DAY_MS;
    }
}
