package com.yy.appbase.unifyconfig;

/**
 * The codes under which remote config texts arrive, one for each config class.
 */
public enum BssCode {
    /**
     * A code that no config class returns is dropped by UnifyConfig.onConfigArrived.
     */
    IM_GAME_CONTENT_LIST,
    LOGIN_TYPE_CONFIG,
    NET_PREVENTDUPLICATE,
    NETWORK,
    NOTIFY_FREQUENCY_CONFIG,
    ONLINE_FRIENDS_NUM,
    PARTY_FEEDBACK_ENTRY_SWITCH,
    THREAD_OPT_CONFIG,
    TASK_OPT_CONFIG,
    PUSH_CLEAR_CONFIG,
    AGE_RESTRAIN_CONFIG
}
