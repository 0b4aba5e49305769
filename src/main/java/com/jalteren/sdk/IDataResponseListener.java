package com.jalteren.sdk;

/**
 * Receives the outcome of a request: the result, or the error that ended it.
 *
 * @param <T> type of the result
 */
public interface IDataResponseListener<T> {
    void onResult(T result);

    void onError(Error error);
}
