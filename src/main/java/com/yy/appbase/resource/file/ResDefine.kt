package com.yy.appbase.resource.file

/**
 * Download speed limits of resource files.
 */
class ResDefine {
    /**
     * Example: 200 KB/s gives 200 * 1024 / 1000 = 204 bytes per millisecond, the remainder
     * dropped.
     */
    companion object {
        /** KB/s used when a ResInfo asks for no speed (0 or less). */
        private const val DEFAULT_SPEED_KB = 200

        /**
         * Maps a ResInfo's speed in KB/s to the downloader's limit, in bytes per millisecond.
         */
        fun getLimitSpeed(speed: Int): Long = (if (speed > 0) speed else DEFAULT_SPEED_KB) * 1024L / 1000
    }
}
