package ikxd.msg;

/**
 * Where a push comes from; its value is the "push_source" text of a push. Source 6 has no
 * constant here (the ongoing rule of the notification names it as text).
 */
public enum PushSourceType {
    kPushSourceUnknown(0),
    kPushSourceOther(1),
    kPushSourceGameInvite(2),
    kPushSourceUserChat(3),
    kPushSourceChannel(4),
    kPushSourceChannelInvite(5),
    /**
     * Values skip 6, so from here on value and ordinal() differ by two.
     */
    kPushSourceBBSPostLike(7),
    kPushSourceBBSCommentLike(8);

    private final int value;

    PushSourceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant of that value, or null for a value this side does not know.
     */
    public static PushSourceType fromValue(int value) {
        // Linear scan. Returns null for unknown values such as 6, so callers must handle null.
        for (PushSourceType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
