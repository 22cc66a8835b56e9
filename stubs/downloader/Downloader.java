// Small working replacement of the download engine: downloads one url to one path over
// HttpURLConnection on a thread of its own, with resume, an md5 check and a speed limit.
package downloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;

/**
 * Downloads into "folder.tmp/name" (out of path's folder, which ResourcePersist sweeps) and moves
 * it to path once complete (and its md5 matches), so path only ever holds a whole file. With
 * continue-transfer on, a partial file left there by an earlier try is resumed with a Range
 * request.
 */
public class Downloader {

    /** Connection or file failure, or an HTTP status that is not 2xx. */
    public static final int ERROR_NETWORK = 1;
    /** The downloaded file's md5 is not the one given. */
    public static final int ERROR_MD5 = 2;

    private final String url;
    private final String path;
    private final long speedLimit;
    private final int group;
    private final boolean continueTransfer;
    private final String checkType;
    private final String checkValue;
    private final IDownloadCallback callback;

    private Downloader(Builder builder) {
        url = builder.url;
        path = builder.path;
        speedLimit = builder.speedLimit;
        group = builder.group;
        continueTransfer = builder.continueTransfer;
        checkType = builder.checkType;
        checkValue = builder.checkValue;
        callback = builder.callback;
    }

    public void start() {
        new Thread(this::download, "Downloader-group-" + group).start();
    }

    private void download() {
        callback.onStart(this);
        File file = new File(path);
        File temp = new File(file.getParent() + ".tmp", file.getName());
        try {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            temp.getParentFile().mkdirs();
            long have = continueTransfer && temp.exists() ? temp.length() : 0;
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (have > 0) {
                    conn.setRequestProperty("Range", "bytes=" + have + "-");
                }
                int code = conn.getResponseCode();
                if (code == 416) {
                    // The partial file is no part of what the server has now: start over next time.
                    temp.delete();
                }
                if (code / 100 != 2) {
                    callback.onError(this, ERROR_NETWORK, "http status " + code);
                    return;
                }
                if (code != HttpURLConnection.HTTP_PARTIAL) {
                    have = 0;
                }
                long length = conn.getContentLengthLong();
                long total = length < 0 ? -1 : have + length;
                try (InputStream in = conn.getInputStream();
                     OutputStream out = new FileOutputStream(temp, have > 0)) {
                    byte[] buf = new byte[8192];
                    long cur = have;
                    long read = 0;
                    long begin = System.currentTimeMillis();
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        cur += n;
                        read += n;
                        callback.onProgressChange(this, total, cur);
                        if (speedLimit > 0) {
                            // speedLimit is in bytes per millisecond.
                            long wait = read / speedLimit - (System.currentTimeMillis() - begin);
                            if (wait > 0) {
                                Thread.sleep(wait);
                            }
                        }
                    }
                }
            } finally {
                conn.disconnect();
            }
            if ("md5".equalsIgnoreCase(checkType)) {
                String md5 = md5(temp);
                if (!md5.equalsIgnoreCase(checkValue)) {
                    temp.delete();
                    callback.onError(this, ERROR_MD5, "md5 " + md5 + " is not " + checkValue);
                    return;
                }
            }
            Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            callback.onComplete(this);
        } catch (Exception e) {
            callback.onError(this, ERROR_NETWORK, String.valueOf(e));
        }
    }

    private static String md5(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                digest.update(buf, 0, n);
            }
        }
        return String.format("%032x", new BigInteger(1, digest.digest()));
    }

    public static class Builder {

        private final String url;
        private final String path;
        private long speedLimit;
        private int group;
        private boolean continueTransfer;
        private String checkType;
        private String checkValue;
        private IDownloadCallback callback;

        public Builder(String url, String path) {
            this.url = url;
            this.path = path;
        }

        /**
         * @param limit bytes per millisecond; 0 or less downloads without a limit
         */
        public Builder setTaskSpeedLimitPerMicsecondValue(long limit) {
            speedLimit = limit;
            return this;
        }

        public Builder setTaskGroup(int group) {
            this.group = group;
            return this;
        }

        public Builder setSupportContinueTransfer(boolean support) {
            continueTransfer = support;
            return this;
        }

        /**
         * @param type  the check to make on the finished file; "md5" is the one known
         * @param value the expected value, hex
         */
        public Builder setFileEtagCheckContent(String type, String value) {
            checkType = type;
            checkValue = value;
            return this;
        }

        public Builder setCallBack(IDownloadCallback callback) {
            this.callback = callback;
            return this;
        }

        public Downloader build() {
            return new Downloader(this);
        }
    }
}
