/*
 * A two-argument callback that returns nothing and may throw any Throwable.
 */
package com.dalrevex.sdk.functions;

public interface BiConsumer<T, U> {
    void accept(T t, U u) throws Throwable;
}
