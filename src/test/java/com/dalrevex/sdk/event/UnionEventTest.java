/*
 * Tests the pre-report task cycle from end to end. SDKEventManager is initialised on an activity
 * and the event config is fetched; a visitor login then starts polling. The test moves the main
 * looper clock forward by the config's initPolling, and after that in 100 ms steps. After each
 * step it compares the server's task status with the rows PreReportTaskRepository holds for each
 * state.
 */
package com.dalrevex.sdk.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dalrevex.sdk.TestBackend;
import com.dalrevex.sdk.TestBackend.Reply;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.event.storage.EventConfigStorage;
import com.dalrevex.sdk.event.storage.PreReportTaskEntity;
import com.dalrevex.sdk.event.storage.PreReportTaskRepository;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.UnionReqBody;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnionEventTest {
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
     * Returns only what the callback has added by the time findAllByState returns, so rows
     * delivered later are missed and the list looks empty.
     */
    private List<PreReportTaskEntity> stored(int state) {
        final List<PreReportTaskEntity> rows = new ArrayList<>();
        PreReportTaskRepository.getInstance(backend.context).findAllByState(state, (msg, list) -> rows.addAll(list));
        return rows;
    }

    @Test
    public void preReportTasksAreStoredReportedAndConfirmed() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SDKEventManager.getInstance().init(activity);
        // The poll timing comes from this config, so it must be present before the login and
        // before the idleFor below reads initPolling.
        assertTrue(TestBackend.runUntil(() -> EventConfigStorage.getCfg(activity) != null));
        Reply<UnionUser> login = new Reply<>();
        UnionHttpApi.signInWithVisitorId(activity, new UnionReqBody(), login, new TypeToken<Resp<UnionUser>>() {
        });
        login.await();

        // The first poll comes initPolling ms after the login; its task is taken (status 1),
        // stored and handed to the third parties.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(EventConfigStorage.getCfg(activity).initPolling));
        // stored is queried again on every check, because each call builds a fresh list.
        assertTrue(TestBackend.runUntil(() -> !stored(1).isEmpty()));
        String taskId = stored(1).get(0).taskId;
        assertEquals(1, backend.server.taskStatus(taskId));

        // One interval later nothing is pending: the reported task is confirmed (status 2) and
        // removed.
        assertTrue(TestBackend.runUntil(() -> {
            // Each check moves the clock 100 ms so the next poll can fire; the loop ends once the
            // server shows status 2 and no state-1 row is left.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return backend.server.taskStatus(taskId) == 2 && stored(1).isEmpty();
        }));
        // The confirmed task must not remain as a state-0 row either.
        assertTrue(stored(0).isEmpty());
    }
}
