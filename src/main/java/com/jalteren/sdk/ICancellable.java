package com.jalteren.sdk;

/**
 * A pending operation that can be cancelled, such as a request handed back by a manager.
 */
public interface ICancellable {
    /**
     * Cancels the operation; its listener is then not called.
     */
    void cancel();
}
