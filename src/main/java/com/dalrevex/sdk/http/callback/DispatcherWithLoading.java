/*
 * Wraps a Dispatcher so a loading view is shown while a request runs and is hidden on any outcome.
 * The loading view appears as soon as the wrapper is built. Each of onError, onFailure and
 * onSuccess first hides the view and then forwards to DispatcherManager with the wrapped
 * dispatcher. Show and dismiss are both posted through the activity's runOnUiThread, so these
 * callbacks may arrive on any thread.
 */
package com.dalrevex.sdk.http.callback;

import android.app.Activity;
import android.text.TextUtils;

import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.Toaster;
import com.dalrevex.sdk.views.ViewManager;

public class DispatcherWithLoading<T> implements DispatcherCallback<T> {

    private final Dispatcher<T> dispatcher;
    private final Activity activity;
    /**
     * When false, onFailure shows no toast; onError toasts either way.
     */
    private boolean showToast;

    public DispatcherWithLoading(final Activity activity, Dispatcher<T> dispatcher) {
        this.dispatcher = dispatcher;
        this.activity = activity;
        this.showToast = true;
        // The loading view appears at construction, so build this wrapper only when the request is
        // about to be sent.
        show();
    }

    public DispatcherWithLoading(final Activity activity, boolean needShowToast, Dispatcher<T> dispatcher) {
        this.dispatcher = dispatcher;
        this.activity = activity;
        this.showToast = needShowToast;
        show();
    }

    private void dismiss() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewManager.dismissLoading();
            }
        });
    }

    private void show() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewManager.showLoading(activity);
            }
        });
    }


    @Override
    public void onError(Exception e) {
        dismiss();
        String errorMsg = e.getMessage();
        // Only the toast text changes; DispatcherManager still gets the original exception.
        if (!TextUtils.isEmpty(errorMsg) && errorMsg.contains("games.com")) {
            errorMsg = "Connection timed out";
        }

        Toaster.show(activity, errorMsg);
        DispatcherManager.getInstance().onError(dispatcher, e);
    }

    @Override
    public void onFailure(int errCode, String errMsg) {
        dismiss();
        // A failure with code 101 is never toasted, even when showToast is true.
        if (showToast && errCode != 101) {
            Toaster.show(activity, errMsg);
        }
        DispatcherManager.getInstance().onFailure(dispatcher, errCode, errMsg);
    }

    @Override
    public void onSuccess(String msg, T data) {
        dismiss();
        DispatcherManager.getInstance().onSuccess(dispatcher, msg, data);
    }
}
