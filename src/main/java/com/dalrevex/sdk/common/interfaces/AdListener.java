/*
 * Callbacks for one ad playback: start, end, click, reward or close, and failure with a message.
 */
package com.dalrevex.sdk.common.interfaces;

public interface AdListener {
    void onAdPlayStart();

    void onAdPlayEnd();

    void onAdPlayFailed(String msg);

    void onAdPlayClicked();

    void onAdPlayReward(String msg);

    void onAdPlayClose();
}
