package common;

/**
 * The header of a service message: the service name and, in an answer, the result code (0 is
 * success).
 */
public final class Header {

    public final String sname;
    public final int code;

    /**
     * Both fields are final; build a new Header to change either.
     */
    public Header(String sname, int code) {
        this.sname = sname;
        this.code = code;
    }
}
