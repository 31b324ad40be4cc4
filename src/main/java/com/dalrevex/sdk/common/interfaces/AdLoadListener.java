/*
 * Callbacks for loading an ad: start, failure with a message, or success with an identifier.
 */
package com.dalrevex.sdk.common.interfaces;

public interface AdLoadListener {
    void onAdLoadStart();

    void onAdLoadFail(String msg);

    void onAdLoadSuccess(String identify);
}
