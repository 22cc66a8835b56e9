package com.yy.base.utils;

public final class YYImageUtils {

    /**
     * Starts with "?", so it fits only a url that has no query of its own.
     */
    private static final String THUMB_SMALL = "?x-oss-process=image/resize,m_fill,w_75,h_75";

    private YYImageUtils() {
    }

    /**
     * The url suffix that asks the image server for a small (75 x 75 px) resized copy.
     */
    public static String getThumbSmall() {
        return THUMB_SMALL;
    }
}
