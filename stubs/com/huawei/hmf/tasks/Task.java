/*
 * Stand-in for Huawei's task result (com.huawei.hmf.tasks, not served by any registry here): a task
 * that is already complete.
 */
package com.huawei.hmf.tasks;

public class Task<T> {
    private final T result;

    private Task(T result) {
        this.result = result;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result);
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        listener.onSuccess(result);
        return this;
    }
}
