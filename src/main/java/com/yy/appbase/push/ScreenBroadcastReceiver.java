/*
 * Forwards screen-on, screen-off and unlock broadcasts to the listener given at construction by
 * calling its matching callback. Other actions are ignored.
 */
package com.yy.appbase.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yy.base.logger.MLog;
import com.yy.hiyo.module.floatwindow.ScreenStateListener;

/**
 * 锁屏广播接收
 */
public class ScreenBroadcastReceiver extends BroadcastReceiver {
    private static String TAG = "ScreenBroadcastReceiver";
    private ScreenStateListener screenStateListener;
    private String action = null;

    public ScreenBroadcastReceiver(ScreenStateListener screenStateListener) {
        this.screenStateListener = screenStateListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is recorded before the null check, so it is kept even when no listener is
        // set.
        action = intent.getAction();
        // Without a listener, the broadcast is dropped.
        if (screenStateListener == null) {
            return;
        }

        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            // 开屏
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "开屏");
            }
            screenStateListener.screenOnCallBack();
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            // 锁屏
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "锁屏");
            }
            screenStateListener.screenOffCallBack();
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            // 解锁
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "解锁");
            }
            // The user-present broadcast is sent once the keyguard is dismissed, which is after
            // screen on.
            screenStateListener.screenPresentCallBack();
        }
    }

}
