package com.yy.appbase.resource.file;

/**
 * Names the folders that ResourcePersist keeps resource files in.
 */
public class ResPersistUtils {

    /**
     * A resource folder; {@link #dir} is its name under <external cache>/persist/.
     */
    public enum Dir {
        COMMON("common");

        public final String dir;

        Dir(String dir) {
            this.dir = dir;
        }
    }
}
