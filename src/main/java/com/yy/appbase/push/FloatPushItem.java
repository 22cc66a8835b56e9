package com.yy.appbase.push;

import java.io.Serializable;

/**
 * A push shown in the float window; it travels to the float window activity as an Intent extra.
 */
public class FloatPushItem implements Serializable {

    /**
     * Fixed so a serialized item still reads back after compatible changes such as added fields;
     * new fields then read as their defaults.
     */
    private static final long serialVersionUID = 1L;

    private String pushSource;
    private long pushId;
    private long uid;
    private String imageUrl;
    private String title;
    private String content;

    public void setPushSource(String pushSource) {
        this.pushSource = pushSource;
    }

    public void setPushId(long pushId) {
        this.pushId = pushId;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
