package com.dalrevex.sdk.http.volley;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.dalrevex.sdk.common.utils.GsonUtils;
import com.dalrevex.sdk.http.request.UnionReqBody;
import com.dalrevex.sdk.http.utils.HeaderFactory;
import com.dalrevex.sdk.http.utils.SignatureFactory;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Volley request with the SDK's headers and signature: the body goes as JSON on POST (GET
 * parameters are already in the url) and the reply is read as a JSON object.
 */
class VolleyJsonRequest extends JsonRequest<JSONObject> {
    private final Map<String, String> headers;

    VolleyJsonRequest(Context context, String url, int method, UnionReqBody body,
                      Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, method == Request.Method.POST ? GsonUtils.toJson(body) : null, listener, errorListener);
        headers = HeaderFactory.create(context, url);
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getValue() == null) {
                entry.setValue("");
            }
        }
        // SignatureFactory signs an okhttp request, so the same url, headers and body are handed
        // to it in that form.
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url).headers(Headers.of(headers));
        if (method == Request.Method.POST) {
            builder.post(RequestBody.create(GsonUtils.toJson(body), MediaType.parse(getBodyContentType())));
        }
        headers.put("sign", SignatureFactory.generateSign(builder.build()));
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String text = new String(response.data, StandardCharsets.UTF_8);
            return Response.success(new JSONObject(text), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }
}
