package ikxd.msg;

/**
 * The "type" of a push payload: what the payload carries.
 */
public enum PushPayloadType {
    kPushPayloadIm(1),
    kPushPayloadUInfo(2),
    kPushPayloadFriend(3);

    /**
     * Use the wire value, never ordinal(), which is one less here.
     */
    private final int value;

    PushPayloadType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
