/*
 * Drives the PluginTopOn and PluginAdmob ad plugins through init, load and show. Each listener
 * callback appends a short string to seen, so the test compares the whole callback order in a
 * single assertion. Both plugins share the same listeners; seen is cleared between the two runs.
 * The test also checks that showing an ad consumes it and that showing an ad before it is loaded
 * fails.
 */
package com.dalrevex.sdk.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalrevex.sdk.base.plugin.PluginAdmob;
import com.dalrevex.sdk.base.plugin.PluginTopOn;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.common.interfaces.AdListener;
import com.dalrevex.sdk.common.interfaces.AdLoadListener;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Callback log in arrival order, shared by all listeners; reward entries include the message
     * JSON.
     */
    private final List<String> seen = new ArrayList<>();

    private final AdLoadListener loadListener = new AdLoadListener() {
        public void onAdLoadStart() { seen.add("loadStart"); }
        public void onAdLoadFail(String msg) { seen.add("loadFail"); }
        public void onAdLoadSuccess(String identify) { seen.add("loaded " + identify); }
    };

    private final AdListener adListener = new AdListener() {
        public void onAdPlayStart() { seen.add("start"); }
        public void onAdPlayEnd() { seen.add("end"); }
        public void onAdPlayFailed(String msg) { seen.add("failed"); }
        public void onAdPlayClicked() { seen.add("clicked"); }
        public void onAdPlayReward(String msg) { seen.add("reward " + msg); }
        public void onAdPlayClose() { seen.add("close"); }
    };

    @Test
    public void loadedAdShowsRewardsAndClosesThroughTopOnAndAdmob() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // LifecycleCallback is set up with the activity before any plugin is initialised with that
        // same activity.
        LifecycleCallback.CREATE.init(activity, activity.getApplicationContext());
        UnionRole role = new UnionRole();
        role.setRoleId("r1");
        role.setServerId("s1");

        // TopOn answers the init dispatcher initSDK waits on
        PluginTopOn.getInstance().initApplication(activity.getApplication(), activity, new DispatcherCallback<JsonObject>() {
            public void onSuccess(String msg, JsonObject data) { seen.add("init " + msg); }
            public void onFailure(int code, String msg) { seen.add("init failure " + msg); }
            public void onError(Exception e) { seen.add("init error"); }
        });
        // No ad is ready before the first load.
        assertFalse(PluginTopOn.getInstance().isAdReady(activity, "p1"));
        PluginTopOn.getInstance().loadAd(activity, "p1", role, loadListener);
        assertTrue(PluginTopOn.getInstance().isAdReady(activity, "p1"));
        PluginTopOn.getInstance().showAd(activity, "p1", role, adListener);
        // Showing consumes the loaded ad, so readiness drops back to false and the next show only
        // reports failed.
        assertFalse(PluginTopOn.getInstance().isAdReady(activity, "p1"));
        PluginTopOn.getInstance().showAd(activity, "p1", role, adListener);
        // TopOn order: init message, load start and success, then start, end, a reward with
        // identify, type and amount, and close; the extra show adds failed.
        assertEquals(List.of("init Init successful", "loadStart", "loaded p1", "start", "end",
                "reward {\"identify\":\"p1\",\"type\":\"reward\",\"amount\":1}", "close", "failed"), seen);

        seen.clear();
        // A null init callback, so no init entry is recorded for Admob.
        PluginAdmob.getInstance().initApplication(activity.getApplication(), activity, null);
        // Showing before any load fails at once.
        PluginAdmob.getInstance().showAd(activity, "unit1", role, adListener);
        PluginAdmob.getInstance().loadAd(activity, "unit1", role, loadListener);
        PluginAdmob.getInstance().showAd(activity, "unit1", role, adListener);
        // After the load, the same unit plays through the same sequence as TopOn, with no trailing
        // failure because it is shown only once.
        assertEquals(List.of("failed", "loadStart", "loaded unit1", "start", "end",
                "reward {\"identify\":\"unit1\",\"type\":\"reward\",\"amount\":1}", "close"), seen);
    }
}
