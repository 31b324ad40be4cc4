package com.dalrevex.sdk.common.interfaces;

/**
 * Common type of every result callback; DispatcherManager finds the concrete kind at run time.
 */
public interface Dispatcher<T> {
}
