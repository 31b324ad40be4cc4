/*
 * Runs a countdown by posting one tick Runnable to the main looper again and again. Each tick
 * subtracts the interval under the object's lock, reschedules itself unless time has run out, and
 * then calls the listener outside the lock. start, stop and reset share the running flag and the
 * remaining time, so stop pauses and keeps the remaining time while reset restores the full time.
 */
package com.dalrevex.sdk.event.countdowntimer;

import android.os.Handler;
import android.os.Looper;

/**
 * A countdown of millisInFuture ms that ticks every countDownInterval ms. It runs on the main
 * looper, so it may be created and driven from any thread.
 */
public class CountDownTimerSupport {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long millisInFuture;
    private final long countDownInterval;
    private long millisUntilFinished;
    private boolean running;
    private OnCountDownTimerListener listener;

    /**
     * E.g. 5000 ms with 2000 ms ticks: after 2000 ms onTick(3000), after 2000 more onTick(1000),
     * then after 1000 more the remainder clamps to 0 and onFinish runs.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            boolean finished;
            long left;
            synchronized (CountDownTimerSupport.this) {
                // A tick already dequeued before stop or reset removed it still runs; this check
                // makes it do nothing.
                if (!running) {
                    return;
                }
                // The interval is subtracted each tick rather than real elapsed time, and clamped
                // at 0 so a short last step finishes cleanly.
                millisUntilFinished = Math.max(0, millisUntilFinished - countDownInterval);
                left = millisUntilFinished;
                finished = left == 0;
                running = !finished;
                if (!finished) {
                    // The last wait is shortened to what is left, so finishing is not delayed past
                    // the full time.
                    handler.postDelayed(this, Math.min(countDownInterval, left));
                }
            }
            // The listener is called after the lock is released, so its own code never runs while
            // the timer's monitor is held.
            if (listener != null) {
                if (finished) {
                    listener.onFinish();
                } else {
                    listener.onTick(left);
                }
            }
        }
    };

    public CountDownTimerSupport(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
        this.millisUntilFinished = millisInFuture;
    }

    public void setOnCountDownTimerListener(OnCountDownTimerListener listener) {
        this.listener = listener;
    }

    /**
     * Starts, or goes on after stop(); a finished countdown starts over. No effect while running.
     */
    public synchronized void start() {
        if (running) {
            return;
        }
        // A finished countdown has 0 left; refilling it here is what lets start() run it again.
        // With millisInFuture 0 the first tick finishes at once.
        if (millisUntilFinished == 0) {
            millisUntilFinished = millisInFuture;
        }
        running = true;
        // The first callback comes one interval after start, not immediately.
        handler.postDelayed(tick, Math.min(countDownInterval, millisUntilFinished));
    }

    /**
     * Stops without a callback and sets the full time again.
     */
    public synchronized void reset() {
        // Removing the pending tick first keeps an old tick from running after the time is
        // restored.
        handler.removeCallbacks(tick);
        running = false;
        millisUntilFinished = millisInFuture;
    }

    /**
     * Stops a running countdown and calls onCancel.
     */
    public void stop() {
        boolean wasRunning;
        synchronized (this) {
            // millisUntilFinished is left as it is, so a later start() resumes from the paused
            // point.
            handler.removeCallbacks(tick);
            wasRunning = running;
            running = false;
        }
        // onCancel is sent only when a countdown was actually running, so repeated stop() calls
        // are silent.
        if (wasRunning && listener != null) {
            listener.onCancel();
        }
    }
}
