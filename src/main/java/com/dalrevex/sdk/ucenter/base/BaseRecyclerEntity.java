package com.dalrevex.sdk.ucenter.base;

/**
 * Marker of the items a BaseRecyclerViewAdapter lists.
 */
public interface BaseRecyclerEntity {
}
