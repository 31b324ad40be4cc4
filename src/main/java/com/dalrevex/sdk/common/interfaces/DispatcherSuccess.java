/*
 * Callback for a successful result with a message and typed data.
 */
package com.dalrevex.sdk.common.interfaces;

public interface DispatcherSuccess<T> extends Dispatcher<T> {
    void onSuccess(String msg, T data);
}
