/*
 * Drives the SDK through the Zenvovo platform's proxy classes under Robolectric, against a
 * TestBackend started fresh for every test. Each test calls one platform entry point:
 * applicationInit then onCreate, a data event, exit, or an activity result. Most of these effects
 * happen later, so the test polls with TestBackend.runUntil until the result shows up as a request
 * the backend server recorded, an SDK field or a dialog. The UNION_EU_TYPE metadata outlives a
 * single test, so tearDown blanks it, and the EU consent path is only taken where a test sets it.
 */
package com.dalrevex.sdk.base.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.dalrevex.sdk.TestBackend;
import com.dalrevex.sdk.TestBackend.Reply;
import com.dalrevex.sdk.UnionSDK;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.base.storage.EUStorage;
import com.dalrevex.sdk.bean.UnionConstants;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.storage.ConfigStorage;
import com.dalrevex.sdk.storage.LanguageStorage;
import com.dalrevex.sdk.third.TrackerShadows;
import com.dalrevex.sdk.ucenter.ShadowRetrofitBuilder;
import com.dalrevex.sdk.view.dialog.ConsentModeDialog;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.gson.JsonObject;
import com.zenvovo.platform.android.game.proxy.ZenvovoActivityStubImpl;
import com.zenvovo.platform.android.game.proxy.ZenvovoCustomManagerImpl;
import com.zenvovo.platform.android.game.proxy.ZenvovoDataManagerImpl;
import com.zenvovo.platform.android.game.proxy.ZenvovoExitManagerImpl;
import com.zenvovo.platform.android.game.proxy.data.ParamsContainer;
import com.zenvovo.platform.android.game.proxy.data.ZenvovoDataTypes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Zenvovo platform's calls into the plug-in: start, role events, exit and activity results.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSDKBase.class, ShadowRetrofitBuilder.class, TrackerShadows.AppsFlyer.class},
        instrumentedPackages = {ShadowSDKBase.CLASS, "retrofit2", "com.appsflyer.internal"})
public class PlatformTest {
    // The shared UnionSDK instance; tests read its isInit flag and call allowClick on its locker.
    private final UnionSDK sdk = UnionSDK.getInstance();
    private TestBackend backend;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // A new backend per test; its server keeps requests by path, and the assertions count
        // them.
        backend = TestBackend.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Calls allowClick on the SDK's locker with this class's name before any test reaches an
        // SDK entry point.
        sdk.locker.allowClick(getClass().getName());
    }

    @After
    public void tearDown() {
        // Blanks the EU flag that inEuTheInitWaitsForTheConsentChoice sets to "1", so later tests
        // start outside the EU path.
        MetaData.getInstance(activity).setValue("UNION_EU_TYPE", "");
        backend.stop();
    }

    /** The platform's start: applicationInit, then onCreate. */
    private void platformStart() {
        // The three trailing arguments are null; onCreate must follow, in the same order the
        // platform uses.
        ZenvovoActivityStubImpl.getInstance().applicationInit(activity, null, null, null);
        ZenvovoActivityStubImpl.getInstance().onCreate(activity);
    }

    @Test
    public void platformStartInitsTheSdkWithTheBackendConfig() {
        platformStart();

        // Init finishes asynchronously; runUntil returns whether the condition came true, so
        // assertTrue fails the test if it never does.
        assertTrue(TestBackend.runUntil(() -> sdk.isInit));
        assertEquals(1, backend.server.requests("/api/v1/config").size());
        // The privacy URL is the backend's base URL plus /web/privacy, which shows the config
        // answer was stored in ConfigStorage.
        assertEquals(backend.server.getBaseUrl() + "/web/privacy", ConfigStorage.getCfg().getPrivacyAgreementUrl());
        // The update check runs after init has already finished, so it is polled for on its own.
        assertTrue(TestBackend.runUntil(() -> backend.server.requests("/api/v1/updateApp").size() == 1));
        // The opened-times counter in the file cache has been written at least once during start.
        assertTrue(Cache.getInstance().getFileCache(activity).readInt(UnionConstants.CACHE_KEY_OPENED_TIMES) > 0);
    }

    @Test
    public void inEuTheInitWaitsForTheConsentChoice() {
        // "1" in UNION_EU_TYPE puts the start on the EU path, where a consent dialog comes before
        // init.
        MetaData.getInstance(activity).setValue("UNION_EU_TYPE", "1");
        LanguageStorage.setGameLanguage(activity, "de_DE");
        platformStart();

        assertTrue(TestBackend.runUntil(() -> ShadowDialog.getLatestDialog() instanceof ConsentModeDialog));
        // While the consent dialog is showing, init has not finished.
        assertFalse(sdk.isInit);
        Dialog consent = ShadowDialog.getLatestDialog();
        // The accept button is looked up by its resource name, the way the dialog's layout defines
        // it.
        consent.findViewById(Resource.getId(activity, "btn_consent_accept")).performClick();

        assertTrue(TestBackend.runUntil(() -> sdk.isInit));
        assertFalse(consent.isShowing());
        // Accepting sends exactly one privacy verifySetting request.
        assertTrue(TestBackend.runUntil(() -> backend.server.requests("/pf/v1/privacy/verifySetting").size() == 1));
    }

    @Test
    public void aConsentRequestAfterTheDialogsScreenIsGoneOpensOnTheCurrentScreen() {
        // Registers lifecycle tracking with the test activity and the app context, so the SDK can
        // follow which screen is current.
        LifecycleCallback.CREATE.init(activity, activity.getApplicationContext());
        LanguageStorage.setGameLanguage(activity, "de_DE");
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        // The consent dialog opens on a second activity, first, which is destroyed below while the
        // dialog is still up.
        EUStorage.requestConsentData(activity.getApplication(), first.get(), true, null);
        assertTrue(TestBackend.runUntil(() -> ShadowDialog.getLatestDialog() instanceof ConsentModeDialog));

        // That screen closes with the dialog still open; later the player asks for the consent page again
        first.pause().stop().destroy();
        // The second request names the activity that is still alive.
        EUStorage.requestConsentData(activity.getApplication(), activity, true, null);

        // The new dialog must belong to the living activity, not to the destroyed one.
        assertTrue(TestBackend.runUntil(() -> ShadowDialog.getLatestDialog().getOwnerActivity() == activity));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Dismisses the dialog and drains the main looper so nothing is left pending for the next
        // test.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void roleEventsFromThePlatformReachTheBackendAndTheLoginJson() throws Exception {
        platformStart();
        // Signing in needs a finished init, so the test waits for it first.
        assertTrue(TestBackend.runUntil(() -> sdk.isInit));
        Reply<UnionUser> visitor = new Reply<>();
        sdk.signInWithVisitor(activity, visitor);
        // await blocks until the reply answers; the visitor's user id is checked against the role
        // request below.
        String userId = visitor.await().data.getUserId();
        ParamsContainer data = new ParamsContainer();
        // The keys are the platform's names; the SDK sends them as roleId, serverName and so on,
        // as the assertions show.
        String[][] keys = {{"serverno", "7"}, {"server_name", "Dawn"}, {"role_id", "r-42"}, {"role_name", "Ayla"},
                {"role_level", "12"}, {"role_vip_level", "3"}, {"role_creat_time", "1700000000"}};
        for (String[] kv : keys) {
            data.putString(kv[0], kv[1]);
        }

        ZenvovoDataManagerImpl.getInstance().setDatas(activity, ZenvovoDataTypes.DATA_ROLE_LEVELUP, data);

        // A level-up event produces exactly one userRole request.
        assertTrue(TestBackend.runUntil(() -> backend.server.requests("/api/v1/userRole").size() == 1));
        JsonObject sent = backend.server.requests("/api/v1/userRole").get(0).params;
        assertEquals("r-42", sent.get("roleId").getAsString());
        assertEquals("Dawn", sent.get("serverName").getAsString());
        assertEquals(userId, sent.get("userId").getAsString());
        // The login JSON holds only role id, role name, server id, server name and role level, in
        // that order; VIP level and creation time are left out.
        assertEquals("{\"roleId\":\"r-42\",\"rolename\":\"Ayla\",\"serverID\":\"7\",\"serverName\":\"Dawn\",\"roleLevel\":\"12\"}",
                ZenvovoCustomManagerImpl.getInstance().getLoginJson().toString());

        // A blank VIP level and a creation time that is no number count as 0, for each kind of event
        data.putString("role_vip_level", "");
        data.putString("role_creat_time", "n/a");
        // Three more events, one per type, raise the userRole count from 1 to 4.
        ZenvovoDataTypes[] types = {ZenvovoDataTypes.DATA_CREATE_ROLE, ZenvovoDataTypes.DATA_ROLE_LEVELUP, ZenvovoDataTypes.DATA_SERVER_ROLE_INFO};
        for (ZenvovoDataTypes type : types) {
            ZenvovoDataManagerImpl.getInstance().setDatas(activity, type, data);
        }
        assertTrue(TestBackend.runUntil(() -> backend.server.requests("/api/v1/userRole").size() == 4));
        // The stored login role keeps 0 for the blank VIP level and for the creation time "n/a".
        assertEquals(0, AuthManager.currentLoginRole().getVipLevel());
        assertEquals(0, AuthManager.currentLoginRole().getCreateTime());
    }

    @Test
    public void exitThroughThePlatformReportsTheGameExit() {
        // A one-element array, so the lambda can set the flag.
        boolean[] exited = {false};

        ZenvovoExitManagerImpl.getInstance().exit(activity, () -> exited[0] = true);
        // Runs the main-looper work the exit posts, which is when the callback fires.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(exited[0]);
        // GetExitUI answers 0.
        assertEquals(0, ZenvovoExitManagerImpl.getInstance().GetExitUI(activity));
    }

    @Test
    public void activityResultsFromThePlatformFinishAGoogleSignIn() throws Exception {
        platformStart();
        assertTrue(TestBackend.runUntil(() -> sdk.isInit));
        Reply<UnionUser> google = new Reply<>();
        // The Google sign-in stays pending until the activity result below arrives.
        sdk.signInWithThird(activity, "google", google);

        // What the Google sign-in page hands back to the game's activity, which the platform forwards
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"g-7\",\"tokenId\":\"t\",\"email\":\"ann@example.com\","
                + "\"displayName\":\"Ann\",\"expirationTime\":\"9999999999\",\"obfuscatedIdentifier\":\"g-7\",\"grantedScopes\":[]}");
        // The extras keys googleSignInAccount and googleSignInStatus carry the account and a
        // success status.
        Intent result = new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        // Forwarded under request code 10012 with RESULT_OK, as the platform passes results on to
        // the SDK.
        ZenvovoActivityStubImpl.getInstance().onActivityResult(activity, 10012, Activity.RESULT_OK, result);

        assertEquals("google", google.await().data.getSourceType());
        assertEquals("g-7", backend.server.requests("/api/v1/socialiteLogin").get(0).params.get("openId").getAsString());
        // After the sign-in, the SDK reports google as the latest login type.
        assertEquals("google", sdk.getSdkInfo(activity, "latest_login_type"));
    }
}
