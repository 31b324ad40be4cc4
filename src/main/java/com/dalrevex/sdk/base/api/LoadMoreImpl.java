/*
 * A single-method callback contract; the implementer fetches and appends further rows itself.
 */
package com.dalrevex.sdk.base.api;

/**
 * Asked for the next page when a list has shown its last row.
 */
public interface LoadMoreImpl {
    void onLoadMore();
}
