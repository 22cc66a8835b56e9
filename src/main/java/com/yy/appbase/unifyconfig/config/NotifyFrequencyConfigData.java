package com.yy.appbase.unifyconfig.config;

import java.util.List;

/**
 * The notify frequency config, parsed by Gson from the text of NOTIFY_FREQUENCY_CONFIG. The
 * *ByPhoneType values are read through NotifyFrequencyConfigItem.isSwitchOnByPhoneType.
 */
public class NotifyFrequencyConfigData {
    /**
     * Keys missing from the text leave false, 0 or null, so both lists may be null.
     */
    public boolean swtichOn;
    public boolean statSwitchOn;
    public int cacheExceedLimitNum;
    /**
     * Phone-type codes: 1 all, 2 not super-low, 3 super-low only, others off.
     */
    public int allOpenByPhoneType;
    public int allNotifyListByPhoneType;
    public long allDefaultFrequencyTime;
    /**
     * Rooms or channels in which itemsByChannel applies before items.
     */
    public List<String> channels;
    public List<NotifyFrequencyConfigItem> itemsByChannel;
    public List<NotifyFrequencyConfigItem> items;
}
