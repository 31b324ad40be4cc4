/*
 * A callback with no arguments and no result, so the work must carry its own state.
 */
package com.dalrevex.sdk.base.plugin;

/**
 * Work that runs only while a plugin or channel is enabled.
 */
public interface EnableDoing {
    void doing();
}
