package com.yy.appbase.push.lockscreen;

import java.io.Serializable;

/**
 * One push held for the lock screen: the values LockScreenPushManager.addLockScreenPush received.
 * It travels as an Intent extra and is stored in preferences as Gson JSON.
 */
public class LockScreenInfo implements Serializable {

    /**
     * Fixed so an instance still reads back from an Intent extra after compatible changes such as
     * added fields.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Gson writes and reads every one of these fields by name, so renaming a field loses its value
     * in stored JSON.
     */
    public int style;
    public String pushSource;
    public String content;
    public String title;
    public String avatar;
    public String payload;
    public long uid;
    public long pushId;
    public String channelType;
    public boolean isShowPush;
    public boolean isOfflineMsg;

    public LockScreenInfo(int style, String pushSource, String content, String title, String avatar,
                          String payload, long uid, long pushId, String channelType,
                          boolean isShowPush, boolean isOfflineMsg) {
        this.style = style;
        this.pushSource = pushSource;
        this.content = content;
        this.title = title;
        this.avatar = avatar;
        this.payload = payload;
        this.uid = uid;
        this.pushId = pushId;
        this.channelType = channelType;
        this.isShowPush = isShowPush;
        this.isOfflineMsg = isOfflineMsg;
    }
}
