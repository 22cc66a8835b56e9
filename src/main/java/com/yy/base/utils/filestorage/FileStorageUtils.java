package com.yy.base.utils.filestorage;

import android.content.Context;

import com.yy.base.env.RuntimeContext;
import com.yy.base.logger.MLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Text files of the app: inner ones in its private files dir, the others in its external cache
 * dir.
 */
public final class FileStorageUtils {

    private static final String TAG = "FileStorageUtils";

    private FileStorageUtils() {
    }

    /**
     * The instance is made on the first getInstance call, and class init makes that thread-safe.
     */
    private static final class Holder {
        private static final FileStorageUtils INSTANCE = new FileStorageUtils();
    }

    public static FileStorageUtils getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The app's external cache dir, or its inner cache dir when external storage is missing.
     */
    public File getExternalCacheRootDir() {
        Context context = RuntimeContext.sApplicationContext;
        // Null when external storage is not available.
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    private File file(boolean inner, String name) {
        // The directory is not created here. If it is missing, saveToFile fails and logs.
        File dir = inner ? RuntimeContext.sApplicationContext.getFilesDir() : getExternalCacheRootDir();
        return new File(dir, name);
    }

    /**
     * Writes data (null as empty) as the whole content of the file name.
     *
     * @param inner true for the app's private files dir, false for its external cache dir
     */
    public void saveToFile(boolean inner, String data, String name) {
        // Opening truncates the old content, so a failed write can leave the file empty or
        // partial.
        try (OutputStream out = new FileOutputStream(file(inner, name))) {
            // Writes UTF-8, the charset getStrFromFile decodes with.
            out.write((data == null ? "" : data).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // The error is only logged, so the caller cannot tell the write failed.
            MLog.error(TAG, "saveToFile %s failed", name, e);
        }
    }

    /**
     * The content of the file name, or null when there is none.
     *
     * @param inner as for saveToFile
     */
    public String getStrFromFile(boolean inner, String name) {
        File file = file(inner, name);
        // A missing file gives null, and an existing empty file gives "".
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            MLog.error(TAG, "getStrFromFile %s failed", name, e);
            // A read failure also gives null, the same as a missing file.
            return null;
        }
    }
}
