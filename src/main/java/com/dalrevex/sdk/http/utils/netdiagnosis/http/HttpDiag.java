package com.dalrevex.sdk.http.utils.netdiagnosis.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.Clazz;
import com.dalrevex.sdk.http.utils.netdiagnosis.Utils;
import com.dalrevex.sdk.http.utils.netdiagnosis.bean.HttpDiagResult;

import java.net.HttpURLConnection;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class HttpDiag {

    private final String TAG = "HttpDiag";
    // One queue serves every diagnosis below API 21.
    private static RequestQueue requestQueue;

    /**
     * Read once in doVolleyRequest to build the shared queue from its application context.
     */
    private final Context context;
    /**
     * Already carries a scheme, since start adds one; used as the Retrofit base URL, the Volley
     * URL and the result's dest.
     */
    private final String dest;
    /**
     * Receives one "completed" result per request that reaches a listener, or none when setup
     * throws before that.
     */
    private final Dispatcher callback;

    /**
     * Private: instances come only from start, so dest always has a scheme by the time it is used.
     */
    private HttpDiag(Context context, String dest, Dispatcher callback) {
        this.context = context;
        this.dest = dest;
        this.callback = callback;
    }

    /**
     * 仅支持 Android 5.0及以上版本 (API 21+)
     * 需要在build.gradle文件中依赖 retrofit2:converter-gson plugin
     */
    private void doRetrofitRequest() {
        // If the Gson converter is not on the classpath, this only logs and no result is ever
        // delivered to callback.
        if (Clazz.isDependency("retrofit2.converter.gson.GsonConverterFactory")) {
            // Declared before the try so the catch can still report -2 through it; a fresh
            // listener per call keeps timings from different diagnoses apart.
            final NetworkListener networkListener = new NetworkListener();
            try {
                // A base URL that Retrofit rejects throws here, and the catch below reports it as
                // -2.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(dest)
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(new OkHttpClient.Builder().eventListener(networkListener).build())
                        .build();
                DiagnosisService service = retrofit.create(DiagnosisService.class);
                Call<ResponseBody> call = service.netDiagnosis();
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            // Retrofit calls onResponse for any HTTP status, so 404 or 500 is
                            // reported as is, along with whatever timings the listener holds.
                            postCallback(networkListener, response.code());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // -1 means the call was sent but failed in transport. Compare -2 in the
                        // catch below, where setting up the call failed.
                        postCallback(networkListener, -1);
                        String errMsg = (t != null && !TextUtils.isEmpty(t.getMessage())) ?
                                "httpDiag run onFailure = " + t.getMessage() :
                                "httpDiag run onFailure";
                        Log.e(TAG, errMsg);
                    }
                });
            } catch (Exception e) {
                postCallback(networkListener, -2);
                String errMsg = (!TextUtils.isEmpty(e.getMessage())) ?
                        "httpDiag run error = " + e.getMessage() :
                        "httpDiag run error";
                Log.e(TAG, errMsg);
            }
        } else {
            Log.e(TAG, "retrofit2:converter-gson plugin is not exists");
        }
    }

    private void doVolleyRequest() {
        // No event listener exists on this path, so only dest, requestTime and httpCode are ever
        // set; the other timings stay unset.
        final HttpDiagResult httpDiagResult = new HttpDiagResult();
        httpDiagResult.setDest(dest);
        // Taken when the request is built, so requestTime also counts the time the request waits
        // in the shared queue.
        final long callStart = System.currentTimeMillis();
        // Any body counts as an answer; only the status is of interest.
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                dest,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A null body only logs, and no result is delivered for this request.
                            if (response != null) {
                                httpDiagResult.setRequestTime(System.currentTimeMillis() - callStart);
                                // The Volley success listener receives only the body, not the
                                // status, so HTTP_OK is recorded in its place.
                                httpDiagResult.setHttpCode(HttpURLConnection.HTTP_OK);
                                DispatcherManager.getInstance().onSuccess(callback,
                                        "completed", httpDiagResult);
                            } else {
                                Log.e(TAG, "initNetDiagnosis response is null");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            httpDiagResult.setRequestTime(System.currentTimeMillis() - callStart);
                            // -2 here means no response arrived at all, such as a timeout or no
                            // connection; when the server answers, for example with 404, its
                            // status is used instead.
                            int httpCode = -2;
                            if ((error != null) && (error.networkResponse != null)) {
                                httpCode = error.networkResponse.statusCode;
                            }
                            httpDiagResult.setHttpCode(httpCode);
                            // Errors are still delivered through onSuccess as "completed"; the
                            // caller tells the outcome apart by httpCode.
                            DispatcherManager.getInstance().onSuccess(callback,
                                    "completed", httpDiagResult);
                            String errMsg = (error != null && !TextUtils.isEmpty(error.getMessage())) ?
                                    "initNetDiagnosis run error = " + error.getMessage() :
                                    "initNetDiagnosis run error";
                            Log.e(TAG, errMsg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        // The class lock keeps two concurrent diagnoses from each building a queue; the
        // application context keeps the static queue from holding on to a shorter-lived context.
        synchronized (HttpDiag.class) {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
        }
        requestQueue.add(stringRequest);
    }

    /**
     * Shared by both Retrofit outcomes: it takes the listener's own result, which holds the
     * timings reached so far, stamps dest and the code, and delivers it. After a DNS failure, for
     * example, only requestTime and the -1 code are meaningful.
     */
    private void postCallback(NetworkListener networkListener, int httpCode) {
        HttpDiagResult httpDiagResult = networkListener.getHttpDiagResult();
        httpDiagResult.setDest(dest);
        httpDiagResult.setHttpCode(httpCode);
        DispatcherManager.getInstance().onSuccess(callback,
                "completed", httpDiagResult);
    }

    /**
     * Runs on the background task from start; anything thrown here is only printed, and no result
     * reaches the callback.
     */
    private void run() {
        try {
            // 仅支持 Android 5.0及以上版本 (API 21+)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                doVolleyRequest();
            } else {
                doRetrofitRequest();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void start(Context context, String dest, Dispatcher callback) {
        try {
            // 添加 http:// 前缀
            final String url = dest.startsWith("http://") || dest.startsWith("https://") ? dest : "http://" + dest;
            final HttpDiag httpDiag = new HttpDiag(context, url, callback);
            Utils.runInBack(new Runnable() {
                @Override
                public void run() {
                    httpDiag.run();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
