/*
 * Receives the remaining time on each tick, then either onFinish or, after stop(), onCancel.
 */
package com.dalrevex.sdk.event.countdowntimer;

/**
 * Events of a CountDownTimerSupport, delivered on the main thread.
 */
public interface OnCountDownTimerListener {

    void onTick(long millisUntilFinished);

    void onFinish();

    void onCancel();
}
