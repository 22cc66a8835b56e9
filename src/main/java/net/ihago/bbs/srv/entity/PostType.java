package net.ihago.bbs.srv.entity;

/**
 * Whether a post is a root post or a comment on one.
 */
public enum PostType {
    POST_TYPE_ROOT(1),
    POST_TYPE_COMMENT(2);

    /**
     * Values start at 1, so ordinal() is one less than getValue().
     */
    private final int value;

    PostType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
