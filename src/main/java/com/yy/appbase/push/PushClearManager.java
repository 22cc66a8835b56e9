/*
 * Decides whether a push notification is ongoing, reporting true when the config says it should
 * not be cleared. getPushOngoingValue loads the clear config, picks the entry whose test plan
 * matches the user's A/B group, and judges the push source and channel against that entry. The
 * config comes from the remote unified config when it is available. Otherwise it is read from a
 * stored file on a background thread under a lock. readFrom and mPushClearConfig are shared by
 * both paths, and readFrom records which source filled the config.
 */
package com.yy.appbase.push;

import androidx.annotation.NonNull;

import com.yy.appbase.abtest.newab.NAB;
import com.yy.appbase.abtest.newab.NewABDefine;
import com.yy.appbase.push.PushClearConfig.ClearChannelConfig;
import com.yy.appbase.push.PushClearConfig.NotifyClearConfig;
import com.yy.appbase.push.pushhiido.ISimpleCallback;
import com.yy.appbase.unifyconfig.BssCode;
import com.yy.appbase.unifyconfig.UnifyConfig;
import com.yy.appbase.unifyconfig.config.AConfigData;
import com.yy.appbase.unifyconfig.config.PushClearBossConfig;
import com.yy.base.env.RuntimeContext;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.FP;
import com.yy.base.utils.StringUtils;
import com.yy.base.utils.filestorage.FileStorageUtils;
import com.yy.base.utils.json.JsonParser;

import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class PushClearManager {
    private static final String TAG = "PushClearManager";

    /**
     * Receives the config, possibly null, either at once on the caller's thread or later on the
     * main thread.
     */
    public interface IGetPushClearConfigCallback {
        void completed(PushClearConfig pushClearConfig);
    }


    /**
     * Serialises file reads so that concurrent first calls parse the file only once.
     */
    private ReentrantLock mReentrantLock;

    private PushClearConfig mPushClearConfig;


    /**
     * Values of readFrom: nothing loaded yet, loaded from the file, or loaded from remote config.
     */
    private static final int CONFIG_UNINITIALIZED = -1;
    private static final int CONFIG_FROM_FILE = 0;
    private static final int CONFIG_FROM_BOSS = 1;

    private static class SingleHolder {
        public static PushClearManager mInstance = new PushClearManager();
    }

    public static PushClearManager getInstance() {
        return SingleHolder.mInstance;
    }

    private PushClearManager() {
        mReentrantLock = new ReentrantLock();
    }

    private int readFrom = CONFIG_UNINITIALIZED;

    /**
     * 在这里通过pushsource来判断是否可以被清除
     */
    public void getPushOngoingValue(String pushSource, JSONObject pushPayload,@NonNull ISimpleCallback<Boolean> simpleCallback) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG,"getPushOngoingValue pushSource: %s", pushSource);
        }

        // The callback may run at once or later on the main thread, so simpleCallback is answered
        // on whichever thread that is.
        getPushClearConfig(pushClearConfig -> {

            if (MLog.isLogLevelBlowInfo()) {
                String test = NewABDefine.HAGO_PUSH_DISMISS_ANDROID.getTest();
                MLog.info(TAG, "getPushClearConfig AB: %s config: %s", test, pushClearConfig);
            }

            NotifyClearConfig notifyClearConfig = getClearConfigByABTest(pushClearConfig);

            if (notifyClearConfig == null) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "getPushClearConfig clearConfig is null");
                }
                // With no matching plan or no config, the push is treated as ongoing.
                simpleCallback.onSuccess(true);
            } else {

                boolean ongoingValue = judgeOngoingValue(notifyClearConfig, pushSource, pushPayload);

                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "getPushClearConfig ongoingValue: %s", ongoingValue);
                }

                simpleCallback.onSuccess(ongoingValue);
            }
        });


    }


    private void getPushClearConfig(@NonNull  IGetPushClearConfigCallback iGetPushClearConfigCallback) {

        // Once remote config is in hand it is reused and never read again. Until then, remote
        // config is checked on every call, so it replaces a config read from file as soon as it
        // exists.
        if (readFrom == CONFIG_FROM_BOSS) {
            iGetPushClearConfigCallback.completed(mPushClearConfig);
            return;
        } else {
            AConfigData bossConfig = UnifyConfig.INSTANCE.getConfigData(BssCode.PUSH_CLEAR_CONFIG);
            if (bossConfig instanceof PushClearBossConfig) {
                mPushClearConfig = ((PushClearBossConfig)bossConfig).getPushClearConfig();
                readFrom = CONFIG_FROM_BOSS;
                iGetPushClearConfigCallback.completed(mPushClearConfig);
                return;
            }
        }
        // Reached only when remote config is absent: the file config is reused if it was already
        // read, otherwise the background read starts.
        if (readFrom == CONFIG_FROM_FILE) {
            iGetPushClearConfigCallback.completed(mPushClearConfig);
        } else {
            readFromFile(iGetPushClearConfigCallback);
        }

    }

    private void readFromFile(IGetPushClearConfigCallback iGetPushClearConfigCallback) {
        YYTaskExecutor.execute(() -> {
            try {
                mReentrantLock.lock();
                // The null check skips parsing if another call, or the remote path, already filled
                // the config while this task waited for the lock.
                if (mPushClearConfig == null) {
                    String  strFromFile = FileStorageUtils.getInstance().getStrFromFile(true,  "PushClearBossConfig");
                    mPushClearConfig = JsonParser.parseJsonObject(strFromFile, PushClearConfig.class);
                    readFrom = CONFIG_FROM_FILE;
                }
            } catch(Exception ex) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "getPushClearConfig ex: %s", ex);
                }
            } finally {
                // If parsing throws, readFrom stays uninitialised, so the next call tries again;
                // the callback is answered with the config held either way.
                YYTaskExecutor.postToMainThread(() -> iGetPushClearConfigCallback.completed(mPushClearConfig));
                // The callback is posted before unlocking, and it runs later on the main thread,
                // so it never runs while the lock is held.
                mReentrantLock.unlock();
            }

        });
    }

    private boolean judgeOngoingValue(NotifyClearConfig notifyClearConfig,String pushSource, JSONObject pushPayload) {

        // pushSource arrives as text, while the source lists hold integers.
        int typeValue = StringUtils.parseInt(pushSource);

        // The not-clearable list is checked first, so a source named in both lists is treated as
        // ongoing.
        if (!FP.empty(notifyClearConfig.notCanClearPushSource) && notifyClearConfig.notCanClearPushSource.contains(typeValue)) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "judgeOngoingValue config notCanClearPushSource : %s", typeValue);
            }
            return true;
        } else if (!FP.empty(notifyClearConfig.canClearPushSource) && notifyClearConfig.canClearPushSource.contains(typeValue)) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "judgeOngoingValue config canClearPushSource : %s", typeValue);
            }
            return false;
        } else {

            // With no channel list, any source named in neither list stays ongoing.
            if (FP.empty(notifyClearConfig.canClearChannel)) {
                return true;
            }

            int channelId = PushNotification.Companion.getChannelIdByChannelSource(pushSource, pushPayload);
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "judgeOngoingValue get channelId: %s", channelId);
            }
            // The first entry with the matching channel id decides: the push is clearable unless
            // that entry needs the app opened and it has not been opened today. Example:
            // needOpenApp true with 0 opens today gives true, and after one open it gives false.
            for (int i = 0; i < notifyClearConfig.canClearChannel.size(); i++) {
                ClearChannelConfig clearChannelConfig = notifyClearConfig.canClearChannel.get(i);
                if (clearChannelConfig != null && clearChannelConfig.channelId == channelId) {
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info(TAG, "judgeOngoingValue needOpen: %s  openTimes: %s", clearChannelConfig.needOpenApp, RuntimeContext.getTodayOpenTimes());
                    }
                    if (clearChannelConfig.needOpenApp && RuntimeContext.getTodayOpenTimes() < 1) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
            // A channel that is not in the list stays ongoing.
            return true;
        }
    }

    private NotifyClearConfig getClearConfigByABTest(PushClearConfig pushClearConfig) {
        String plan = getUserPlan();

        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "getClearConfigByABTest plan: %s", plan);
        }

        // Users outside groups A, B and C get no config, which the caller treats as ongoing.
        if (FP.empty(plan)) {
            return null;
        } else {
            if (pushClearConfig != null && !FP.empty(pushClearConfig.notifyClearConfigList)) {
                for (int i = 0 ; i < pushClearConfig.notifyClearConfigList.size(); i++) {
                    NotifyClearConfig notifyClearConfig = pushClearConfig.notifyClearConfigList.get(i);
                    // Plan names match case-insensitively, and the first matching entry wins.
                    if (notifyClearConfig != null && StringUtils.equalsIgnoreCase(plan, notifyClearConfig.testPlan)) {
                        return notifyClearConfig;
                    }
                }
                return null;
            } else {
                return null;
            }
        }
    }


    private String getUserPlan() {
        // Maps the experiment group to the plan label used in the config; any other group yields
        // an empty string.
        if (NAB.A.equals(NewABDefine.HAGO_PUSH_DISMISS_ANDROID.getTest())) {
            return "A";
        } else if (NAB.B.equals(NewABDefine.HAGO_PUSH_DISMISS_ANDROID.getTest())) {
            return "B";
        } else if (NAB.C.equals(NewABDefine.HAGO_PUSH_DISMISS_ANDROID.getTest())) {
            return "C";
        } else {
            return "";
        }
    }

}
