/*
 * Wraps each observer so it fires only while a fresh value is pending: setValue raises the flag
 * and the first delivery clears it. Both calls must happen on the main thread.
 */
package com.dalrevex.sdk.billing.utils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * LiveData that delivers each value once: an observer that starts observing later does not get a
 * value that was already handled.
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {

    private final AtomicBoolean pending = new AtomicBoolean(false);

    @MainThread
    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull final Observer<? super T> observer) {
        super.observe(owner, new Observer<T>() {
            @Override
            public void onChanged(T t) {
                // compareAndSet lets a single wrapped observer take each value, so with several
                // observers only the first one called sees it, and one that re-subscribes sees
                // nothing until the next setValue.
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged(t);
                }
            }
        });
    }

    @MainThread
    @Override
    public void setValue(T value) {
        pending.set(true);
        super.setValue(value);
    }
}
