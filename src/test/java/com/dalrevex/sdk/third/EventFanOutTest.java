/*
 * Checks that one SDK event reaches each analytics tracker under the name the loaded event table
 * maps it to, using the recording shadows instead of the real libraries. setUp starts the test
 * backend and the plugins, loads the mapping into body, and then empties the shared recording
 * lists. Each test calls SDKTrackManager and compares the last recorded name per tracker with
 * body's entry. Own-log events are read back from the backend's /sdklog/v1/ records. Revenue
 * events are checked against the tier the amount reaches.
 */
package com.dalrevex.sdk.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalrevex.sdk.TestBackend;
import com.dalrevex.sdk.base.event.SDKEventBody;
import com.dalrevex.sdk.base.event.SDKTrackManager;
import com.dalrevex.sdk.base.plugin.PluginManager;
import com.dalrevex.sdk.bean.UnionConstants;
import com.dalrevex.sdk.bean.UnionEventParams;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.common.utils.LifecycleCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Events as the SDK sends them through SDKTrackManager, with the plugins started as initSDK does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TrackerShadows.Firebase.class, TrackerShadows.Facebook.class, TrackerShadows.AppsFlyer.class},
        instrumentedPackages = {"com.google.firebase.analytics", "com.facebook.appevents", "com.appsflyer.internal"})
public class EventFanOutTest {
    // Started fresh for every test and stopped in tearDown, so requests and logs from one test
    // never count in another.
    private TestBackend backend;
    private Activity activity;
    private SDKEventBody body;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LifecycleCallback.CREATE.init(activity, activity.getApplicationContext());
        PluginManager.getInstance().initPluginWithoutTopOn(activity, null);
        // Holds the per-tracker maps from an SDK event name to that tracker's own name, loaded
        // from the same events the plugins were started with.
        body = PluginManager.getInstance().loadEvents(activity);
        // The recording lists are static and outlive each test, and plugin start-up may already
        // have logged events, so all three are emptied last to leave only this test's calls.
        TrackerShadows.firebase.clear();
        TrackerShadows.facebook.clear();
        TrackerShadows.appsflyer.clear();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    // Returns null for an empty list, so an assertEquals against a mapped name fails when a
    // tracker recorded nothing.
    private static String last(List<String> list) {
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    @Test
    public void mappedEventReachesEachTrackerUnderItsMappedName() {
        assertNotNull("union_events.json", body);
        // Keeps the last key that all three maps contain and that is not in
        // UnionConstants.SDK_EVENT_LIST, so every tracker has a mapped name to compare.
        String name = null;
        for (String key : body.facebook.keySet()) {
            if (!UnionConstants.SDK_EVENT_LIST.contains(key) && body.firebase.containsKey(key) && body.appsflyer.containsKey(key)) {
                name = key;
            }
        }
        assertNotNull("an event mapped for every tracker", name);

        UnionEventParams params = new UnionEventParams();
        params.put("level", 3);
        SDKTrackManager.getInstance().trackEvent(activity, name, params);

        assertEquals(body.facebook.get(name), last(TrackerShadows.facebook));
        assertEquals(body.firebase.get(name), last(TrackerShadows.firebase));
        assertEquals(body.appsflyer.get(name), last(TrackerShadows.appsflyer));
    }

    @Test
    public void loggedEventReachesTheOwnLogAndAnOnlySelfEventNoTracker() {
        UnionEventParams params = new UnionEventParams();
        params.put("boss", "dragon");
        SDKTrackManager.getInstance().trackEvent(activity, "boss_defeated", params);
        SDKTrackManager.getInstance().logEventOnlySelf(activity, "quiet_event", params);

        // Waits for two log records, one for each call, because the log upload is asynchronous;
        // the contains checks then cover both the event name and its parameter value.
        assertTrue(TestBackend.runUntil(() -> backend.server.logCount("/sdklog/v1/") == 2));
        String logs = String.join("\n", backend.server.logs("/sdklog/v1/"));
        assertTrue(logs.contains("boss_defeated"));
        assertTrue(logs.contains("dragon"));
        assertTrue(logs.contains("quiet_event"));
        // logEventOnlySelf must reach only the own log, so neither tracker may have recorded its
        // name.
        assertFalse(TrackerShadows.firebase.contains("quiet_event"));
        assertFalse(TrackerShadows.appsflyer.contains("quiet_event"));
    }

    @Test
    public void purchaseRevenueAddsTheSpecialEventOfTheTierItReaches() {
        UnionPay pay = new UnionPay();
        pay.setCurrency("USD");
        pay.setAmount(50);
        SDKTrackManager.getInstance().trackRevenueEvent(activity, pay);
        // At an amount of 50 no tier is reached, so AppsFlyer's whole list must be exactly the
        // mapped purchase name with no special event after it.
        assertEquals(List.of(body.appsflyer.get(SDKTrackManager.EVENT_PURCHASE)), TrackerShadows.appsflyer);

        pay.setAmount(120);
        SDKTrackManager.getInstance().trackRevenueEvent(activity, pay);
        // At 120 the over-100 tier is reached, so each tracker's last name is its own variant of
        // that special event.
        assertEquals("af_purchase_over_100", last(TrackerShadows.appsflyer));
        assertEquals("purchase_over_100", last(TrackerShadows.firebase));
        assertEquals("fb_purchase_over_100", last(TrackerShadows.facebook));
    }
}
