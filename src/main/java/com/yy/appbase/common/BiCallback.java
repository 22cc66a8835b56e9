package com.yy.appbase.common;

/**
 * The answer of an asynchronous call: {@link #onSuccess} with its result, or {@link #onError}
 * with what failed.
 */
public interface BiCallback<S, E> {

    /**
     * Receives the call's result; onError receives the failure instead.
     */
    void onSuccess(S data);

    void onError(E error);
}
