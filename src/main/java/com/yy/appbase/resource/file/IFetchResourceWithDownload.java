package com.yy.appbase.resource.file;

/**
 * Answers a file path lookup that may download the file first: {@link #onFetch} with the path,
 * or {@link #onError()} when the download failed.
 */
public interface IFetchResourceWithDownload extends IFetchResourceFilePath {

    /**
     * Called instead of onFetch when downloading the file fails.
     */
    void onError();
}
