package com.yy.appbase.push;

import com.google.gson.Gson;

/**
 * The notify id of a shown push and the id of its group. Its text form is its JSON, because it is
 * put into payload JSON and NotificationManager.cancelNotification parses that text back; equal
 * ids make equal infos, so a parsed copy finds the original in PushNotification's group lists.
 */
public class NotifyIdInfo {
    /**
     * Gson is thread-safe, so one instance serves every toString.
     */
    private static final Gson GSON = new Gson();

    private final int notifyId;
    private final int groupId;

    public NotifyIdInfo(int notifyId, int groupId) {
        this.notifyId = notifyId;
        this.groupId = groupId;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public int getGroupId() {
        return groupId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NotifyIdInfo)) {
            return false;
        }
        NotifyIdInfo other = (NotifyIdInfo) o;
        return notifyId == other.notifyId && groupId == other.groupId;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, so a parsed copy also finds the original in hashed collections;
        // e.g. (5, 20001) gives 31*5+20001 = 20156.
        return 31 * notifyId + groupId;
    }

    @Override
    public String toString() {
        return GSON.toJson(this);
    }
}
