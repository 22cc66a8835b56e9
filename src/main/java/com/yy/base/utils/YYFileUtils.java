package com.yy.base.utils;

import java.io.File;

public final class YYFileUtils {

    private YYFileUtils() {
    }

    /**
     * Deletes the file, or the directory with everything in it.
     *
     * @return whether it is gone
     */
    public static boolean deleteFile(File file) {
        // listFiles is null for a plain file, so a plain file goes straight to delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // A file that was already gone counts as deleted.
        return file.delete() || !file.exists();
    }
}
