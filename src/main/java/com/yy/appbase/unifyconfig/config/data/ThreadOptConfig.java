/*
 * Holds the thread-optimization settings in a process-wide static ThreadOptConfigData. The data
 * comes either from a pushed JSON config or, lazily, from the copy last saved to file. parseConfig
 * swaps in the parsed object and then, on an idle executor, marks the saved copy valid and writes
 * the raw string; an empty push marks the copy invalid. getThreadOptConfig reads the file only on
 * its first call, and only if no push has been handled yet. The static synchronized methods and
 * the block in parseConfig all lock ThreadOptConfig.class, so loading and swapping never
 * interleave.
 */
package com.yy.appbase.unifyconfig.config.data;

import com.yy.appbase.unifyconfig.BssCode;
import com.yy.appbase.unifyconfig.config.AConfigData;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.SettingFlags;
import com.yy.base.utils.StringUtils;
import com.yy.base.utils.filestorage.FileStorageUtils;
import com.yy.base.utils.json.JsonParser;

public class ThreadOptConfig extends AConfigData {
    /**
     * Starts as a default instance and is only ever replaced by a non-null parse result, so
     * getThreadOptConfig never returns null.
     */
    private static ThreadOptConfigData data = new ThreadOptConfigData();
    /**
     * Set once a push has been handled or the file load has been attempted; after that the file is
     * not read again.
     */
    private static boolean sHasInit = false;

    @Override
    public BssCode getBssCode() {
        return BssCode.THREAD_OPT_CONFIG;
    }

    @Override
    public void parseConfig(String config) {
        if (StringUtils.isNotEmpty(config)) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("ThreadOptConfig config:", config);
            }
            try {
                ThreadOptConfigData parsedData = JsonParser.parseJsonTye(config, ThreadOptConfigData.class);
                synchronized (ThreadOptConfig.class) {
                    if (parsedData != null) {
                        data = parsedData;
                    }
                    // Set even when parsing yields null, which stops a later getThreadOptConfig
                    // from loading the older file copy.
                    sHasInit = true;
                }
                // The valid flag is set before the write, and the raw config string is saved
                // rather than the parsed object.
                YYTaskExecutor.getDefaultIdleExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        SettingFlags.setBoolean("ThreadOptConfigValid", true);
                        saveToFile(config);
                        if (MLog.isLogLevelBlowInfo()) {
                            MLog.info("ThreadOptConfig", "save!");
                        }
                    }
                });
            } catch (Exception e) {
                MLog.error("ThreadOptConfig", e);
            }
        } else {
            // Clearing the flag makes setDataFromFile skip any saved copy.
            SettingFlags.setBoolean("ThreadOptConfigValid", false);
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("ThreadOptConfig", " config empty!");
            }
        }
    }

    private static synchronized void saveToFile(String strData) {
        FileStorageUtils.getInstance().saveToFile(true, strData, "ThreadOptConfig");
    }

    private static synchronized void setDataFromFile() {
        if (SettingFlags.getBoolean("ThreadOptConfigValid", false)) {
            String strData = FileStorageUtils.getInstance().getStrFromFile(true, "ThreadOptConfig");
            if (StringUtils.isNotEmpty(strData)) {
                ThreadOptConfigData parsedData = JsonParser.parseJsonTye(strData, ThreadOptConfigData.class);
                if (parsedData != null) {
                    data = parsedData;
                }
            }
        }
    }

    public static synchronized ThreadOptConfigData getThreadOptConfig() {
        if (sHasInit) {
            return data;
        }
        sHasInit = true;
        setDataFromFile();
        return data;
    }
}
