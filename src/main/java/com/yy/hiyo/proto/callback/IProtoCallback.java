package com.yy.hiyo.proto.callback;

import androidx.annotation.Nullable;

/**
 * Answers one request sent to the message server.
 */
public interface IProtoCallback<T> {

    /**
     * response may be null, so check it before use.
     */
    void onResponse(@Nullable T response);

    /**
     * @return whether the request should be sent again after a timeout
     */
    boolean retryWhenTimeout(boolean activeNetworkConnected);

    /**
     * @return whether the request should be sent again after an error
     */
    boolean retryWhenError(boolean activeNetworkConnected, String errorMessage, int errorCode);
}
