package com.yy.hiyo.module.floatwindow;

/**
 * Screen state changes, as delivered by ScreenBroadcastReceiver.
 */
public interface ScreenStateListener {

    /** The screen turned on (ACTION_SCREEN_ON). */
    void screenOnCallBack();

    /** The screen turned off (ACTION_SCREEN_OFF). */
    void screenOffCallBack();

    /** The user unlocked the device (ACTION_USER_PRESENT). */
    void screenPresentCallBack();
}
