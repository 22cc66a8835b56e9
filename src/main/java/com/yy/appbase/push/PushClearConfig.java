package com.yy.appbase.push;

import java.util.List;

/**
 * Which pushes may be swiped away, one rule set per A/B plan; parsed by Gson (PushClearBossConfig,
 * PushClearManager).
 */
public class PushClearConfig {
    /**
     * Field names match the config JSON keys Gson reads; a renamed field is no longer filled.
     */
    public List<NotifyClearConfig> notifyClearConfigList;

    public static class NotifyClearConfig {
        /**
         * The A/B plan ("A", "B" or "C") this rule set is for.
         */
        public String testPlan;
        public List<Integer> notCanClearPushSource;
        public List<Integer> canClearPushSource;
        public List<ClearChannelConfig> canClearChannel;
    }

    public static class ClearChannelConfig {
        /**
         * A GroupType id, as the channel_type in this config.
         */
        public int channelId;
        /**
         * The push can be cleared only after the app was opened today.
         */
        public boolean needOpenApp;
    }
}
