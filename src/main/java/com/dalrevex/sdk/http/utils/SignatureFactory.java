/*
 * Computes the sign header. The request's parameters come from the query string for GET or from
 * the JSON body for POST, and three values copied from headers are added. These are sorted by key,
 * joined as URL-encoded key=value pairs and followed by a key, and Crypts.md5 of that text is the
 * result. RetrofitUtils calls generateSign from its interceptor for every request.
 */
package com.dalrevex.sdk.http.utils;

import android.text.TextUtils;
import android.util.Log;

import com.dalrevex.sdk.common.utils.Crypts;
import com.dalrevex.sdk.common.utils.GsonUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;

public class SignatureFactory {

    public static final String GAME_KEY = "YOUR_GAME_KEY";

    private static TreeMap<String, String> generateGetParameterMaps(String url) throws UnsupportedEncodingException {
        TreeMap<String, String> parameters = new TreeMap<>();
        String[] urlParts = url.split("\\?");
        if (urlParts.length > 1) {
            String[] pairs = urlParts[1].split("&");
            for (String pair : pairs) {
                // A pair like a=b=c keeps only b, a key without = maps to an empty value, and a
                // repeated key keeps its last value.
                String[] keyValue = pair.split("=");
                String key = URLDecoder.decode(keyValue[0], "UTF-8");
                String value = keyValue.length > 1 ? URLDecoder.decode("" + keyValue[1], "UTF-8") : "";
                parameters.put(key, value);
            }
        }
        return parameters;
    }

    public static TreeMap<String, String> generatePostParameterMaps(RequestBody requestBody) throws IOException {
        Buffer buffer = new Buffer();
        requestBody.writeTo(buffer);
        Charset charset = Charset.forName("UTF-8");
        MediaType contentType = requestBody.contentType();
        if (contentType != null)
            charset = contentType.charset(Charset.forName("UTF-8"));
        // Reads the body in the charset its content type declares, UTF-8 otherwise; an empty body
        // signs as no parameters.
        String jsonString = buffer.readString(charset);
        if (TextUtils.isEmpty(jsonString)) {
            return new TreeMap<>();
        }
        return new TreeMap<>(GsonUtils.string2Map(jsonString));
    }

    private static TreeMap<String, String> generateParameterMaps(Request request) throws IOException {
        String method = request.method();
        TreeMap<String, String> parameters = null;
        if (method.equals("GET"))
            parameters = generateGetParameterMaps(request.url().toString());
        else if (method.equals("POST")) {
            if (request.body() == null) {
                return null;
            }
            parameters = SignatureFactory.generatePostParameterMaps(request.body());
        }
        return parameters;
    }

    public static String generateSign(Request request) {
        String source = "";
        String url = request.url().toString();
        // Any occurrence of sandbox in the URL, path and query included, selects the sandbox key.
        boolean sandbox = url.contains("sandbox");
        String officialKey = "YOUR_SIGN_KEY";
        String sandboxKey = "YOUR_SANDBOX_SIGN_KEY";
        try {
            TreeMap<String, String> parameters = generateParameterMaps(request);
            // These three come from the headers HeaderFactory builds, so they are signed even for
            // a request with no parameters.
            parameters.put("h_device_id", request.headers().get("deviceId"));
            parameters.put("h_timestamp", request.headers().get("timestamp"));
            parameters.put("h_api_version", request.headers().get("apiversion"));
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Values decoded during parsing are encoded again here, so a space is signed as +.
                // Example: query page=2 gives h_api_version=v2&h_device_id=D&h_timestamp=T&page=2.
                builder.append(key).append("=").append(URLEncoder.encode(value, "UTF-8")).append("&");
            }
            source = builder.substring(0, builder.length() - 1);
            // The signing key is the login token if present, otherwise the environment key
            String token = request.headers().get("authorization");
            // The key is appended with no separator; a token first has every gt followed by a
            // space removed, e.g. gt abc becomes abc.
            source += !TextUtils.isEmpty(token) ? token.replaceAll("gt ", "") : sandbox ? sandboxKey : officialKey;
            if (sandbox) {
                Log.e("Ok", "Encode : " + Crypts.md5(source));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On an IOException the source is still empty, so the sign then does not depend on the
        // request.
        return Crypts.md5(source);
    }

}
