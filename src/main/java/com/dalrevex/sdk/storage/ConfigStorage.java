/*
 * Holds one process-wide UnionConfig fetched from the server for the game key read through
 * MetaData, retrying failed requests a bounded number of times. initCfg resets the shared retry
 * counter and starts a fetch. Each error or failure callback calls fetchConfig again, and once the
 * limit is passed a default UnionConfig is stored instead. getCfg can be called at any time and
 * returns a default until a successful response replaces it.
 */
package com.dalrevex.sdk.storage;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.bean.UnionConfig;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.GetSdkConfig;

public class ConfigStorage {

    private static int curRetryTimes;
    private static final int maxRetryTimes = 3;
    private static UnionConfig cfg;

    private static void fetchConfig(final Context context) {
        String gameKey = MetaData.getInstance(context).getGameKey();
        // The counter is incremented before the check, so with maxRetryTimes 3, calls one to three
        // send requests and the fourth stores the default: at most three requests per initCfg.
        curRetryTimes++;
        if (curRetryTimes > maxRetryTimes) {
            //到达重试次数，默认赋值
            cfg = new UnionConfig();
            return;
        }
        //设置回调
        DispatcherCallback<UnionConfig> callback = new DispatcherCallback<UnionConfig>() {
            @Override
            public void onError(Exception e) {
                Logger.print("ConfigStorage - onError");
                fetchConfig(context);
            }

            @Override
            public void onFailure(int code, String msg) {
                Logger.print("ConfigStorage - onFailure");
                fetchConfig(context);
            }

            @Override
            public void onSuccess(String msg, UnionConfig result) {
                Logger.print("ConfigStorage - onSuccess");
                // This replaces any default that getCfg created in the meantime, and callers
                // holding the earlier reference keep the old object.
                cfg = result;
            }
        };
        //设置解析方式
        TypeToken<Resp<UnionConfig>> typeToken = new TypeToken<Resp<UnionConfig>>() {
        };
        //获取远端配置
        UnionHttpApi.getSdkConfig(context, new GetSdkConfig(gameKey), callback, typeToken);
    }

    public static UnionConfig getCfg() {
        // This lazy default means callers never receive null, even before a fetch has finished.
        if (cfg == null) {
            cfg = new UnionConfig();
        }
        return cfg;
    }

    public static void initCfg(Context context) {
        // Resetting here lets a later initCfg try again after an earlier run used up its retries.
        curRetryTimes = 0;
        fetchConfig(context);
    }

}
