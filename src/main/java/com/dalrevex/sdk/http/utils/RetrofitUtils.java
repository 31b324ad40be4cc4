/*
 * Builds and caches one Retrofit service per service interface, each on its own OkHttp client
 * whose interceptor signs every request and retries once on a fallback API domain. The base URL
 * comes from the list given to setBaseUrl when that applies, otherwise from a format string. It is
 * fixed when the service is created, so later changes to the list or format only reach services
 * created afterwards. getService creates a service on first use under the api sub-domain.
 */
package com.dalrevex.sdk.http.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.http.service.UnionService;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public class RetrofitUtils {

    public static String domainFormat;

    /**
     * Keyed by interface class; setService replaces any earlier entry, so the next getService
     * returns the new one.
     */
    public static Map<Class<? extends UnionService>, UnionService> apiMaps = new HashMap<>();

    public static void setDomainFormat(String format) {
        domainFormat = format;
    }

    public static <T> void setService(Context context, String subDomain, Class<? extends UnionService> clazz) {
        UnionService service = createServiceByDomain(context, clazz, subDomain, "");
        apiMaps.put(clazz, service);
    }

    public static <T> void setService(Context context, String subDomain, String portDomain, Class<? extends UnionService> clazz) {
        UnionService service = createServiceByDomain(context, clazz, subDomain, portDomain);
        apiMaps.put(clazz, service);
    }

    private static String generateDomain(Context context, String subDomain, String portDomain) {
        if(apiUrlArray != null && apiUrlIndex < apiUrlArray.size() && (subDomain.startsWith(Resource.getStringValue(context, "union_api_url")) || subDomain.startsWith("event"))) {
            return String.format("https://%s." + apiUrlArray.get(apiUrlIndex), subDomain);
        }
        if(TextUtils.isEmpty(domainFormat)) {
            domainFormat = Resource.getStringValue(context, "union_base_url");
        }
        try {
            // domainFormat receives the sub-domain and the port part as its two format arguments;
            // a bad format yields an empty string, which Retrofit's baseUrl then rejects with an
            // exception.
            return String.format(domainFormat, subDomain, portDomain);
        } catch (Exception e) {
            return "";
        }
    }

    private static <T> T createServiceByDomain(Context context, Class<T> clazz, String subDomain, String portDomain) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Requests and replies (tokens, signatures, bodies) go to the log only in the sandbox.
        loggingInterceptor.level(MetaData.getInstance(context).isSandbox() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        // Interceptors run in the order added, so the logger sees the sign and Content-Type
        // headers.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .addInterceptor(
                        new Interceptor() {
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                Request.Builder builder = chain.request().newBuilder();
                                // The sign is computed from the request as it arrived and is kept
                                // unchanged on the retry, which only changes the host.
                                builder.addHeader("sign", SignatureFactory.generateSign(chain.request()));
                                builder.addHeader("Content-Type", "application/json");
                                Response response;
                                try {
                                    // Only an unknown host or a socket timeout triggers the single
                                    // retry; other IOExceptions, and any failure of the retry
                                    // itself, go to the caller.
                                    response = chain.proceed(builder.build());
                                } catch (UnknownHostException | SocketTimeoutException e) {
                                    // Retry once against the fallback API domain
                                    response = chain.proceed(processRequest(builder.build()));
                                }
                                return response;
                            }
                        })
                .addInterceptor(loggingInterceptor)
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client = clientBuilder.build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(generateDomain(context, subDomain, portDomain))
                .client(client)
                .build();
        return retrofit.create(clazz);
    }

    public static <T extends UnionService> T getService(final Context context, final Class<T> clazz) {
        UnionService service = apiMaps.get(clazz);
        if (service == null) {
            // First use creates the service against the api sub-domain with no port part.
            setService(context, "api", clazz);
            return (T) apiMaps.get(clazz);
        }
        return (T) service;
    }

    public static List<String> apiUrlArray;
    public static int apiUrlIndex;

    public static Map<String, Boolean> failoverUrls = new HashMap<>();

    /**
     * Resets the index to 0, which processRequest requires before it will swap hosts.
     */
    public static void setBaseUrl(String[] baseUrl) {
        apiUrlArray = Arrays.asList(baseUrl);
        apiUrlIndex = 0;
    }

    public static Request processRequest(Request request) {
        if (request == null) {
            return request;
        }
        Request.Builder newBuilder = request.newBuilder();
        HttpUrl httpUrl = request.url();
        // Swap the host for the next configured API domain, keeping the sub-domain
        if(apiUrlArray != null && apiUrlArray.size() > 0 && apiUrlIndex == 0 && apiUrlIndex + 1 < apiUrlArray.size() && (httpUrl.host().startsWith("api") || httpUrl.host().startsWith("event"))) {
            // Only the first host label is kept: api.x.y gives api, which is then put in front of
            // entry 1 of the list.
            String[] hostParts = httpUrl.host().split("\\.");
            if(hostParts.length > 0) {
                failoverUrls.put(httpUrl.toString(), true);
                // apiUrlIndex is never advanced here, so every failing request moves to entry 1
                // while the index stays 0.
                HttpUrl newUrl = HttpUrl.parse(String.format("https://%s." + apiUrlArray.get(apiUrlIndex + 1), hostParts[0]));
                HttpUrl.Builder builder = request.url().newBuilder();
                // Only host and port are copied, so the scheme, path and query of the original URL
                // stay the same.
                HttpUrl backupUrl = builder.host(newUrl.host()).port(newUrl.port()).build();
                Log.e("TAG", "The new url is { " + backupUrl.toString() + " }, old url is { " + request.url().toString() + " }");
                return newBuilder.url(backupUrl).build();
            }
        }
        // When no swap applies, the retry goes to the same URL as before.
        return newBuilder.build();
    }
}
