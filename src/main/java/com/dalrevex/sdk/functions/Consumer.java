/*
 * A one-argument callback that returns nothing and may throw any Throwable.
 */
package com.dalrevex.sdk.functions;

public interface Consumer<T> {
    void accept(T t) throws Throwable;
}
