/*
 * Downloads a URL to a file with one shared OkHttpClient and reports through the grace Callback,
 * checking an optional MD5 along the way. The request is queued on OkHttp. Its callback thread
 * streams the body into a temporary file while hashing it, then compares the hash and renames the
 * file into place. A bad url, a network error, a non-success status, a hash mismatch and a failed
 * move each end in callback.onFailure. Success ends in onResponse with the final File.
 */
package com.yy.base.okhttp;

import com.yy.base.logger.MLog;
import com.yy.base.utils.StringUtils;
import com.yy.grace.Call;
import com.yy.grace.Callback;
import com.yy.grace.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Plain HTTP downloads with OkHttp, answering through the grace Callback.
 */
public class GraceUtil {

    private static final String TAG = "GraceUtil";

    /**
     * All downloads share this one client, and with it OkHttp's connection pool and dispatcher
     * threads.
     */
    private static final OkHttpClient sClient = new OkHttpClient();

    /**
     * Downloads url to path on OkHttp's threads and answers there. The file is written to
     * "folder.tmp/name" first, out of the folder that ResourcePersist sweeps, and moved onto path
     * only when complete and, if md5 is given, matching it, so a failed download never leaves a
     * file at path.
     */
    public static void downloadFile(String url, String path, String md5, Callback<File> callback) {
        // This empty Call exists only to fill the Call argument of the grace Callback; nothing
        // links it to the OkHttp call.
        Call<File> call = new Call<File>() {
        };
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            // A malformed url is answered like any other failure.
            MLog.error(TAG, "downloadFile bad url: %s", url);
            callback.onFailure(call, e);
            return;
        }
        sClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call httpCall, IOException e) {
                MLog.error(TAG, "downloadFile url: %s failed: %s", url, e);
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(okhttp3.Call httpCall, okhttp3.Response response) {
                File file = new File(path);
                // For path /a/res/x.png the temporary file is /a/res.tmp/x.png, a sibling folder
                // named after the parent with .tmp added.
                File tmp = new File(file.getParent() + ".tmp", file.getName());
                // Closing the response in try-with-resources releases the connection on every exit
                // from this block, including the exceptions thrown below.
                try (okhttp3.Response res = response) {
                    if (!res.isSuccessful()) {
                        throw new IOException("HTTP " + res.code() + " for " + url);
                    }
                    // The hash is computed while the body streams through DigestInputStream, so
                    // the file does not have to be read a second time.
                    MessageDigest digest = MessageDigest.getInstance("MD5");
                    File parent = file.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    tmp.getParentFile().mkdirs();
                    try (InputStream in = new DigestInputStream(res.body().byteStream(), digest);
                         OutputStream out = new FileOutputStream(tmp)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    // Signum 1 makes BigInteger treat the digest as unsigned. %032x pads with
                    // leading zeros, so a digest whose first byte is 0x0a still gives 32 digits
                    // starting with 0a.
                    String fileMd5 = String.format("%032x", new BigInteger(1, digest.digest()));
                    // A null or empty md5 skips the check. The comparison ignores case, so an
                    // upper-case expected hash still matches.
                    if (StringUtils.isNotEmpty(md5) && !md5.equalsIgnoreCase(fileMd5)) {
                        throw new IOException("md5 mismatch for " + url + ": expected " + md5 + ", got " + fileMd5);
                    }
                    // renameTo reports failure by returning false instead of throwing, so the
                    // false is turned into an IOException to reach the failure path.
                    if (!tmp.renameTo(file)) {
                        throw new IOException("cannot move " + tmp + " to " + file);
                    }
                } catch (IOException | NoSuchAlgorithmException e) {
                    // Removes a partial or mismatched temporary file. If the failure came before
                    // the file was created, there is nothing to delete and the call just returns
                    // false.
                    tmp.delete();
                    MLog.error(TAG, "downloadFile url: %s failed: %s", url, e);
                    callback.onFailure(call, e);
                    return;
                }
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "downloadFile url: %s saved to %s", url, path);
                }
                // Reached only after the rename succeeded, so the File handed over is the one at
                // path.
                callback.onResponse(call, new Response<>(file));
            }
        });
    }
}
