/*
 * Combines success, failure (code and message) and exception callbacks in one listener.
 */
package com.dalrevex.sdk.common.interfaces;

public interface DispatcherCallback<T> extends Dispatcher<T> {
    void onSuccess(String msg, T data);

    void onFailure(int code, String msg);

    void onError(Exception e);
}
