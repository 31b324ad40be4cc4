/*
 * Two-way outcome of a share, each side carrying a message string.
 */
package com.dalrevex.sdk.share;

/**
 * Result of a share.
 */
public interface ShareCallback {
    void onSuccess(String message);

    void onFailure(String message);
}
