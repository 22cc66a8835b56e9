package com.yy.appbase.resource.file;

/**
 * A resource file to keep on disk: where to download it, the MD5 of its content (empty when
 * unknown) and the download speed limit it asks for in KB/s (0 or less takes the default).
 */
public class ResInfo {

    /**
     * Fixed when built and never checked, so a null url or md5 is handed back as given.
     */
    private final String url;
    private final String md5;
    private final int speed;

    public ResInfo(String url, String md5, int speed) {
        this.url = url;
        this.md5 = md5;
        this.speed = speed;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public int getSpeed() {
        return speed;
    }
}
