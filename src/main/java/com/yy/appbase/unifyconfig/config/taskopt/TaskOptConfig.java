/*
 * Keeps the task-optimization switches in a static TaskOptConfigData and mirrors them into
 * SettingFlags so they persist. parseConfig moves parsing off the main thread. parseConfigInner
 * then replaces mData and writes its four fields to SettingFlags. Each static getter calls
 * initData first, which rebuilds mData from those flags only while mData is still null, so values
 * parsed in this process take precedence over the stored ones.
 */
package com.yy.appbase.unifyconfig.config.taskopt;

import com.yy.appbase.unifyconfig.BssCode;
import com.yy.appbase.unifyconfig.config.AConfigData;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.SettingFlags;
import com.yy.base.utils.StringUtils;
import com.yy.base.utils.SystemUtils;
import com.yy.base.utils.json.JsonParser;

public class TaskOptConfig extends AConfigData {
    private static final String TAG = "TaskOptConfig";

    /**
     * Null until a config is parsed or a getter calls initData; no lock guards it.
     */
    private static TaskOptConfigData mData;

    @Override
    public BssCode getBssCode() {
        return BssCode.TASK_OPT_CONFIG;
    }

    @Override
    public void parseConfig(final String config) {
        if (StringUtils.isEmpty(config)) {
            MLog.error(TAG, "config is empty!");
            return;
        }

        // On the main thread, parsing and the flag writes are posted with zero delay, so a getter
        // called right afterwards may still see the older values.
        if (YYTaskExecutor.isMainThread()) {
            YYTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    parseConfigInner(config);
                }
            }, 0L);
        } else {
            parseConfigInner(config);
        }
    }

    private void parseConfigInner(String config) {
        try {
            mData = JsonParser.parseJsonObject(config, TaskOptConfigData.class);
            SettingFlags.setBoolean("TaskOptConfigFile", mData.fileSwtich);
            SettingFlags.setBoolean("TaskOptConfigIdleExe", mData.idleExecuteSwitch);
            SettingFlags.setBoolean("TaskOptConfigSharef", mData.sharedPrefSwitch);
            // These keys are the same ones initData reads back, so renaming a key on only one side
            // breaks restoring.
            SettingFlags.setIntValue("TaskOptConfigSharefTime", mData.sharedPrefWriteTime);
            if (SystemUtils.isShowEnvSetting()) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "parse config: %s", config);
                }
            } else {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "parse config: %d", config.length());
                }
            }
        } catch (Exception e) {
            MLog.error(TAG, "parse config error: %s", e);
            // Errors are rethrown only when SystemUtils.isShowEnvSetting is true; otherwise they
            // are only logged, and if parsing itself threw, mData keeps its earlier value.
            if (SystemUtils.isShowEnvSetting()) {
                throw new RuntimeException(e);
            }
        }
    }

    private static void initData() {
        if (mData == null) {
            mData = new TaskOptConfigData();
            // If SettingFlags is not ready, TaskOptConfigData's own defaults stay in place, and
            // because mData is now non-null the flags are not consulted later either.
            if (SettingFlags.hasInited()) {
                mData.fileSwtich = SettingFlags.getBoolean("TaskOptConfigFile", true);
                mData.idleExecuteSwitch = SettingFlags.getBoolean("TaskOptConfigIdleExe", true);
                mData.sharedPrefSwitch = SettingFlags.getBoolean("TaskOptConfigSharef", true);
                mData.sharedPrefWriteTime = SettingFlags.getIntValue("TaskOptConfigSharefTime", 1000);
            }
        }
    }


    public static boolean isIdleExecuteSwitch() {
        initData();
        return mData.idleExecuteSwitch;
    }

    public static boolean isFileOptSwitchOn() {
        initData();
        return mData.fileSwtich;
    }

    public static boolean isSharedPrefSwitch() {
        initData();
        return mData.sharedPrefSwitch;
    }

    public static int getSharedPrefWriteTime() {
        initData();
        return mData.sharedPrefWriteTime;
    }
}
