package com.yy.appbase.unifyconfig.config;

import java.util.List;

/**
 * The duplicate-request prevention config, parsed by Gson from the text of NET_PREVENTDUPLICATE.
 */
public class NetPreventDuplicateConfigData {
    /**
     * Gson reads these by field name, misspellings included, so renaming a field stops its key
     * being read.
     */
    public boolean statSwitchOn;
    public boolean statCalculationTime;
    public boolean httpSwtichOn;
    public boolean protoSwtichOn;
    public int httpCacheEffectiveTime;
    public int protoCacheEffectiveTime;
    public List<NetPreventDuplicateConfigItem> httpItems;
    public List<NetPreventDuplicateConfigItem> protoItems;
}
