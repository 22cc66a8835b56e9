package com.yy.appbase.push;

/**
 * The groups pushes are bundled in. The id is also the notify id of the group's summary, so it
 * keeps clear of the children's ids (small counters, 10000 to 10003, the MIUI offset), and it is
 * the "channel_type" of a push in events and in the push clear config.
 */
public enum GroupType {
    /**
     * Ids are 20001 and up, clear of the child notify ids 10000 to 10003; a new group needs an id
     * outside that range too.
     */
    IM_MESSAGES(20001, "Messages"),
    CHANNEL_MESSAGES(20002, "Channel messages"),
    PUSH_BACKSTAGE(20003, "News"),
    NOTIFICATIONS(20004, "Notifications");

    private final int id;
    private final String visibleName;

    GroupType(int id, String visibleName) {
        this.id = id;
        this.visibleName = visibleName;
    }

    public int getId() {
        return id;
    }

    public String getVisibleName() {
        return visibleName;
    }
}
