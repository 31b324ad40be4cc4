/*
 * Builds and caches one VolleyHttpApi per UnionService class in static maps shared by the whole
 * process. getService creates an entry with prefix "api" the first time a class is asked for,
 * while both setService overloads always replace the entry. The base URL comes from domainFormat,
 * unless setBaseUrl has supplied a host list and the prefix qualifies, in which case the host at
 * apiUrlIndex is used. domainFormat must be set before any service is built for a prefix that
 * skips the host list.
 */
package com.dalrevex.sdk.http.volley;

import android.content.Context;

import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.http.service.UnionService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VolleyUtils {
    private static String domainFormat;

    public static Map<String, Boolean> failoverUrls = new HashMap<>();
    public static Map<Class<? extends UnionService>, VolleyHttpApi> apiMaps = new HashMap<>();
    //设置的备用域名数组
    public static List<String> apiUrlArray;
    //当前使用的备用域名下标
    public static int apiUrlIndex;

    // 处理成index对应的domain
    private static String generateDomain(Context context, String prefix, String suffix) {
        // The host list is used only when it is set, the index is within its size, and the prefix
        // starts with the "union_api_url" resource string or with "event".
        if (apiUrlArray != null && apiUrlIndex < apiUrlArray.size() && (prefix.startsWith(Resource.getStringValue(context, "union_api_url")) || prefix.startsWith("event"))) {
            //组装新的域名地址
            Logger.print("VolleyUtils - generateDomain", "apiUrlIndex", "" + apiUrlIndex);
            return String.format("https://%s." + apiUrlArray.get(apiUrlIndex), prefix);
        } else {
            return String.format(domainFormat, prefix, suffix);
        }
    }

    /**
     * 根据参数生成api服务
     */
    private static VolleyHttpApi createServiceByDomain(Context context, String prefix, String suffix) {
        String baseUrl = generateDomain(context, prefix, suffix);
        return new VolleyHttpApi(baseUrl);
    }

    public static VolleyHttpApi getService(Context context, final Class<? extends UnionService> serviceClass) {
        VolleyHttpApi api = apiMaps.get(serviceClass);
        if (api == null) {
            // A lazily created service always uses prefix "api" and an empty suffix.
            setService(context, "api", serviceClass);
            return apiMaps.get(serviceClass);
        }
        return api;
    }

    public static void setBaseUrl(String[] baseUrls) {
        // Replacing the list restarts at its first host.
        apiUrlArray = Arrays.asList(baseUrls);
        apiUrlIndex = 0;
    }

    public static void setDomainFormat(String format) {
        domainFormat = format;
    }

    public static void setService(Context context, String prefix, Class<? extends UnionService> serviceClass) {
        apiMaps.put(serviceClass, createServiceByDomain(context, prefix, ""));
    }

    public static void setService(Context context, String prefix, String suffix, Class<? extends UnionService> serviceClass) {
        apiMaps.put(serviceClass, createServiceByDomain(context, prefix, suffix));
    }

}
