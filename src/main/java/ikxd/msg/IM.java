/*
 * Holds one message of the message service, made by setting fields on Builder and then calling
 * build. Any field left unset on the builder stays null in the message. The same builder can build
 * more messages from its current values.
 */
package ikxd.msg;

import common.Header;

/**
 * A message of the message service: a header, the request kind and its body.
 */
public final class IM {

    public final Header header;
    public final Uri uri;
    public final BanInfoReq ban_info_req;
    public final BanInfoRes ban_info_res;

    /**
     * The builder's references are copied into final fields, so later builder calls do not change
     * a message already built.
     */
    private IM(Builder builder) {
        header = builder.header;
        uri = builder.uri;
        ban_info_req = builder.ban_info_req;
        ban_info_res = builder.ban_info_res;
    }

    public static final class Builder {
        private Header header;
        private Uri uri;
        private BanInfoReq ban_info_req;
        private BanInfoRes ban_info_res;

        public Builder header(Header header) {
            this.header = header;
            return this;
        }

        public Builder uri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder ban_info_req(BanInfoReq ban_info_req) {
            this.ban_info_req = ban_info_req;
            return this;
        }

        public Builder ban_info_res(BanInfoRes ban_info_res) {
            this.ban_info_res = ban_info_res;
            return this;
        }

        public IM build() {
            return new IM(this);
        }
    }
}
