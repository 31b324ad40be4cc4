/*
 * Two Retrofit calls for network diagnosis: one fetches its config and one probes the target.
 */
package com.dalrevex.sdk.http.utils.netdiagnosis.http;

import com.dalrevex.sdk.http.utils.netdiagnosis.bean.NetDiagResult;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Requests of the network diagnosis: its config from the report url, and the probe of dest.
 */
public interface DiagnosisService {
    @GET
    Call<NetDiagResult> getDiagConfig(@Url String url);

    /**
     * './' requests the base url itself, so the probe hits whatever address the client was built
     * with.
     */
    @GET("./")
    Call<ResponseBody> netDiagnosis();
}
