/*
 * Callback for a request that ended in an exception rather than a result.
 */
package com.dalrevex.sdk.common.interfaces;

public interface DispatcherError<T> extends Dispatcher<T> {
    void onError(Exception e);
}
