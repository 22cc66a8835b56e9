package com.yy.appbase.push.pushhiido;

/**
 * Answers an asynchronous query with its result.
 */
public interface ISimpleCallback<T> {

    /**
     * Called with the query's result; there is no failure callback.
     */
    void onSuccess(T result);
}
