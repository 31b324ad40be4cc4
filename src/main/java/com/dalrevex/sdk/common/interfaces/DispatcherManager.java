/*
 * Routes result callbacks to a caller-supplied Dispatcher and holds one process-wide
 * UnionListener. Each of onSuccess, onFailure and onError checks the dispatcher's runtime type. A
 * DispatcherCallback receives all three kinds of result, while DispatcherSuccess,
 * DispatcherFailure and DispatcherError each receive only their own kind, and any other Dispatcher
 * is passed over silently.
 */
package com.dalrevex.sdk.common.interfaces;

/**
 * 功能描述：分发UI回调
 */
public class DispatcherManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile DispatcherManager INSTANCE;

    private UnionListener unionListener;

    private DispatcherManager() {
    }

    public static DispatcherManager getInstance() {
        if (INSTANCE == null) {
            synchronized (DispatcherManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DispatcherManager();
                }
            }
        }
        return INSTANCE;
    }

    public UnionListener getUnionListener() {
        return unionListener;
    }

    public <T> void onError(Dispatcher<T> iDispatcherCallback, Exception e) {
        if (iDispatcherCallback == null) {
            return;
        }
        // DispatcherCallback is tested first, so an object that implements it as well as a
        // narrower type is called through DispatcherCallback; a null dispatcher is ignored rather
        // than reported.
        if (iDispatcherCallback instanceof DispatcherCallback) {
            ((DispatcherCallback<T>) iDispatcherCallback).onError(e);
        } else if (iDispatcherCallback instanceof DispatcherError) {
            ((DispatcherError<T>) iDispatcherCallback).onError(e);
        }
    }

    public <T> void onFailure(Dispatcher<T> iDispatcherCallback, int errCode, String errMessage) {
        if (iDispatcherCallback == null) {
            return;
        }
        if (iDispatcherCallback instanceof DispatcherCallback) {
            ((DispatcherCallback<T>) iDispatcherCallback).onFailure(errCode, errMessage);
        } else if (iDispatcherCallback instanceof DispatcherFailure) {
            ((DispatcherFailure<T>) iDispatcherCallback).onFailure(errCode, errMessage);
        }
    }

    public <T> void onSuccess(Dispatcher<T> iDispatcherCallback, String msg, T data) {
        if (iDispatcherCallback == null) {
            return;
        }
        if (iDispatcherCallback instanceof DispatcherCallback) {
            ((DispatcherCallback<T>) iDispatcherCallback).onSuccess(msg, data);
        } else if (iDispatcherCallback instanceof DispatcherSuccess) {
            ((DispatcherSuccess<T>) iDispatcherCallback).onSuccess(msg, data);
        }
    }

    public void setUnionListener(UnionListener unionListener) {
        this.unionListener = unionListener;
    }
}
