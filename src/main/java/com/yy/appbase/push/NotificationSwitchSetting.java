package com.yy.appbase.push;

import com.yy.base.env.RuntimeContext;
import com.yy.base.utils.NotificationsUtils;
import com.yy.base.utils.SettingFlags;

import ikxd.msg.PushSourceType;

/**
 * The user's push switches, kept in SettingFlags by the app's settings and on until turned off:
 * one for all pushes, one per push source (the key followed by the source value), and one for
 * the float push.
 */
public class NotificationSwitchSetting {
    private static final String KEY_PUSH_SWITCH = "push_switch";
    private static final String KEY_PUSH_SOURCE_SWITCH = "push_switch_source_";
    private static final String KEY_FLOAT_PUSH_SWITCH = "float_push_switch";

    private static final String STAT_ON = "1";
    private static final String STAT_OFF = "2";

    /**
     * The switch for all pushes as reported in events: "1" on, "2" off.
     */
    public static String getSwitchStat() {
        // A switch never written counts as on, so a new install reports "1".
        return SettingFlags.getBoolean(KEY_PUSH_SWITCH, true) ? STAT_ON : STAT_OFF;
    }

    /**
     * A push of this source really shows as a system notification when the system lets the app
     * notify and the user's switches for all pushes and for this source are on.
     */
    public static boolean canRealShowPush(PushSourceType type) {
        // The system setting is checked first, then the switch for all pushes, then the source's
        // switch; any one that is off hides the push.
        return NotificationsUtils.isNotificationEnabled(RuntimeContext.sApplicationContext)
                && SettingFlags.getBoolean(KEY_PUSH_SWITCH, true)
                && SettingFlags.getBoolean(KEY_PUSH_SOURCE_SWITCH + type.getValue(), true);
    }

    /**
     * A float push shows when the push asks for one and the user's float push switch is on.
     */
    public static boolean canRealShowFloatPush(boolean floatPushSwitch) {
        return floatPushSwitch && SettingFlags.getBoolean(KEY_FLOAT_PUSH_SWITCH, true);
    }
}
