package com.yy.appbase.unifyconfig.config;

import com.yy.appbase.unifyconfig.BssCode;
import com.yy.base.logger.MLog;
import com.yy.base.utils.json.JsonParser;

import java.util.List;

/**
 * The countries whose users the age rules treat as target users (AgeUtils.isOldAmericaUser).
 */
public class AgeRestrainConfig extends AConfigData {
    private static final String TAG = "AgeRestrainConfig";

    /**
     * Replaced by each parse; null before the first one or after a text that does not parse.
     */
    private AgeRestrainData mData;

    @Override
    public BssCode getBssCode() {
        return BssCode.AGE_RESTRAIN_CONFIG;
    }

    @Override
    public void parseConfig(String config) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "parseConfig config: %s", config);
        }
        // Each text replaces the earlier data; nothing is merged.
        mData = JsonParser.parseJsonObject(config, AgeRestrainData.class);
    }

    /**
     * May be null, so callers check before reading the countries.
     */
    public AgeRestrainData getData() {
        return mData;
    }

    public static class AgeRestrainData {
        /**
         * Stays null unless the parsed text sets it; no code here assigns it.
         */
        private List<String> appEntryCountry;

        public List<String> getAppEntryCountry() {
            return appEntryCountry;
        }
    }
}
