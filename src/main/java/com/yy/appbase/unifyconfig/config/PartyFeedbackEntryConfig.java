/*
 * Decides per country whether the party feedback entry is open. parseConfig stores the country
 * list, then caches the answer for the user's real country in SettingFlags under a key built from
 * the uid and the country. isAppEntryOpen compares the list without regard to case. When there is
 * no list, it falls back to that cached flag, which defaults to false.
 */
package com.yy.appbase.unifyconfig.config;

import com.google.gson.annotations.SerializedName;
import com.yy.appbase.account.AccountUtil;
import com.yy.appbase.unifyconfig.BssCode;
import com.yy.base.logger.MLog;
import com.yy.base.utils.FP;
import com.yy.base.utils.SettingFlags;
import com.yy.base.utils.StringUtils;
import com.yy.base.utils.json.JsonParser;

import java.util.List;

/**
 * @Overview 派对反馈入口配置
 */

public class PartyFeedbackEntryConfig extends AConfigData {

    private EntryConfig entryConfig;

    @Override
    public BssCode getBssCode() {
        return BssCode.PARTY_FEEDBACK_ENTRY_SWITCH;
    }

    @Override
    public void parseConfig(String configs) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("PartyFeedbackEntryConfig", "configs : %s", configs);
        }
        entryConfig = JsonParser.parseJsonObject(configs, EntryConfig.class);
        // Must follow the assignment because setDefault calls isAppEntryOpen on the new list. If
        // that list is empty, the previously cached flag is read back and written unchanged.
        setDefault();
    }

    @Override
    public boolean parseDefault() {
        return true;
    }

    public synchronized boolean isAppEntryOpen(String countryCode) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("PartyFeedbackEntryConfig", "isAppEntryOpen countryCode: %s", countryCode);
        }
        if (FP.empty(countryCode)) {
            return false;
        }
        // For example, with the list ["ID","BR"], "id" gives true and "US" gives false. With no
        // list, the cached flag decides.
        if (entryConfig == null || FP.empty(entryConfig.appEntryCountry)) {
            return getDefault(countryCode);
        }
        for (String code : entryConfig.appEntryCountry) {
            if (StringUtils.equalsIgnoreCase(countryCode, code)) {
                return true;
            }
        }
        return false;
    }

    private void setDefault() {
        String code = AccountUtil.realCountry();
        String uid = String.valueOf(AccountUtil.getUid());
        // The key joins prefix, uid and country with no separator. getDefault must build the
        // identical string to read this value back.
        SettingFlags.setBoolean("feedback_entry_switch" + uid + code, isAppEntryOpen(code));
    }

    public static boolean getDefault(String code) {
        return SettingFlags.getBoolean("feedback_entry_switch" + AccountUtil.getUid() + code, false);
    }

    public class EntryConfig {
        /**
         * Gson fills this list from the config's "appEntryCountry" array.
         */
        @SerializedName("appEntryCountry")
        List<String> appEntryCountry;
    }
}
