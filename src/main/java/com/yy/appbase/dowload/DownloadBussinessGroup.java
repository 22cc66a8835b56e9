package com.yy.appbase.dowload;

/**
 * Task groups of the download engine, one per kind of business download.
 */
public class DownloadBussinessGroup {

    /** Resource files fetched ahead of use. */
    public static final int RESOURCE_PRELOAD = 1;
}
