package com.yy.appbase.resource.file;

/**
 * Answers a file path lookup: the path of the file, or "" when there is none.
 */
public interface IFetchResourceFilePath {

    /**
     * An empty path means there is no file, so check for "" before using it.
     */
    void onFetch(String path);
}
