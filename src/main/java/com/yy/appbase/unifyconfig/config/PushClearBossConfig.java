/*
 * Parses the push clear config text into a PushClearConfig and keeps the last one that parsed. An
 * empty text or one that does not parse leaves the previous config in place. A text that parses is
 * stored in memory first and then written to disk on the background thread, so the caller returns
 * before the write.
 */
package com.yy.appbase.unifyconfig.config;

import com.yy.appbase.push.PushClearConfig;
import com.yy.appbase.unifyconfig.BssCode;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.StringUtils;
import com.yy.base.utils.filestorage.FileStorageUtils;
import com.yy.base.utils.json.JsonParser;

/**
 * The push clear config. A text that parses is also written to the file "PushClearBossConfig",
 * which PushClearManager reads while no config has arrived.
 */
public class PushClearBossConfig extends AConfigData {
    private static final String TAG = "PushClearBossConfig";

    private PushClearConfig mPushClearConfig;

    @Override
    public BssCode getBssCode() {
        return BssCode.PUSH_CLEAR_CONFIG;
    }

    @Override
    public void parseConfig(String config) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "parseConfig config: %s", config);
        }
        if (StringUtils.isEmpty(config)) {
            return;
        }
        PushClearConfig pushClearConfig = JsonParser.parseJsonObject(config, PushClearConfig.class);
        // A text that does not parse returns here, before the file is touched, so such a text is
        // never saved by this method.
        if (pushClearConfig == null) {
            return;
        }
        mPushClearConfig = pushClearConfig;
        // The file name is TAG. The write runs on YYTaskExecutor's background thread, so it may
        // finish after this method has returned.
        YYTaskExecutor.execute(() -> FileStorageUtils.getInstance().saveToFile(true, config, TAG));
    }

    public PushClearConfig getPushClearConfig() {
        return mPushClearConfig;
    }
}
