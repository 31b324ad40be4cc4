/*
 * Fetches a diagnosis config from the network report URL in the stored UnionConfig, then runs the
 * enabled ping, TCP and HTTP diagnoses every 60 seconds on the main looper. initNetDiagnosis uses
 * Volley below Android 5.0 and Retrofit otherwise. Both paths turn the response into a
 * NetDiagResult and pass it to startNetDiagnosis. The mHandler and runnable fields hold the one
 * repeating task: startNetDiagnosis replaces it and stopNetDiagnosis cancels it. Each diagnosis
 * result goes to NetDiagStorage under its own key.
 */
package com.dalrevex.sdk.http.utils.netdiagnosis;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.dalrevex.sdk.bean.UnionConfig;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.utils.Clazz;
import com.dalrevex.sdk.http.utils.netdiagnosis.bean.NetDiagResult;
import com.dalrevex.sdk.http.utils.netdiagnosis.http.DiagnosisService;
import com.dalrevex.sdk.http.utils.netdiagnosis.http.HttpDiag;
import com.dalrevex.sdk.http.utils.netdiagnosis.ping.PingDiag;
import com.dalrevex.sdk.http.utils.netdiagnosis.storage.NetDiagStorage;
import com.dalrevex.sdk.http.utils.netdiagnosis.tcp.TcpDiag;
import com.dalrevex.sdk.storage.ConfigStorage;

import org.json.JSONObject;

import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetDiag {
    /**
     * 网络诊断进行的间隔时间
     */
    private static final int netDiagnosisTime = 60000;

    private final String TAG = "NetDiag";
    /**
     * Created lazily by getInstance; all callers share its handler, task and request queue.
     */
    private static NetDiag INSTANCE;
    /**
     * The task now scheduled on mHandler, kept so the next startNetDiagnosis or stopNetDiagnosis
     * can remove it before it runs again.
     */
    private Runnable runnable;
    /**
     * Bound to the main looper, so the repeating task, and each call that starts a diagnosis, runs
     * on the main thread.
     */
    private Handler mHandler;
    /**
     * Built on the first Volley request from the application context, so the queue does not hold
     * the Context passed in.
     */
    private RequestQueue requestQueue;

    private NetDiag() {
    }

    /**
     * 使用volley进行请求
     * @param context 上下文
     * @param unionConfig 配置
     */
    private void doVolleyRequest(final Context context, UnionConfig unionConfig) {
        // GET with no body. The response arrives as a JSONObject and is serialized back to a
        // string so Gson can map it onto NetDiagResult.
        JsonObjectRequest request = new JsonObjectRequest(Method.GET,
                unionConfig.getNetworkReportUrl(),
                null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Gson parse errors and any failure in startNetDiagnosis are caught and
                        // printed, not thrown out of the listener.
                        try {
                            if (response != null && !TextUtils.isEmpty(response.toString())) {
                                NetDiagResult netDiagResult = new Gson().fromJson(response.toString(), NetDiagResult.class);
                                if (netDiagResult != null) {
                                    startNetDiagnosis(context, netDiagResult);
                                } else {
                                    Log.e(TAG, "initNetDiagnosis netDiagResult is null");
                                }
                            } else {
                                Log.e(TAG, "initNetDiagnosis response is null");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                },
                new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The log always names initNetDiagnosis; the Volley message is added only
                        // when it is non-empty.
                        String logError = "initNetDiagnosis error";
                        if (error != null && !TextUtils.isEmpty(error.getMessage())) {
                            logError += " = " + error.getMessage();
                        }
                        Log.e(TAG, logError);
                    }
                }
        );
        // One RequestQueue is kept for every call.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        requestQueue.add(request);
    }

    /**
     * 使用retrofit2进行请求
     * @param context 上下文
     * @param unionConfig 配置
     */
    private void doRetrofitRequest(final Context context, UnionConfig unionConfig) {
        try {
            // Retrofit is used only when Clazz.isDependency accepts the Gson converter class name.
            // Otherwise nothing is requested and only an error is logged.
            if (Clazz.isDependency("retrofit2.converter.gson.GsonConverterFactory")) {
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("http://www").addConverterFactory(GsonConverterFactory.create())
                        .build();
                DiagnosisService diagnosisService = retrofit.create(DiagnosisService.class);
                // The full report URL from the config goes to getDiagConfig, and the Gson
                // converter maps the body straight into NetDiagResult.
                retrofit2.Call<NetDiagResult> call = diagnosisService.getDiagConfig(unionConfig.getNetworkReportUrl());
                call.enqueue(new Callback<NetDiagResult>() {
                    @Override
                    public void onResponse(retrofit2.Call<NetDiagResult> call, Response<NetDiagResult> response) {
                        try {
                            // Retrofit gives a null body for non-2xx responses, so those are
                            // logged here rather than reaching onFailure.
                            if (response.body() != null) {
                                startNetDiagnosis(context, response.body());
                            } else {
                                Log.e(TAG, "initNetDiagnosis response.body is null");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<NetDiagResult> call, Throwable t) {
                        // Network or conversion failures land here; the throwable is not logged
                        // and nothing is retried.
                        Log.e(TAG, "initNetDiagnosis onFailure");
                    }
                });
            } else {
                Log.e(TAG, "retrofit2:converter-gson plugin is not exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static NetDiag getInstance() {
        // Checked once outside the lock and again inside it, so two threads racing on first use
        // still run the constructor only once.
        if (INSTANCE == null) {
            synchronized (NetDiag.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NetDiag();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 进行网络诊断
     *
     * @param context 上下文
     */
    private void startNetDiagnosis(final Context context, final NetDiagResult netDiagResult) {
        // Cancels the pending run of the previous task, so a second config response replaces the
        // cycle instead of adding a parallel one.
        if (mHandler != null) {
            if (runnable != null) {
                mHandler.removeCallbacks(runnable);
            }
        }
        // A new handler is made on each call, and stopNetDiagnosis reaches only the latest one
        // through this field.
        mHandler = new Handler(Looper.getMainLooper());
        runnable = new Runnable() {
            @Override
            public void run() {
                // Each run re-posts itself 60000 ms later at its end. If any start call throws,
                // the catch skips that re-post, and the cycle stops until startNetDiagnosis runs
                // again.
                try {
                    // The three checks are independent. For example, ping true, tcp false, http
                    // true starts only PingDiag and HttpDiag each cycle, both aimed at the same
                    // dest.
                    if (netDiagResult.isPingEnable()) {
                        PingDiag.start(netDiagResult.getDest(), 10, new DispatcherSuccess() {
                            @Override
                            public void onSuccess(String message, Object object) {
                                // Each result is stored under the key for its kind of diagnosis
                                // and logged through toString.
                                NetDiagStorage
                                        .getInstance(context)
                                        .setNetDiagResult(NetDiagStorage.PING_DIAG_RESULT_KEY, object);
                                Log.d(TAG, object.toString());
                            }
                        });
                    }

                    if (netDiagResult.isTcpEnable()) {
                        TcpDiag.start(netDiagResult.getDest(), 80, 10, new DispatcherSuccess() {
                            @Override
                            public void onSuccess(String message, Object object) {
                                NetDiagStorage
                                        .getInstance(context)
                                        .setNetDiagResult(NetDiagStorage.TCP_DIAG_RESULT_KEY, object);
                                Log.d(TAG, object.toString());
                            }
                        });
                    }

                    if (netDiagResult.isHttpEnable()) {
                        HttpDiag.start(context, netDiagResult.getDest(), new DispatcherSuccess() {
                            @Override
                            public void onSuccess(String message, Object object) {
                                NetDiagStorage
                                        .getInstance(context)
                                        .setNetDiagResult(NetDiagStorage.HTTP_DIAG_RESULT_KEY, object);
                                Log.d(TAG, object.toString());
                            }
                        });
                    }
                    /**
                     * 诊断完毕，继续添加延时任务
                     */
                    mHandler.postDelayed(this, netDiagnosisTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        // The first run is posted at once, not after the interval.
        mHandler.post(runnable);
    }

    /**
     * 进行网络诊断
     *
     * @param context 上下文
     */
    public void initNetDiagnosis(Context context) {
        // Diagnosis is skipped when no config is stored or the config has no report URL.
        UnionConfig unionConfig = ConfigStorage.getCfg();
        if (unionConfig == null || TextUtils.isEmpty(unionConfig.getNetworkReportUrl())) {
            Log.d(TAG, "no need to startNetDiagnosis");
            return;
        }
        try {
            // Below API 21 (Android 5.0) Volley is used; from 21 on, Retrofit.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                doVolleyRequest(context, unionConfig);
            } else {
                doRetrofitRequest(context, unionConfig);
            }
        } catch (Exception e) {
            String logError = "initNetDiagnosis error";
            if (!TextUtils.isEmpty(e.getMessage())) {
                logError += " = " + e.getMessage();
            }
            Log.e(TAG, logError);
        }
    }

    /**
     * Removes only the pending repeat. Diagnoses already started keep running, and a config
     * request still in flight will call startNetDiagnosis and resume the cycle.
     */
    public void stopNetDiagnosis() {
        if (mHandler != null) {
            if (runnable != null) {
                mHandler.removeCallbacks(runnable);
            }
        }
    }
}
