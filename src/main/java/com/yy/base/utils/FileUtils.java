package com.yy.base.utils;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * The url made safe as a file name: every character but letters, digits, '.', '-' and '_'
     * becomes '_'.
     */
    public static String fixFileName(String url) {
        return url.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
