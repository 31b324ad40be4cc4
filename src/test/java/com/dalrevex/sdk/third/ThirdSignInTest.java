/*
 * Drives third-party sign-ins end to end: a plugin's login produces a JSON result, and the test's
 * dispatcher sends it to the backend exchange, then waits on a Reply. Google's result goes to
 * /api/v1/socialiteLogin through signInWithThird. VK and Play Games results go to
 * /api/v1/third/login through signInWithBindThird. The backend's recorded requests show what each
 * exchange sent.
 */
package com.dalrevex.sdk.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.dalrevex.sdk.TestBackend;
import com.dalrevex.sdk.TestBackend.Reply;
import com.dalrevex.sdk.base.plugin.PluginFirebase;
import com.dalrevex.sdk.base.plugin.PluginManager;
import com.dalrevex.sdk.base.plugin.PluginPlayGames;
import com.dalrevex.sdk.base.plugin.PluginVK;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.LoginWithBindThird;
import com.dalrevex.sdk.http.request.SignInWithThird;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.PlayGames;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.vk.id.VKID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Third-party sign-ins as SDKBase.signInWithThird joins them: the plugin's login, then the
 * backend exchange.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdSignInTest {
    /**
     * Keeps the full generic type Resp<UnionUser>, which a Class object cannot express, so the
     * HTTP layer can parse the user inside the response.
     */
    private static final TypeToken<Resp<UnionUser>> USER = new TypeToken<Resp<UnionUser>>() {
    };
    private TestBackend backend;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LifecycleCallback.CREATE.init(activity, activity.getApplicationContext());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * SDKBase's exchange of a vk or pgs login result.
     */
    private Dispatcher<JsonObject> exchangeBindThird(final String type, final Reply<UnionUser> reply) {
        // For pgs the result must carry code, and for any other type it must carry openId; the
        // value is wrapped into the one-field JSON the bind-third request takes.
        return (DispatcherSuccess<JsonObject>) (msg, data) -> {
            String json = "pgs".equals(type) ? "{\"code\":\"" + data.get("code").getAsString() + "\"}"
                    : "{\"open_id\":\"" + data.get("openId").getAsString() + "\"}";
            UnionHttpApi.signInWithBindThird(activity, new LoginWithBindThird(type, json), reply, USER);
        };
    }

    @Test
    public void googleSignInWithTheServiceAnswerEndsWithTheBackendUser() throws Exception {
        Reply<UnionUser> reply = new Reply<>();
        // The success dispatcher forwards openId and openUserInfo from the plugin's result to
        // signInWithThird, which joins the plugin login and the backend exchange.
        PluginFirebase.getInstance().login(activity, (DispatcherSuccess<JsonObject>) (msg, data) ->
                UnionHttpApi.signInWithThird(activity, new SignInWithThird("google",
                        data.get("openId").getAsString(), data.get("openUserInfo").getAsString()), reply, USER));

        // What the Google sign-in page returns for the chosen account
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"g-100\",\"tokenId\":\"id-token\","
                + "\"email\":\"ann@example.com\",\"displayName\":\"Ann\",\"expirationTime\":\"9999999999\","
                + "\"obfuscatedIdentifier\":\"g-100\",\"grantedScopes\":[]}");
        Intent result = new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        // Hands the sign-in result to PluginManager as the activity result would arrive, which
        // completes the pending Firebase login started above.
        PluginManager.getInstance().onActivityResult(activity, 10012, Activity.RESULT_OK, result);

        // Blocks until the backend reply arrives; a non-empty user id shows that the exchange
        // finished.
        UnionUser user = reply.await().data;
        assertTrue(user.getUserId().length() > 0);
        // The first request recorded for /api/v1/socialiteLogin must carry the account id, and
        // user info that holds the account's email.
        JsonObject sent = backend.server.requests("/api/v1/socialiteLogin").get(0).params;
        assertEquals("g-100", sent.get("openId").getAsString());
        assertTrue(sent.get("openUserInfo").getAsString().contains("ann@example.com"));
    }

    @Test
    public void vkAndPlayGamesSignInsThroughTheirServicesReachThirdLogin() {
        // Both plugins are initialised before any login or auto sign-in call.
        PluginVK.getInstance().initApplication(activity.getApplication(), activity, null);
        PluginPlayGames.getInstance().initApplication(activity.getApplication(), activity, null);

        // Without an answer the VK page is cancelled: the login fails and nothing is sent
        Reply<JsonObject> cancelled = new Reply<>();
        PluginVK.getInstance().login(activity, cancelled);
        // A code of -1 marks the failed login; because no exchange ran, the later count of
        // third-login requests stays at two.
        assertEquals(-1, cancelled.code);

        // Sets the user id the next VK authorisation returns, which is why 777 must appear in the
        // data sent to the backend.
        VKID.answerNextAuthorization(777L);
        Reply<UnionUser> vk = new Reply<>();
        PluginVK.getInstance().login(activity, exchangeBindThird("vk", vk));
        assertTrue(vk.await().data.getUserId().length() > 0);

        // No player is signed in yet: the auto sign-in fails with SIGN_IN_REQUIRED (4)
        Reply<String> auto = new Reply<>();
        PluginPlayGames.getInstance().setAutoLoginStateCallback(activity, auto);
        assertEquals(4, auto.await().code);

        // Sets the player the next Play Games sign-in returns, which is also why the later auto
        // sign-in succeeds.
        PlayGames.answerNextSignIn("player-1");
        Reply<UnionUser> pgs = new Reply<>();
        PluginPlayGames.getInstance().login(activity, exchangeBindThird("pgs", pgs));
        assertTrue(pgs.await().data.getUserId().length() > 0);

        // Exactly two exchanges were sent, VK first and Play Games second, in the order of the
        // logins above.
        assertEquals(2, backend.server.requests("/api/v1/third/login").size());
        assertEquals("vk", backend.server.requests("/api/v1/third/login").get(0).params.get("type").getAsString());
        assertTrue(backend.server.requests("/api/v1/third/login").get(0).params.get("data").getAsString().contains("777"));
        assertEquals("pgs", backend.server.requests("/api/v1/third/login").get(1).params.get("type").getAsString());

        // The signed-in player now passes the auto sign-in with a server auth code
        Reply<String> again = new Reply<>();
        PluginPlayGames.getInstance().setAutoLoginStateCallback(activity, again);
        // After the interactive sign-in the auto sign-in succeeds with a non-empty server auth
        // code, unlike the earlier failure.
        assertFalse(again.await().data.isEmpty());
    }
}
