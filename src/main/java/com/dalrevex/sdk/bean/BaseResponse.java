/*
 * Base for server response beans, keeping the raw request and response JSON strings next to a
 * subclass's parsed fields; both stay null until set.
 */
package com.dalrevex.sdk.bean;

/**
 * 服务器返回参数的基类，保存请求与响应的JSON
 */
public class BaseResponse {
    private String requestJson;
    private String responseJson;

    public String getRequestJson() {
        return requestJson;
    }

    public String getResponseJson() {
        return responseJson;
    }

    public void setRequestJson(String requestJson) {
        this.requestJson = requestJson;
    }

    public void setResponseJson(String responseJson) {
        this.responseJson = responseJson;
    }

    @Override
    public String toString() {
        // Prints both JSON strings in full.
        return "BaseResponse{" +
                "requestJson='" + requestJson + '\'' +
                ", responseJson='" + responseJson + '\'' +
                '}';
    }
}
