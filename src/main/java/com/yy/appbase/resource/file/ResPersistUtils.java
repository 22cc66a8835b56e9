package com.yy.appbase.resource.file;

import java.util.Set;

/**
 * The app's calls to the resource files: each hands on to the one ResourcePersist of the process,
 * and names the folders that it keeps resource files in.
 */
public class ResPersistUtils {

    /**
     * Created when the class loads; every call below hands on to this one object.
     */
    private static final ResourcePersist sResourcePersist = new ResourcePersist();

    /**
     * A resource folder; {@link #dir} is its name under <external cache>/persist/.
     */
    public enum Dir {
        /**
         * The dir string is the folder name on disk, so changing it leaves files saved under the
         * old name out of reach.
         */
        COMMON("common");

        public final String dir;

        Dir(String dir) {
            this.dir = dir;
        }
    }

    public static void preLoad(Dir dir, Set<ResInfo> urls) {
        sResourcePersist.preLoad(dir, urls);
    }

    public static String fetchFilePath(Dir dir, String url) {
        return sResourcePersist.fetchFilePath(dir, url);
    }

    /**
     * Like the call above, but the answer comes through callback.
     */
    public static void fetchFilePath(Dir dir, String url, IFetchResourceFilePath callback) {
        sResourcePersist.fetchFilePath(dir, url, callback);
    }

    public static void fetchFilePathWithDownload(Dir dir, ResInfo resInfo, IFetchResourceWithDownload callback) {
        sResourcePersist.fetchFilePathWithDownload(dir, resInfo, callback);
    }

    public static void fetchFilePathWithDownload(Dir dir, ResInfo resInfo, boolean autoDownload, IFetchResourceWithDownload callback) {
        sResourcePersist.fetchFilePathWithDownload(dir, resInfo, autoDownload, callback);
    }

    public static void delete(Dir dir, String url) {
        sResourcePersist.delete(dir, url);
    }
}
