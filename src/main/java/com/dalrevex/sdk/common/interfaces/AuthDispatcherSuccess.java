/*
 * Login success callback with an extra overload that passes the request url beside the message and
 * data.
 */
package com.dalrevex.sdk.common.interfaces;

/**
 * A success callback that also learns which request url produced the login.
 */
public interface AuthDispatcherSuccess<T> extends DispatcherSuccess<T> {
    void onSuccess(String msg, String url, T data);
}
