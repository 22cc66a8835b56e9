package com.yy.appbase.http.utils;

import com.yy.base.logger.MLog;
import com.yy.base.utils.filestorage.FileStorageUtils;

/**
 * Keeps the network config text on disk, in the file "NetworkConfig", for the network layer.
 */
public class NetConfigUtils {
    private static final String TAG = "NetConfigUtils";
    private static final String FILE_NAME = "NetworkConfig";

    public static void savaJsonToFile(String json) {
        // Only the length is logged, not the config text; null logs as 0 and is still passed on to
        // be saved.
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "savaJsonToFile length: %d", json == null ? 0 : json.length());
        }
        FileStorageUtils.getInstance().saveToFile(true, json, FILE_NAME);
    }
}
