/*
 * Callback for a request that failed with a code and a message.
 */
package com.dalrevex.sdk.common.interfaces;

public interface DispatcherFailure<T> extends Dispatcher<T> {
    void onFailure(int code, String msg);
}
