/*
 * Tests two LogManager upload paths against the server that TestBackend starts before each test
 * and stops after it. The install test calls uploadInstalls twice, reading the cached INSTALL flag
 * and the bodies the server logged for /sdklog/v1/. The heartbeat test signs in as a visitor and
 * then reads what arrived at /sdkhblog/v1/.
 */
package com.dalrevex.sdk.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrevex.sdk.TestBackend;
import com.dalrevex.sdk.TestBackend.Reply;
import com.dalrevex.sdk.base.log.InstallLog;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.UnionReqBody;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void installLogIsUploadedOnlyUntilItSucceeds() throws Exception {
        LogManager.getInstance().uploadInstalls(backend.context, new InstallLog(backend.context));
        // The cached INSTALL flag turning true marks the first upload as done; if runUntil reports
        // it never did, the assertion fails.
        assertTrue(TestBackend.runUntil(() -> Cache.getInstance().getFileCache(backend.context)
                .readBoolean(LogManager.EventKey.INSTALL)));
        // Each logged body is a JSON array of entries; the first entry of the first upload must be
        // keyed INSTALL and carry this app's package name.
        JsonObject entry = JsonParser.parseString(backend.server.logs("/sdklog/v1/").get(0)).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(LogManager.EventKey.INSTALL, entry.get("key").getAsString());
        assertEquals(backend.context.getPackageName(), entry.getAsJsonObject("value").get("packageName").getAsString());

        LogManager.getInstance().uploadInstalls(backend.context, new InstallLog(backend.context));
        // The second call looks at the flag after its 3 s delay.
        Thread.sleep(4500);
        // The condition is already true, so this only gives queued work a pass before the count is
        // taken.
        TestBackend.runUntil(() -> true);
        // Still one upload: the second call found the flag set by the first and sent nothing.
        assertEquals(1, backend.server.logCount("/sdklog/v1/"));
    }

    @Test
    public void loginStartsTheHeartbeat() {
        Reply<UnionUser> login = new Reply<>();
        UnionHttpApi.signInWithVisitorId(backend.context, new UnionReqBody(), login, new TypeToken<Resp<UnionUser>>() {
        });
        login.await();
        // Login alone must start the heartbeat; waiting for exactly 1 also fails if a second beat
        // arrives before the check.
        assertTrue(TestBackend.runUntil(() -> backend.server.logCount("/sdkhblog/v1/") == 1));

        assertEquals("YOUR_GT_SECRET", backend.server.requests("/sdkhblog/v1/").get(0).headers.get("gtsecret"));
        // The heartbeat body is also an array; its first beat must name the platform and carry the
        // user id that the login returned.
        JsonObject beat = JsonParser.parseString(backend.server.logs("/sdkhblog/v1/").get(0)).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("Android", beat.get("belong").getAsString());
        assertEquals(login.data.getUserId(), beat.get("userId").getAsString());
    }
}
