/*
 * Stand-in for the TopOn (AnyThink) SDK's start listener (com.anythink, not served by any registry
 * here).
 */
package com.anythink.core.api;

public interface ATSDKInitListener {
    void onSuccess();

    void onFail(String errorMsg);
}
