/*
 * Signs in as a visitor through UnionHttpApi and retries the same request on errors and failures
 * before handing the result to the caller's dispatcher through DispatcherManager. The retry
 * counter is an instance field shared across calls: each retry re-enters defaultLogin, and the
 * counter is reset only when the method gives up. On success the latest login type is cached as
 * visitor and tracking events are sent.
 */
package com.dalrevex.sdk.base.api;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.base.event.SDKTrackManager;
import com.dalrevex.sdk.bean.UnionConstants;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.callback.DispatcherWithLoading;
import com.dalrevex.sdk.http.request.UnionReqBody;

public abstract class QuickLogin {

    /**
     * With maxRetryTimes 3, failures raise the counter to 1, 2 and 3 and retry each time; the
     * fourth failure makes it 4, which is greater than 3, so up to four requests are sent.
     */
    protected int curRetryTimes = 0;
    protected int maxRetryTimes = 3;

    public void defaultLogin(Activity activity, Dispatcher<UnionUser> iDispatcherCallback) {
        // In sandbox the first failure is reported at once; the value stays 0 on this instance
        // afterwards.
        if (MetaData.getInstance(activity).isSandbox()) {
            this.maxRetryTimes = 0;
        }
        DispatcherWithLoading<UnionUser> dispatcher = new DispatcherWithLoading<>(activity, new DispatcherCallback<UnionUser>() {
            @Override
            public void onError(Exception e) {
                curRetryTimes++;
                if (curRetryTimes > maxRetryTimes) {
                    curRetryTimes = 0;
                    SDKTrackManager.getInstance().trackEvent(activity, "sdk_login_error");
                    DispatcherManager.getInstance().onError(iDispatcherCallback, e);
                } else {
                    // Each retry builds a new loading dispatcher and sends a new request.
                    defaultLogin(activity, iDispatcherCallback);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                curRetryTimes++;
                // Failure codes 1023 and 1050 are reported immediately, without a retry.
                if (curRetryTimes > maxRetryTimes || code == 1023 || code == 1050) {
                    curRetryTimes = 0;
                    SDKTrackManager.getInstance().trackEvent(activity, "sdk_login_failure");
                    DispatcherManager.getInstance().onFailure(iDispatcherCallback, code, message);
                } else {
                    defaultLogin(activity, iDispatcherCallback);
                }
            }

            @Override
            public void onSuccess(String message, UnionUser data) {
                // The login type is cached before the caller's callback runs.
                Cache.getInstance().getFileCache(activity.getApplicationContext()).writeString(UnionConstants.CACHE_KEY_LATEST_LOGIN_TYPE, UnionConstants.LOGIN_TYPE_VISITOR);
                // A newly created account also gets a register event, in addition to the login
                // success event.
                if (data.isCreate()) {
                    SDKTrackManager.getInstance().trackRegisterEvent(activity);
                }
                DispatcherManager.getInstance().onSuccess(iDispatcherCallback, message, data);
                SDKTrackManager.getInstance().trackEvent(activity, "sdk_login_success");
            }
        });
        // The anonymous TypeToken subclass keeps the generic type Resp<UnionUser> available at
        // runtime for parsing.
        UnionHttpApi.signInWithVisitorId(activity, new UnionReqBody(), dispatcher, new TypeToken<Resp<UnionUser>>() {
        });
    }
}
