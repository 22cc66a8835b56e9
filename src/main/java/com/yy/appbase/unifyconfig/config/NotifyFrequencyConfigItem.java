package com.yy.appbase.unifyconfig.config;

import com.yy.base.env.RuntimeContext;

import java.util.List;

/**
 * The frequency rules of one service's notify, or of one uri of it (uri 0 or less: the service).
 */
public class NotifyFrequencyConfigItem {
    /**
     * These values come from the server text, so changing them changes what existing configs mean.
     */
    private static final int PHONE_TYPE_ALL = 1;
    private static final int PHONE_TYPE_NOT_LOW = 2;
    private static final int PHONE_TYPE_LOW = 3;

    public String serviceName;
    public int uri;
    public int swtichOnByPhoneType;
    public int canNotifyListByPhoneType;
    public long frequencyTime;
    public int forceClearThreshold;
    /**
     * Null when the key is missing from the text.
     */
    public List<Integer> canReplaceableUris;

    /**
     * A switch given per phone type: 1 on for every phone, 2 on except on super-low phones, 3 on
     * only on super-low phones; any other value (a missing one is 0) is off.
     */
    public static boolean isSwitchOnByPhoneType(int phoneType) {
        switch (phoneType) {
            case PHONE_TYPE_ALL:
                return true;
            case PHONE_TYPE_NOT_LOW:
                // Read on each call, so the answer follows RuntimeContext.sIsPhoneSuperLow as it
                // changes.
                return !RuntimeContext.isPhoneSuperLow();
            case PHONE_TYPE_LOW:
                return RuntimeContext.isPhoneSuperLow();
            default:
                return false;
        }
    }
}
