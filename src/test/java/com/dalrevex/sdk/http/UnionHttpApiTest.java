/*
 * Tests UnionHttpApi against the TestBackend server: visitor, account and token logins, config
 * clock correction, request signing, and log hygiene. Most tests start with visitorLogin, which
 * also stores the login user that later calls read their token from. The server records every
 * request by path, so the tests check headers and parameters after the fact. Two tests use their
 * own MockWebServer to feed raw HTTP replies to ResponseCallback and HttpDiag. The TCP diagnosis
 * test swaps the default ProxySelector to close its socket in the middle of the run, and restores
 * it afterwards.
 */
package com.dalrevex.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.dalrevex.sdk.TestBackend;
import com.dalrevex.sdk.TestBackend.Reply;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.bean.UnionUserInfo;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.utils.Crypts;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.callback.ResponseCallback;
import com.dalrevex.sdk.http.request.BindWithAccount;
import com.dalrevex.sdk.http.request.GetAnnouncementList;
import com.dalrevex.sdk.http.request.SendGuardCode;
import com.dalrevex.sdk.http.request.SignInWithAccessToken;
import com.dalrevex.sdk.http.request.SignInWithAccount;
import com.dalrevex.sdk.http.request.UnionReqBody;
import com.dalrevex.sdk.http.request.UpdateUserInfo;
import com.dalrevex.sdk.http.service.ApiService;
import com.dalrevex.sdk.http.utils.ConfigPersisted;
import com.dalrevex.sdk.http.utils.netdiagnosis.bean.HttpDiagResult;
import com.dalrevex.sdk.http.utils.netdiagnosis.bean.TcpDiagResult;
import com.dalrevex.sdk.http.utils.netdiagnosis.http.HttpDiag;
import com.dalrevex.sdk.http.utils.netdiagnosis.tcp.TcpDiag;
import com.dalrevex.sdk.standin.GameBackend;
import com.dalrevex.sdk.storage.ConfigStorage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import retrofit2.Retrofit;

@RunWith(RobolectricTestRunner.class)
public class UnionHttpApiTest {
    /**
     * One shared token, so every login reply is parsed as Resp<UnionUser>.
     */
    private static final TypeToken<Resp<UnionUser>> USER = new TypeToken<Resp<UnionUser>>() {
    };
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Signs in as a visitor and blocks until the reply arrives; a successful login also stores
     * this user as the current login.
     */
    private UnionUser visitorLogin() {
        Reply<UnionUser> reply = new Reply<>();
        UnionHttpApi.signInWithVisitorId(backend.context, new UnionReqBody(), reply, USER);
        return reply.await().data;
    }

    @Test
    public void visitorLoginPersistsTheIssuedToken() {
        UnionUser user = visitorLogin();

        // The deviceid header the server received must match the device id returned in the user.
        String deviceId = backend.server.requests("/api/v1/visitorLogin").get(0).headers.get("deviceid");
        assertEquals(deviceId, user.getDeviceId());
        // A token is the literal "gt " followed by lowercase hex; other tests strip those three
        // characters with substring(3) to get the bare value.
        assertTrue(user.getToken().matches("gt [0-9a-f]+"));
        // A successful login is stored, so AuthManager returns the same token and user id.
        assertEquals(user.getToken(), AuthManager.currentLoginUser(backend.context).getToken());
        assertEquals(user.getUserId(), AuthManager.currentLoginUser(backend.context).getUserId());
        // The same device signs in to the same account again.
        assertEquals(user.getUserId(), visitorLogin().getUserId());
    }

    @Test
    public void accountLoginChecksThePassword() {
        UnionUser visitor = visitorLogin();
        String email = "player@example.com";
        Reply<None> mail = new Reply<>();
        UnionHttpApi.sendCaptchaToEmail(backend.context, new SendGuardCode(email, "bind_email"), mail, new TypeToken<Resp<None>>() {
        });
        // Code 0 means the captcha mail was accepted.
        assertEquals(0, mail.await().code);
        // The server keeps the codes it mailed for each address; index 0 is the one just
        // requested.
        String code = backend.server.mailbox(email).get(0);
        Reply<UnionUser> bind = new Reply<>();
        // Binds this email and password to the signed-in visitor account, using the mailed code.
        UnionHttpApi.bindWithUsernameAndPwd(backend.context, new BindWithAccount(email, "secret1", code), bind, USER);
        assertEquals(0, bind.await().code);

        Reply<UnionUser> wrong = new Reply<>();
        UnionHttpApi.loginByUsernameAndPwd(backend.context, new SignInWithAccount(email, "secret2"), wrong, USER);
        // A wrong password gets code 1002, and the stored login keeps the visitor's token.
        assertEquals(1002, wrong.await().code);
        assertEquals(visitor.getToken(), AuthManager.currentLoginUser(backend.context).getToken());

        Reply<UnionUser> right = new Reply<>();
        UnionHttpApi.loginByUsernameAndPwd(backend.context, new SignInWithAccount(email, "secret1"), right, USER);
        // The right password reaches the same user id, because the account was bound to the
        // visitor, but with a new token that replaces the stored one.
        assertEquals(visitor.getUserId(), right.await().data.getUserId());
        assertNotEquals(visitor.getToken(), right.data.getToken());
        assertEquals(right.data.getToken(), AuthManager.currentLoginUser(backend.context).getToken());
    }

    @Test
    public void tokenRefreshAcceptsOnlyIssuedTokens() {
        UnionUser user = visitorLogin();

        Reply<UnionUser> saved = new Reply<>();
        // With no request body given, this overload sends the stored token, as the authorization
        // header check below shows.
        UnionHttpApi.signInWithAccessToken(backend.context, saved, USER);
        assertEquals(user.getUserId(), saved.await().data.getUserId());
        assertEquals(user.getToken(), backend.server.requests("/api/v1/tokenRefresh").get(0).headers.get("authorization"));

        Reply<UnionUser> unknown = new Reply<>();
        // A well-formed token that was never issued is answered with code 101.
        UnionHttpApi.signInWithAccessToken(backend.context, new SignInWithAccessToken("gt 0123abcd"), unknown, USER);
        assertEquals(101, unknown.await().code);
    }

    @Test
    public void configFetchTakesTheServerClock() {
        // The server clock runs 3600 s ahead of the device.
        backend.server.setClockOffset(3600);
        ConfigStorage.initCfg(backend.context);
        // A positive config timestamp shows the config fetch has finished.
        TestBackend.runUntil(() -> ConfigStorage.getCfg().getTimestamp() > 0);

        // Worked example: the server is at now + 3600 s, so getTrueTimestamp minus the device
        // seconds is about 3600; 2 s of slack covers the time between the server stamp and this
        // line.
        long skew = Long.parseLong(ConfigPersisted.getTrueTimestamp()) - System.currentTimeMillis() / 1000;
        assertTrue("skew " + skew, Math.abs(skew - 3600) <= 2);
        visitorLogin();
        String sent = backend.server.requests("/api/v1/visitorLogin").get(0).headers.get("timestamp");
        // The login's timestamp header must use the corrected clock, not the device clock.
        assertTrue(Math.abs(Long.parseLong(sent) - System.currentTimeMillis() / 1000 - 3600) <= 2);
    }

    @Test
    public void getAndPostArriveSigned() throws Exception {
        UnionUser user = visitorLogin();
        Reply<JsonObject> list = new Reply<>();
        UnionHttpApi.getAnnouncementList(backend.context, new GetAnnouncementList("s1", 2, 1), list, new TypeToken<Resp<JsonObject>>() {
        });
        // The announcement request comes back with a two-entry list.
        assertEquals(2, list.await().data.getAsJsonArray("list").size());
        Reply<UnionUserInfo> info = new Reply<>();
        UnionHttpApi.updateUserInfo(backend.context, new UpdateUserInfo("a.png", "Neo"), info, new TypeToken<Resp<UnionUserInfo>>() {
        });
        assertEquals("Neo", info.await().data.nickname);
        // updateUserInfo also updates the cached user info, not just the reply.
        assertEquals("Neo", AuthManager.currentLoginUserInfo().nickname);

        // One GET and one POST path; both must carry the token, apiversion v2, and the sign that
        // expectedSign recomputes from the bare token.
        for (String path : new String[]{"/fe/notification/getList", "/api/v1/userAccount"}) {
            GameBackend.Request request = backend.server.requests(path).get(0);
            assertEquals(user.getToken(), request.headers.get("authorization"));
            assertEquals("v2", request.headers.get("apiversion"));
            assertEquals(expectedSign(request, user.getToken().substring(3)), request.headers.get("sign"));
        }
    }

    @Test
    public void releaseBuildKeepsRequestsOutOfTheLog() {
        final List<String> lines = new ArrayList<>();
        // Captures the message of every record that this java.util.logging logger publishes while
        // the login runs.
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                lines.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger log = Logger.getLogger(OkHttpClient.class.getName());
        log.addHandler(handler);
        try {
            String token = visitorLogin().getToken().substring(3);
            for (String line : lines) {
                // The bare token must appear in no captured line; a run that captures nothing also
                // passes.
                assertFalse(line, line.contains(token));
            }
        } finally {
            // The handler is removed in finally, so later tests do not write into this list.
            log.removeHandler(handler);
        }
    }

    @Test
    public void httpErrorCarriesTheBodyText() throws Exception {
        // A separate MockWebServer, so the 503 reaches ResponseCallback exactly as sent.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setResponseCode(503).setBody("down for maintenance"));
        try {
            Reply<UnionUser> reply = new Reply<>();
            // A bare Retrofit ApiService pointed at the mock server, called with empty headers and
            // an empty JSON body.
            new Retrofit.Builder().baseUrl(server.url("/")).build().create(ApiService.class)
                    .signInWithVisitorId(new HashMap<>(), RequestBody.create("{}", MediaType.get("application/json")))
                    .enqueue(new ResponseCallback<>(backend.context, reply, USER));
            // A non-2xx reply gives code -1 and puts the raw body text in the reply's message.
            assertEquals(-1, reply.await().code);
            assertEquals("down for maintenance", reply.message);
        } finally {
            server.shutdown();
        }
    }

    /** Runs one HTTP diagnosis of the url and returns its result. */
    private static HttpDiagResult httpDiag(String url) {
        // An AtomicReference carries the result from the callback to the waiting test thread.
        final AtomicReference<HttpDiagResult> result = new AtomicReference<>();
        HttpDiag.start(RuntimeEnvironment.getApplication(), url, new DispatcherSuccess<HttpDiagResult>() {
            @Override
            public void onSuccess(String msg, HttpDiagResult data) {
                result.set(data);
            }
        });
        // If the diagnosis never reports, this returns null and the caller fails when it reads the
        // code.
        TestBackend.runUntil(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void httpDiagnosisReportsTheStatusOfAnyPage() throws Exception {
        MockWebServer server = new MockWebServer();
        // Two queued responses, one for each diagnosis run below.
        server.enqueue(new MockResponse().setBody("<html><body>hello</body></html>"));
        server.enqueue(new MockResponse().setBody("<html><body>hello</body></html>"));
        try {
            assertEquals(200, httpDiag(server.url("/").toString()).getHttpCode());
            // Devices below API 21 take the Volley path.
            int sdk = Build.VERSION.SDK_INT;
            // Setting SDK_INT to 20 sends the second run down the other branch; the real value is
            // restored in finally so later tests see it.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 20);
            try {
                assertEquals(200, httpDiag(server.url("/").toString()).getHttpCode());
            } finally {
                ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            }
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void tcpDiagnosisCountsOnlyConnectedAttempts() throws Exception {
        // A loopback listener on a port the system picks (port 0), with a backlog of 50.
        final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        final int port = socket.getLocalPort();
        final AtomicInteger attempts = new AtomicInteger();
        ProxySelector system = ProxySelector.getDefault();
        // Each connect asks the proxy selector first: the port closes before the second attempt,
        // so the later attempts are lost.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only lookups for the test port are counted, and the socket is closed once, on
                // the second of them.
                if (uri.getPort() == port && attempts.incrementAndGet() == 2) {
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                }
                // No proxy, so each attempt goes straight to the loopback socket.
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        final AtomicReference<TcpDiagResult> result = new AtomicReference<>();
        try {
            TcpDiag.start("127.0.0.1", port, 3, new DispatcherSuccess<TcpDiagResult>() {
                @Override
                public void onSuccess(String msg, TcpDiagResult data) {
                    result.set(data);
                }
            });
            TestBackend.runUntil(() -> result.get() != null);
        } finally {
            // Both are restored or closed even when the wait fails; closing the socket again
            // covers a run where the second attempt never happened.
            ProxySelector.setDefault(system);
            socket.close();
        }

        // Three attempts give 1 connected and 2 lost; with a single timing sample, min equals max.
        assertEquals(1, result.get().getCount());
        assertEquals(2, result.get().getLoss());
        assertEquals(result.get().getMin(), result.get().getMax());
    }

    /** The signature rule: sorted parameters plus three headers, URL-encoded, then the token; MD5. */
    private static String expectedSign(GameBackend.Request request, String token) throws Exception {
        // TreeMap keeps the keys sorted, which gives the fixed parameter order the sign depends
        // on.
        Map<String, String> params = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : request.params.entrySet()) {
            params.put(e.getKey(), e.getValue().getAsString());
        }
        // The three header values join under h_ keys and are sorted together with the body
        // parameters.
        params.put("h_device_id", request.headers.get("deviceid"));
        params.put("h_timestamp", request.headers.get("timestamp"));
        params.put("h_api_version", request.headers.get("apiversion"));
        StringBuilder source = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Worked example: body key a=1 gives
            // "a=1&h_api_version=v2&h_device_id=…&h_timestamp=…", with each value URL-encoded, so
            // a space becomes "+".
            source.append(source.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        // The token is appended with no separator before hashing.
        return Crypts.md5(source + token);
    }
}
