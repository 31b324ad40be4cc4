/*
 * Retrofit interface for the event host: two log uploads posted as bodies and three GET queries
 * for config and tasks. Like ApiService, each call takes a prepared header map and returns a raw
 * ResponseBody.
 */
package com.dalrevex.sdk.http.service;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Endpoints of the SDK's event host: event config, pre-report tasks and log uploads.
 */
public interface EventService extends UnionService {
    /**
     * Both log paths end in '/', so the request url keeps the trailing slash; normal logs and
     * heartbeat logs go to different paths.
     */
    @POST("/sdklog/v1/")
    Call<ResponseBody> uploadLogs(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("/sdkhblog/v1/")
    Call<ResponseBody> uploadHeartbeatLogs(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @GET("/event/v1/configs")
    Call<ResponseBody> getEventConfigs(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> query);

    @GET("/event/v1/prepareReportTask")
    Call<ResponseBody> getPreReportTask(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> query);

    /**
     * updateTaskStatus changes state yet is a GET, so its taskIds and status go in the query map.
     */
    @GET("/event/v1/updateTaskStatus")
    Call<ResponseBody> updateTaskStatus(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> query);
}
