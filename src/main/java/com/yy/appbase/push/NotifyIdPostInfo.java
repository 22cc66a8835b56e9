package com.yy.appbase.push;

/**
 * The last notification shown for a post's likes, with the running like count.
 */
public class NotifyIdPostInfo {
    private final NotifyIdInfo notifyIdInfo;
    private final String postId;
    private final int count;

    /**
     * Immutable; a changed count needs a new instance.
     */
    public NotifyIdPostInfo(NotifyIdInfo notifyIdInfo, String postId, int count) {
        this.notifyIdInfo = notifyIdInfo;
        this.postId = postId;
        this.count = count;
    }

    public NotifyIdInfo getNotifyIdInfo() {
        return notifyIdInfo;
    }

    public int getCount() {
        return count;
    }
}
