/*
 * Fetches the event-report configuration from the server, keeps it in a static field and mirrors
 * it to a file cache under one key. initCfg resets the attempt counter and starts fetchConfig.
 * fetchConfig calls itself again from the error and failure callbacks until three requests have
 * been sent, then falls back to the cached copy. Both the success path and the fallback call
 * UnionEvent.sendAllToServerByStateIsReportThird before cfg is set and
 * UnionEvent.toFindAllAndReportThird after it. getCfg returns the in-memory copy and reads the
 * cache when none is loaded.
 */
package com.dalrevex.sdk.event.storage;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.event.UnionEvent;
import com.dalrevex.sdk.event.bean.EventConfig;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;

/**
 * 事件上报配置的拉取与缓存：拉取失败会重试，超过最大重试次数后改用本地缓存的配置
 */
public class EventConfigStorage {
    public static final String EVENT_CONFIG = "event_config";

    private static EventConfig cfg;
    private static final int maxRetryTimes = 3;
    /**
     * Shared by every fetchConfig call. It counts the requests started since the last initCfg, so
     * initCfg must reset it before a new round begins.
     */
    private static int curRetryTimes = 0;

    private static void fetchConfig(final Activity activity) {
        try {
            curRetryTimes += 1;
            // The counter rises before this check, so calls 1, 2 and 3 send a request and the
            // fourth uses the cache. Without the reset in initCfg, every later call would go
            // straight to the cache.
            if (curRetryTimes <= maxRetryTimes) {
                UnionHttpApi.getEventConfigs(activity, new DispatcherCallback<EventConfig>() {
                    @Override
                    public void onError(Exception error) {
                        // Retries at once with no delay; only the counter bounds this chain to
                        // three requests.
                        fetchConfig(activity);
                    }

                    @Override
                    public void onFailure(int code, String errorMessage) {
                        fetchConfig(activity);
                    }

                    @Override
                    public void onSuccess(String successMessage, EventConfig data) {
                        //把之前的第三方任务上报完
                        UnionEvent.sendAllToServerByStateIsReportThird(activity);
                        if (data != null) {
                            // A polling value below 60000 is raised to 60000, so 30000 becomes
                            // 60000. A null response skips this step and leaves cfg null.
                            if (data.polling < 60 * 1000) {
                                data.polling = 60 * 1000;
                            }
                        }
                        cfg = data;
                        setEventConfig(activity, cfg);
                        UnionEvent.toFindAllAndReportThird(activity);
                    }
                }, new TypeToken<Resp<EventConfig>>() {
                });
            } else {
                //大于最大重试次数
                UnionEvent.sendAllToServerByStateIsReportThird(activity);
                // Uses the cached copy; the reporting pass runs only if a config could be read.
                cfg = getEventConfig(activity);
                if (cfg != null) {
                    UnionEvent.toFindAllAndReportThird(activity);
                }
            }
        } catch (Exception e) {
            Log.e("EventConfigStorage", "fetchConfig error");
        }
    }


    public static void initCfg(Activity activity) {
        try {
            curRetryTimes = 0;
            fetchConfig(activity);
        } catch (Exception e) {
            Log.e("EventConfigStorage", "initCfg error");
        }
    }

    public static EventConfig getEventConfig(Context context) {
        String config = Cache.getInstance().getFileCache(context)
                .readString(EVENT_CONFIG, "");
        // An absent or empty entry yields null, and so does JSON that Gson cannot parse.
        if (!TextUtils.isEmpty(config)) {
            try {
                return new Gson().fromJson(config, EventConfig.class);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }


    public static void setEventConfig(Context context, EventConfig cfg) {
        try {
            Cache.getInstance().getFileCache(context)
                    .writeString(EVENT_CONFIG, new Gson().toJson(cfg));
        } catch (Exception e) {
            Log.e("EventConfigStorage", "setEventConfig error");
        }
    }


    public static EventConfig getCfg(Context context) {
        // The file cache is read only while no config is in memory, and a null result is looked up
        // again on the next call.
        if (cfg == null) {
            cfg = getEventConfig(context);
        }
        return cfg;
    }
}
