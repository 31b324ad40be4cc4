/*
 * OkHttp EventListener that turns call-phase events into durations on a single HttpDiagResult.
 * Each start event stores a wall-clock millisecond timestamp in a field. The matching end or
 * failure event writes the difference: DNS, connect, TLS, whole call, and first and last response
 * byte measured from connectEnd. The other hooks only log. Because the start fields are
 * overwritten on every event, one instance should serve one call, as HttpDiag does by building a
 * client per diagnosis. HttpDiag reads the result through getHttpDiagResult when the call
 * finishes.
 */
package com.dalrevex.sdk.http.utils.netdiagnosis.http;

import android.util.Log;

import com.dalrevex.sdk.http.utils.netdiagnosis.bean.HttpDiagResult;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkListener extends EventListener {

    private final String TAG = "NetworkListener";

    /**
     * Each holds 0 until its start event fires, so a duration whose start event never came is
     * measured from 0.
     */
    private long callStart;
    private long dnsStart;
    private long secureConnectStart;
    private long connectStart;
    /**
     * Set on success or failure of a connect attempt; the base for first-byte and all-byte times,
     * which therefore exclude DNS and connect.
     */
    private long connectEnd;
    /**
     * Filled in place as events arrive; getHttpDiagResult hands out this same object, so HttpDiag
     * sees every value written so far.
     */
    private HttpDiagResult httpDiagResult;

    public NetworkListener() {
        this.httpDiagResult = new HttpDiagResult();
    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        long currentTimeMillis = System.currentTimeMillis();
        Log.d(TAG, "callEnd = " + currentTimeMillis);
        if (httpDiagResult != null) {
            // The whole call from callStart; callFailed writes the same field, so failed calls
            // still get a duration.
            httpDiagResult.setRequestTime(currentTimeMillis - callStart);
        }
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        long currentTimeMillis = System.currentTimeMillis();
        Log.d(TAG, "callFailed = " + currentTimeMillis);
        if (httpDiagResult != null) {
            httpDiagResult.setRequestTime(currentTimeMillis - callStart);
        }
    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        callStart = System.currentTimeMillis();
        Log.d(TAG, "callStart = " + callStart);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        connectEnd = System.currentTimeMillis();
        Log.d(TAG, "connectEnd = " + connectEnd);
        if (httpDiagResult != null) {
            // OkHttp fires the TLS events between connectStart and connectEnd, so this includes
            // TLS. Example: connectStart 1000, secureConnectStart 1040, secureConnectEnd 1120 and
            // connectEnd 1125 give connectTime 125 and tlsTime 80.
            httpDiagResult.setConnectTime(connectEnd - connectStart);
        }
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        // OkHttp may try another route after a failure, firing connectStart again, so the last
        // attempt's duration is the one kept.
        connectEnd = System.currentTimeMillis();
        Log.d(TAG, "connectFailed = " + connectEnd);
        if (httpDiagResult != null) {
            httpDiagResult.setConnectTime(connectEnd - connectStart);
        }
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        connectStart = System.currentTimeMillis();
        Log.d(TAG, "connectStart = " + connectStart);
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        long currentTimeMillis = System.currentTimeMillis();
        Log.d(TAG, "dnsEnd = " + currentTimeMillis);
        if (httpDiagResult != null) {
            // Only dnsEnd writes this; a failed lookup fires no dnsEnd and leaves dnsTime unset.
            httpDiagResult.setDnsTime(currentTimeMillis - dnsStart);
        }
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        dnsStart = System.currentTimeMillis();
        Log.d(TAG, "dnsStart = " + dnsStart);
    }

    public HttpDiagResult getHttpDiagResult() {
        // The fallback object is new on each call and holds none of the recorded timings.
        return httpDiagResult == null ? new HttpDiagResult() : httpDiagResult;
    }

    /**
     * This and the request and response start hooks that follow only log timestamps and change no
     * result field.
     */
    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        Log.d(TAG, "requestBodyEnd = " + System.currentTimeMillis());
    }

    @Override
    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
        Log.d(TAG, "requestBodyStart = " + System.currentTimeMillis());
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        Log.d(TAG, "requestHeadersEnd = " + System.currentTimeMillis());
    }

    @Override
    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
        Log.d(TAG, "requestHeadersStart = " + System.currentTimeMillis());
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        long currentTimeMillis = System.currentTimeMillis();
        Log.d(TAG, "responseBodyEnd = " + currentTimeMillis);
        if (httpDiagResult != null) {
            // Example: connectEnd 1125, responseHeadersEnd 1300 and responseBodyEnd 1350 give
            // firstByteTime 175 and allByteTime 225.
            httpDiagResult.setAllByteTime(currentTimeMillis - connectEnd);
        }
    }

    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        Log.d(TAG, "responseBodyStart = " + System.currentTimeMillis());
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        long currentTimeMillis = System.currentTimeMillis();
        Log.d(TAG, "responseHeadersEnd = " + currentTimeMillis);
        if (httpDiagResult != null) {
            httpDiagResult.setFirstByteTime(currentTimeMillis - connectEnd);
        }
    }

    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        Log.d(TAG, "responseHeadersStart = " + System.currentTimeMillis());
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        long currentTimeMillis = System.currentTimeMillis();
        Log.d(TAG, "secureConnectEnd = " + currentTimeMillis);
        if (httpDiagResult != null) {
            httpDiagResult.setTlsTime(currentTimeMillis - secureConnectStart);
        }
    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        secureConnectStart = System.currentTimeMillis();
        Log.d(TAG, "secureConnectStart = " + secureConnectStart);
    }
}
