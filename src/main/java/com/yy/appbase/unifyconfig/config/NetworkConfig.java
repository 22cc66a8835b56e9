/*
 * Passes the network config string unchanged to NetConfigUtils.savaJsonToFile without parsing it.
 * Empty input is passed on as well. In debuggable builds it first logs the current language and
 * the config text.
 */
package com.yy.appbase.unifyconfig.config;

import com.yy.appbase.http.utils.NetConfigUtils;
import com.yy.appbase.unifyconfig.BssCode;
import com.yy.base.env.RuntimeContext;
import com.yy.base.logger.MLog;
import com.yy.base.utils.SystemUtils;

public class NetworkConfig extends AConfigData {
    private static final String TAG = "NetworkConfig";

    @Override
    public BssCode getBssCode() {
        return BssCode.NETWORK;
    }

    @Override
    public void parseConfig(String configs) {
        if (RuntimeContext.sIsDebuggable) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, " lang = " + SystemUtils.getLang());
            }
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, " network config = " + configs);
            }
        }
        NetConfigUtils.savaJsonToFile(configs);
    }
}
