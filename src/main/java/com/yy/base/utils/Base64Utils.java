package com.yy.base.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class Base64Utils {

    private Base64Utils() {
    }

    /**
     * The UTF-8 text that the Base64 text s encodes; null for null.
     */
    public static String getFromBase64(String s) {
        // Base64.decode throws IllegalArgumentException for text that is not Base64.
        return s == null ? null : new String(Base64.decode(s, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
