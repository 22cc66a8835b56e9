/*
 * Holds lock-screen push items and shows one in a separate activity the next time the screen turns
 * on. addLockScreenPush puts each new item at the head of an in-memory list and also writes it as
 * JSON to one shared-preferences slot, so the newest item can outlive the process. After
 * registerScreenReceiver, a screen-on broadcast reaches onScreenOn. Unless setShowingLockActivity
 * has set the showing flag, onScreenOn takes one item and starts the activity with it as an intent
 * extra.
 */
package com.yy.appbase.push.lockscreen;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.yy.appbase.AppKeysDef;
import com.yy.appbase.push.PushPref;
import com.yy.appbase.push.ScreenBroadcastReceiver;
import com.yy.base.env.RuntimeContext;
import com.yy.base.logger.MLog;
import com.yy.base.utils.FP;
import com.yy.hiyo.module.floatwindow.ScreenStateListener;

import ikxd.msg.StyleType;

import java.util.LinkedList;

public class LockScreenPushManager {

    public static final String TAG = "LockScreenPushManager";

    public static final String DATA_KEY = "lock_data_info";

    /**
     * Holder class gives a lazy singleton: the instance is built when getInstance first loads
     * SingleHolder, and the JVM's class initialization guards it.
     */
    private static class SingleHolder {
        public static LockScreenPushManager mInstance = new LockScreenPushManager();
    }

    public static LockScreenPushManager getInstance() {
        return SingleHolder.mInstance;
    }

    private LockScreenPushManager() {
        mGson = new Gson();
    }

    /**
     * While true, onScreenOn returns before consuming anything, so queued items wait for a later
     * screen-on.
     */
    private boolean isShowingLockActivity = false;
    private Gson mGson;

    public void setShowingLockActivity(boolean showingLockActivity) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "setShowingLockActivity: %s", showingLockActivity);
        }
        isShowingLockActivity = showingLockActivity;
    }

    public void registerScreenReceiver() {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "registerScreenReceiver");
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Each call registers a new receiver with the application context, so each registration
        // delivers its own screen-on callback.
        RuntimeContext.sApplicationContext.registerReceiver(new ScreenBroadcastReceiver(mScreenStateListener), filter);
    }

    private ScreenStateListener mScreenStateListener = new ScreenStateListener() {
        @Override
        public void screenOnCallBack() {
            LockScreenPushManager.this.onScreenOn();
        }

        @Override
        public void screenOffCallBack() {
            LockScreenPushManager.this.onScreenOff();
        }

        // Unlock (ACTION_USER_PRESENT) events arrive here and are ignored; only screen-on can show
        // a push.
        @Override
        public void screenPresentCallBack() {

        }
    };


    private void onScreenOff() {
        MLog.debug(TAG, "onScreenOff");
    }

    private void onScreenOn() {
        if (isShowingLockActivity) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "onScreenOn isShowingLockActivity!!!");
            }
            return;
        }
        // Taking an item removes it from where it came from; with nothing in the list or the
        // cache, no activity is started.
        LockScreenInfo info = consumeLockScreenInfo();
        if (info == null) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "onScreenOn info is empty!!!");
            }
            return;
        }
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "onScreenOn showLockPush style: %s title: %s  content: %s", info.style, info.title, info.content);
        }
        Intent intent = new Intent();
        // The activity is addressed by a class-name string inside the app package. NEW_TASK is
        // needed because the start comes from the application context, not from an activity.
        ComponentName cn = new ComponentName(AppKeysDef.getAppPackageName(),
                "com.yy.hiyo.module.push.lockscreen.LockScreenPushActivity");
        intent.setComponent(cn);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra(DATA_KEY, info);
        RuntimeContext.sApplicationContext.startActivity(intent);
    }

    /**
     * Newest first: addLockScreenPush adds at the head and consumeLockScreenInfo takes from the
     * head, so the list behaves as a stack.
     */
    private LinkedList<LockScreenInfo> mLockScreenInfoList = new LinkedList<>();

    public boolean isFilterLockScreenPush(int style) {
        return style == StyleType.StyleTypeLockScreen1.getValue() || style == StyleType.StyleTypeLockScreen2.getValue();
    }

    public void addLockScreenPush(int style, String pushSource, String content, String title, String avatar, String payload, long uid, long pushId, String channelType, boolean isShowPush, boolean isOfflineMsg) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "addLockScreenPush style: %s title: %s  content: %s  payload: %s", style, title, content, payload);
        }
        // Each call overwrites the single cached copy, so only the most recently added item can be
        // read back from preferences.
        LockScreenInfo lockScreenInfo = new LockScreenInfo(style, pushSource, content, title, avatar, payload, uid, pushId, channelType, isShowPush, isOfflineMsg);
        mLockScreenInfoList.addFirst(lockScreenInfo);
        saveToCache(lockScreenInfo);//直接排在最前面
    }

    /**
     * Prefers the in-memory head and reads preferences only when the list is empty. Any hit clears
     * the cached copy, even one taken from the list. Example: with list [B, A] and B cached,
     * taking B leaves A only in memory.
     */
    private LockScreenInfo consumeLockScreenInfo() {
        LockScreenInfo lockScreenInfo;
        if (!FP.empty(mLockScreenInfoList)) {
            lockScreenInfo = mLockScreenInfoList.removeFirst();
        } else {
            lockScreenInfo = getFromCache();
        }
        if (lockScreenInfo != null) {
            clearCache();
        }
        return lockScreenInfo;
    }

    private void clearCache() {
        PushPref.getDefaultPrf().edit().remove("lock_sceen_info").apply();
    }

    private void saveToCache(LockScreenInfo lockScreenInfo) {
        PushPref.getDefaultPrf().edit().putString("lock_sceen_info", mGson.toJson(lockScreenInfo)).apply();
    }

    private LockScreenInfo getFromCache() {
        String jsonString = PushPref.getDefaultPrf().getString("lock_sceen_info", "");
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        return mGson.fromJson(jsonString, LockScreenInfo.class);
    }

}
