/*
 * Tests that PluginManager.attributionReward posts an Adjust attribution to /pf/v1/kolReward only
 * when its network marks it as KOL. Setup is a visitor login followed by PluginAdjust
 * initialisation; Adjust.deliverAttribution then feeds attributions in one at a time. An organic
 * round and a KOL round run for the same role. The test checks that exactly one request was sent,
 * what it contained, and that the stored attribution is cleared afterwards.
 */
package com.dalrevex.sdk.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.dalrevex.sdk.TestBackend;
import com.dalrevex.sdk.TestBackend.Reply;
import com.dalrevex.sdk.base.plugin.PluginAdjust;
import com.dalrevex.sdk.base.plugin.PluginManager;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttributionRewardTest {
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
     * Only the network differs between the two deliveries; campaign and ad group stay fixed, so
     * the ad group sent can be traced back here.
     */
    private static AdjustAttribution attribution(String network) {
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = network;
        attribution.campaign = "spring";
        attribution.adgroup = "streamers";
        return attribution;
    }

    @Test
    public void kolAttributionIsPostedOnceForTheRole() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // LifecycleCallback gets the activity before the login and the plugin init that follow.
        LifecycleCallback.CREATE.init(activity, activity.getApplicationContext());
        Reply<UnionUser> login = new Reply<>();
        UnionHttpApi.signInWithVisitorId(activity, new UnionReqBody(), login, new TypeToken<Resp<UnionUser>>() {
        });
        login.await();
        PluginAdjust.getInstance().initApplication(activity.getApplication(), activity, null);
        UnionRole role = new UnionRole();
        role.setServerId("s1");
        role.setRoleId("r1");
        role.setRoleName("Hero");

        // An organic install is not a KOL attribution: nothing is sent
        Adjust.deliverAttribution(attribution("Organic"));
        // This reply is never awaited; the request count below shows that the organic round posted
        // nothing.
        PluginManager.getInstance().attributionReward(activity, role, new Reply<None>());
        Adjust.deliverAttribution(attribution("KOL_Alice"));
        Reply<None> reward = new Reply<>();
        PluginManager.getInstance().attributionReward(activity, role, reward);
        // Blocks until the KOL round reports back.
        reward.await();

        assertEquals(0, reward.code);
        // Exactly one post, so the organic round added none.
        assertEquals(1, backend.server.requests("/pf/v1/kolReward").size());
        JsonObject sent = backend.server.requests("/pf/v1/kolReward").get(0).params;
        // The role id goes into the request parameters next to kols.
        assertEquals("r1", sent.get("roleId").getAsString());
        // kols is sent as a JSON string holding an array; its first entry names the tool, and
        // takes its network and ad_group from the attribution.
        JsonObject kol = JsonParser.parseString(sent.get("kols").getAsString()).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("adjust", kol.get("tool").getAsString());
        assertEquals("KOL_Alice", kol.get("network").getAsString());
        assertEquals("streamers", kol.get("ad_group").getAsString());
        // A rewarded role's attribution is cleared, so it is not sent again
        assertTrue(PluginAdjust.getInstance().getAttributionString(activity) == null
                || PluginAdjust.getInstance().getAttributionString(activity).isEmpty());
    }
}
