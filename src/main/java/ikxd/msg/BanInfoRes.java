package ikxd.msg;

/**
 * The push ban state of the account: IsBan 0 means pushes are allowed.
 */
public final class BanInfoRes {

    public final int IsBan;

    /**
     * Fixed at construction; there are no setters.
     */
    public BanInfoRes(int IsBan) {
        this.IsBan = IsBan;
    }
}
