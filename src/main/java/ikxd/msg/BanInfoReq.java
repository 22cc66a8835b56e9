package ikxd.msg;

/**
 * Asks whether pushes are banned for the signed-in account; the connection names the account.
 */
public final class BanInfoReq {

    public static final class Builder {
        public BanInfoReq build() {
            // No fields: the request carries only its kind.
            return new BanInfoReq();
        }
    }
}
