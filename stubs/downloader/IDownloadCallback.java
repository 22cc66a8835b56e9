// Small working replacement of the download engine: the callback a Downloader reports through.
package downloader;

/**
 * What a {@link Downloader} reports, all on its download thread.
 */
public interface IDownloadCallback {

    void onStart(Downloader downloader);

    void onComplete(Downloader downloader);

    /**
     * @param totalSize the file's full size in bytes, -1 when the server does not say
     * @param curSize   bytes of the file on disk so far
     */
    void onProgressChange(Downloader downloader, long totalSize, long curSize);

    /**
     * @param errorType {@link Downloader#ERROR_NETWORK} or {@link Downloader#ERROR_MD5}
     */
    void onError(Downloader downloader, int errorType, String errorInfo);
}
