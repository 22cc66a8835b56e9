package ikxd.msg;

/**
 * The request kinds of the message service.
 */
public enum Uri {
    kUriBanInfoReq(1);

    /**
     * The wire number of the kind; ordinal() here is 0, not 1.
     */
    private final int value;

    Uri(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
