/*
 * Drives the SDK through doApi, the entry the game's native side calls, against the local
 * GameBackend. It checks both the answers ShadowSDKBase records from SDKBase.callBack and the
 * requests the server logged. setUp starts the backend, builds an activity, initialises the SDK
 * and waits for a code 0 reply, then clears the recorded answers so each test sees only its own.
 * The api helper counts answers before the call and returns the first new one, so answers to
 * earlier calls never leak in; later() frees the click lock whenever a test repeats a call.
 */
package com.dalrevex.sdk.base.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.vending.billing.PlayStoreBillingClient;
import com.dalrevex.sdk.TestBackend;
import com.dalrevex.sdk.TestBackend.Reply;
import com.dalrevex.sdk.UnionSDK;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.base.api.ShadowSDKBase.Answer;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.billing.UnionPayActivity;
import com.dalrevex.sdk.billing.UnionSubscriptionActivity;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.pst.ui.PstActivity;
import com.dalrevex.sdk.standin.GameBackend;
import com.dalrevex.sdk.storage.ConfigStorage;
import com.dalrevex.sdk.third.ServiceShadows;
import com.dalrevex.sdk.third.TrackerShadows;
import com.dalrevex.sdk.ucenter.ShadowRetrofitBuilder;
import com.dalrevex.sdk.ucenter.UserCenter;
import com.dalrevex.sdk.webview.JsIDispatcher;
import com.dalrevex.sdk.webview.WebViewDialog;
import com.facebook.FacebookException;
import com.facebook.internal.NativeProtocol;
import com.google.android.gms.games.PlayGames;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vk.id.VKID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The jobs as the game's native side reaches them: SDKBase.doApi(api, json), answered through
 * SDKBase.callBack.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSDKBase.class, ShadowRetrofitBuilder.class, TrackerShadows.AppsFlyer.class, ServiceShadows.Fcm.class,
        ServiceShadows.PlayReview.class}, instrumentedPackages = {ShadowSDKBase.CLASS, "retrofit2", "com.appsflyer.internal",
        "com.google.firebase.messaging", "com.google.android.play.core.review"})
public class DoApiTest {
    private static final String EMAIL = "ann@example.com";
    // A JSON fragment without braces, spliced into other bodies: the role fields many apis read,
    // with roleLevel and vipLevel as strings.
    private static final String ROLE = "\"serverId\":\"7\",\"serverName\":\"Dawn\",\"roleId\":\"r-42\",\"roleName\":\"Ayla\",\"roleLevel\":\"3\",\"vipLevel\":\"0\"";
    // A full pay body, 4.99 USD for gem.100 plus the role; tests swap the sku in this body to
    // reuse it for a subscription.
    private static final String PAY = "{\"price\":\"4.99\",\"currency\":\"USD\",\"skuId\":\"gem.100\",\"skuDesc\":\"100 gems\",\"cpOrderId\":\"cp-1\"," + ROLE + "}";
    // The singleton is shared by every test; TestBackend.start clears the state it keeps between
    // them.
    private final UnionSDK sdk = UnionSDK.getInstance();
    private TestBackend backend;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The backend comes first so the SDK's init requests reach it.
        backend = TestBackend.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Reply<JsonObject> init = new Reply<>();
        sdk.initSDK(activity.getApplication(), activity, init);
        // Fails at once if init got no code 0 reply within runUntil's 10 s.
        assertEquals(0, init.await().code);
        // Frees the click lock so the first call of each test isn't refused as a repeat.
        later();
        // Drops the answers init produced.
        ShadowSDKBase.answers.clear();
    }

    @After
    public void tearDown() {
        // Some tests set this to "1" for web or channel payment; clearing it keeps the setting
        // from reaching the next test.
        MetaData.getInstance(activity).setValue("UNION_PACKAGE_TYPE", "");
        backend.stop();
    }

    /** The player acts again after a while (the SDK refuses the same call twice within 800 ms). */
    private void later() {
        sdk.locker.allowClick("later");
    }

    /** Calls doApi and waits up to waitMs for its first answer; null when none came. */
    private Answer api(String name, String json, long waitMs) {
        // Answers are counted before the call, so only those this call produced are returned.
        int before = ShadowSDKBase.answers.size();
        sdk.doApi(name, json);
        long end = System.currentTimeMillis() + waitMs;
        // With waitMs 0 the loop never runs, so only an answer given during doApi itself counts;
        // otherwise each pass drains the main looper once.
        while (ShadowSDKBase.answers.size() == before && System.currentTimeMillis() < end) {
            TestBackend.runUntil(() -> true);
        }
        // The first new answer, not the latest; a call that answers more than once is read through
        // lastAnswer instead.
        return ShadowSDKBase.answers.size() > before ? ShadowSDKBase.answers.get(before) : null;
    }

    private Answer api(String name, String json) {
        return api(name, json, 10000);
    }

    /** The answer's data as SDKBase builds it: the JSON of Resp(code, msg, data). */
    private static JsonObject body(Answer answer) {
        return JsonParser.parseString(answer.data).getAsJsonObject();
    }

    private static String data(Answer answer, String key) {
        JsonElement value = body(answer).getAsJsonObject("data").get(key);
        // A missing key or JSON null gives null; a primitive comes back as its string, so a number
        // 1 reads as "1", and an object or array as its JSON text.
        return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /** A visitor, bound to EMAIL with password through the mailed code. */
    private String bindEmail(String password) {
        // A fresh visitor, whose userId must survive the bind.
        String userId = data(api("signInWithVisitor", "{}"), "userId");
        assertEquals(0, api("sendGuardCode", "{\"username\":\"" + EMAIL + "\"}").code);
        // The first code in this address's mailbox; the server is new for each test, so this is
        // the one just sent.
        String code = backend.server.mailbox(EMAIL).get(0);
        Answer bound = api("bindWithAccount", "{\"username\":\"" + EMAIL + "\",\"password\":\"" + password + "\",\"captcha\":\"" + code + "\"}");
        assertEquals(0, bound.code);
        // Binding keeps the visitor's account: the same userId, now with the email attached.
        assertEquals(userId, data(bound, "userId"));
        assertEquals(EMAIL, data(bound, "email"));
        return userId;
    }

    private Answer signInWithAccount(String password) {
        return api("signInWithAccount", "{\"username\":\"" + EMAIL + "\",\"password\":\"" + password + "\"}");
    }

    @Test
    public void automaticSignInRefreshesTheTokenElseSignsInAsVisitor() {
        // A player who has played on this device before (a first sign-in goes to Play Games)
        api("signInWithVisitor", "{}");
        // Only the second sign-in's userId is kept; the first makes sure the device already has a
        // visitor account saved.
        String userId = data(api("signInWithVisitor", "{}"), "userId");

        Answer refreshed = api("signIn", "{}");
        assertEquals(0, refreshed.code);
        // request_type tells which way signIn went: "token" when the saved token was refreshed.
        assertEquals("token", data(refreshed, "request_type"));
        assertEquals(userId, data(refreshed, "userId"));

        // The backend no longer knows the saved token: the device's visitor account signs in again
        UnionUser saved = AuthManager.currentLoginUser(activity);
        // The saved user now carries a token the server doesn't know, so the next refresh is
        // refused.
        saved.setToken("forgotten");
        AuthManager.persistedUnionUser(activity, saved);
        // signIn is about to be repeated, so the click lock is freed first.
        later();
        Answer visitor = api("signIn", "{}");
        assertEquals(0, visitor.code);
        assertEquals("visitor", data(visitor, "request_type"));
        assertEquals(userId, data(visitor, "userId"));
        // Two refreshes: the one that worked and the refused one that led to the visitor sign-in.
        assertEquals(2, backend.server.requests("/api/v1/tokenRefresh").size());
    }

    @Test
    public void playGamesSignInOnANewDevice() {
        // Arranges the next Play Games sign-in; with no saved user, signIn takes this path.
        PlayGames.answerNextSignIn("player-7");

        Answer pgs = api("signIn", "{}");

        assertEquals(0, pgs.code);
        assertEquals("pgs", data(pgs, "source_type"));
        // The data parameter of the third-party login request carries the Play Games code.
        assertTrue(backend.server.requests("/api/v1/third/login").get(0).params.get("data").getAsString().contains("code"));
        // The login type is remembered and can be read back through getSdkInfo.
        assertEquals("pgs", data(api("getSdkInfo", "{\"info\":\"latest_login_type\"}"), "latest_login_type"));
    }

    @Test
    public void bindAnEmailThenSignInWithItsPassword() {
        String userId = bindEmail("pw-1");
        assertEquals(0, api("logout", "{}").code);

        Answer wrong = signInWithAccount("pw-0");
        // The same api runs twice, so the lock is freed between the two attempts.
        later();
        Answer right = signInWithAccount("pw-1");

        // 1002 appears both as the answer's code and inside the Resp body.
        assertEquals(1002, wrong.code);
        assertEquals(1002, body(wrong).get("code").getAsInt());
        assertEquals(0, right.code);
        assertEquals(userId, data(right, "userId"));
        assertEquals("account", data(api("getSdkInfo", "{\"info\":\"latest_login_type\"}"), "latest_login_type"));

        // The password the game hands over stays out of the system log
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("pw-1"));
        }
    }

    @Test
    public void changeAndResetThePassword() {
        bindEmail("pw-1");

        // The same password twice is taken at once, without asking the backend
        assertEquals(0, api("changePassword", "{\"password\":\"pw-1\",\"newPassword\":\"pw-1\"}").code);
        later();
        assertEquals(0, api("changePassword", "{\"password\":\"pw-1\",\"newPassword\":\"pw-2\"}").code);
        // Only the real change reached the backend: one request for two answers of 0.
        assertEquals(1, backend.server.requests("/api/v1/changePassword").size());
        assertEquals(0, signInWithAccount("pw-2").code);

        // The reset code, mailed to the bound address as the game asks for it
        later();
        assertEquals(0, api("sendGuardCode", "{\"username\":\"" + EMAIL + "\"}").code);
        List<String> codes = backend.server.mailbox(EMAIL);
        // The last code, since the mailbox still holds the one used for the bind.
        String code = codes.get(codes.size() - 1);
        assertEquals(0, api("forgotPassword", "{\"username\":\"" + EMAIL + "\",\"password\":\"pw-3\",\"captcha\":\"" + code + "\"}").code);
        assertEquals(0, signInWithAccount("pw-3").code);
        later();
        // The previous password fails after the reset.
        assertEquals(1002, signInWithAccount("pw-2").code);

        // A visitor of another device can't bind the address
        String device = Device.getDeviceId(activity);
        // A different device id yields a different visitor account.
        Device.setDeviceId(activity, "device-2");
        api("signInWithVisitor", "{}");
        Answer taken = api("bindWithAccount", "{\"username\":\"" + EMAIL + "\",\"password\":\"pw-4\",\"captcha\":\"" + code + "\"}");
        // Restored before the assertion, so a failing check doesn't leave the other id in place.
        Device.setDeviceId(activity, device);
        // 1020: the address is already bound to another account.
        assertEquals(1020, taken.code);
    }

    @Test
    public void logoutAndFreezeEndTheSession() {
        // A login an older SDK version kept under its token-only key ends with the logout too
        Cache.getInstance().getFileCache(activity).writeString("goat_user_token", "gt old-token");
        api("signInWithVisitor", "{}");
        assertEquals(0, api("logout", "{}").code);
        // The saved token is gone after logout.
        assertFalse(AuthManager.accessTokenIsExist(activity));
        // 101 is what an api that needs a signed-in user gives when there is no session.
        assertEquals(101, api("getCsUnReadStatus", "{}").code);

        api("signInWithVisitor", "{}");
        // Freezing ends the session like logout and shows the game's message as a toast.
        Answer frozen = api("frozenAccount", "{\"message\":\"Your account is frozen\"}");

        assertEquals(0, frozen.code);
        // One logOut request from the logout above and one from the freeze.
        assertEquals(2, backend.server.requests("/api/v1/logOut").size());
        assertEquals("Your account is frozen", ShadowToast.getTextOfLatestToast());
        assertEquals(101, api("getCsUnReadStatus", "{}").code);
    }

    @Test
    public void announcementsCurrentListAndDetail() {
        assertEquals("Event", data(api("getAnnouncement", "{}"), "title"));

        // Page 2 of one announcement a page
        JsonObject page = body(api("getAnnouncementList", "{\"serverId\":\"1\",\"pageIndex\":2,\"pageSize\":1}")).getAsJsonObject("data");
        // Page 2 with one item per page holds exactly the second announcement.
        assertEquals(1, page.getAsJsonArray("list").size());
        assertEquals("Maintenance", page.getAsJsonArray("list").get(0).getAsJsonObject().get("title").getAsString());

        assertEquals("Welcome", data(api("getAnnouncementDetail", "{\"serverId\":\"1\",\"announcementId\":1}"), "title"));
        // The detail call repeats, so the lock is freed.
        later();
        // 1041 for an id the server doesn't have.
        assertEquals(1041, api("getAnnouncementDetail", "{\"serverId\":\"1\",\"announcementId\":9}").code);
    }

    @Test
    public void translateIntoTheAskedOrTheDeviceLanguage() {
        Answer german = api("getTranslateInfo", "{\"targetLanguage\":\"de\",\"content\":\"Good morning\"}");
        later();
        // With no targetLanguage the device's language, en, is used.
        Answer own = api("getTranslateInfo", "{\"content\":\"Good morning\"}");

        // The server returns the text prefixed with its target language.
        assertEquals("[de] Good morning", data(german, "target_text"));
        assertEquals("en", data(own, "target"));
    }

    @Test
    public void ipInfoIsFetchedAndCountryInfoMayComeFromTheCache() {
        Answer ip = api("getIpInfo", "{}");
        later();
        // realTime "0" lets the SDK answer from what it already holds; "1" forces a fresh request.
        Answer cached = api("getCountryInfo", "{\"realTime\":\"0\"}");
        later();
        Answer fresh = api("getCountryInfo", "{\"realTime\":\"1\"}");

        assertEquals("1", data(ip, "is_oversea"));
        assertEquals(0, cached.code);
        assertEquals("1", data(cached, "is_oversea"));
        assertEquals(0, fresh.code);
        // Two ipInfo requests in all across the three calls.
        assertEquals(2, backend.server.requests("/api/v1/ipInfo").size());
    }

    @Test
    public void cloudDataAndTheServiceUnreadFlagOfTheSignedInUser() {
        api("signInWithVisitor", "{}");

        // info is itself a JSON string, so its quotes are escaped once for Java and once for JSON;
        // the backend receives the object's text {"slot":2}.
        assertEquals(0, api("setCloudCustomData", "{\"info\":\"{\\\"slot\\\":2}\"}").code);
        assertEquals("{\"slot\":2}", backend.server.requests("/api/v1/userInfo").get(0).params.get("info").getAsString());
        // The unread flag comes back as the string "1".
        assertEquals("1", data(api("getCsUnReadStatus", "{}"), "unread"));
    }

    @Test
    public void deviceAndSdkInfoAnswerAtOnce() {
        // A null key means the api gives no answer; every other row must answer during doApi
        // itself, because the wait is 0.
        String[][] rows = {
                // api, json, key in data, value
                {"getSdkVersion", "{}", "version", "3.3.31"},
                {"getLanguage", "{}", "language", "en_US"},
                {"setLanguage", "{\"language\":\"fr_FR\"}", null, null},
                {"getLanguage", "{}", "language", "fr_FR"},
                {"getDeviceId", "{}", "deviceId", Device.get(Device.Info.DEVICE_ID)},
                {"getAndroidId", "{}", "androidId", Device.get(Device.Info.ANDROID_ID)},
                {"getAdvertisingId", "{}", "advertisingId", Device.get(Device.Info.ADVERTISING_ID)},
                {"getPlatform", "{}", "platform", ""},
                {"getSystemInfo", "{\"info\":\"package_name\"}", "package_name", activity.getPackageName()},
                {"getSystemInfo", "{\"info\":\"os_version\"}", "os_version", android.os.Build.VERSION.RELEASE},
                {"getSystemInfo", "{\"info\":\"nothing\"}", "nothing", ""},
                {"getSdkInfo", "{\"info\":\"sdk_init_status\"}", "sdk_init_status", "1"},
                {"getSdkInfo", "{\"info\":\"privacy_url\"}", "privacy_url", backend.server.getBaseUrl() + "/web/privacy"},
                {"getSdkInfo", "{\"info\":\"open_status\"}", "open_status", "1"},
                {"getWebOpenStatus", "{}", "openStatus", "true"},
                {"hasGooglePlayServices", "{}", "hasGooglePlayServices", "0"},
        };
        for (String[] row : rows) {
            Answer answer = api(row[0], row[1], 0);
            if (row[2] == null) {
                // setLanguage answers nothing; its effect shows in the next getLanguage row.
                assertNull(row[0], answer);
            } else {
                assertEquals(row[0], 0, answer.code);
                // The message names the api and its json, so a failing row is easy to find.
                assertEquals(row[0] + " " + row[1], row[3], data(answer, row[2]));
            }
        }
    }

    @Test
    public void profileStreamsTellTheGameWhichWayTheyCame() {
        api("signInWithVisitor", "{}");
        // Called with no wait and its answers dropped, so only the three events below are counted.
        api("startProfile", "{\"serverId\":\"7\",\"roleId\":\"r-42\",\"roleLevel\":\"3\",\"vipLevel\":\"0\"}", 0);
        ShadowSDKBase.answers.clear();

        // What the profile screens report: a bind, a failed logout, a logout
        DispatcherManager.getInstance().onSuccess(UserCenter.getSubscribeBindGEvent(), "Bound", null);
        DispatcherManager.getInstance().onFailure(UserCenter.getSubscribeLogoutEvent(), 101, "Token is invalid");
        DispatcherManager.getInstance().onSuccess(UserCenter.getSubscribeLogoutEvent(), "Successfully", new None());

        List<Answer> answers = ShadowSDKBase.answers;
        // Each event reaches callBack once, in the order sent.
        assertEquals(3, answers.size());
        assertEquals("bind", body(answers.get(0)).get("operaWay").getAsString());
        assertEquals(101, answers.get(1).code);
        // The failure keeps its code 101 both in the answer and in the body, with operaWay logout.
        assertEquals(101, body(answers.get(1)).get("code").getAsInt());
        assertEquals("logout", body(answers.get(1)).get("operaWay").getAsString());
        assertEquals("logout", body(answers.get(2)).get("operaWay").getAsString());
    }

    @Test
    public void everyOtherApiAnswersThroughCallBack() {
        api("signInWithVisitor", "{}");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // Prices are in millionths: 4_990_000 shows as localPrice 4.99 in the rows below.
        PlayStoreBillingClient.addProduct("gem.100", BillingClient.ProductType.INAPP, 4_990_000, "USD");
        // One arranged answer per third-party flow: VK for signInWithThird, Play Games for
        // bindWithThird.
        VKID.answerNextAuthorization(777L);
        PlayStoreBillingClient.addProduct("vip.sub", BillingClient.ProductType.SUBS, 9_990_000, "USD");
        PlayGames.answerNextSignIn("player-9");
        // An empty code means no answer at once, so the wait is 0; otherwise the wait is up to 10
        // s, the code must match and the piece must appear in msg plus data.
        String[][] rows = {
                // api, json, first answer's code (empty: none at once), a piece of its data
                {"defaultLogin", "{}", "0", "\"request_type\":\"visitor\""},
                {"signInWithThird", "{\"type\":\"vk\"}", "0", "\"source_type\":\"vk\""},
                {"bindWithThird", "{\"type\":\"pgs\"}", "0", "\"pgs\""},
                {"getSharedMessage", "{\"shareName\":\"invite\",\"roleId\":\"r-42\"}", "0", "Join me"},
                {"getProductIdDetails", "{\"skuList\":\"[\\\"gem.100\\\"]\",\"disableLoading\":\"1\"}", "0", "\"localPrice\":\"4.99\""},
                {"getProductIdDetails", "{\"skuList\":\"[\\\"gem.100\\\"]\"}", "0", "\"localPrice\":\"4.99\""},
                {"getOOAPShopList", "{}", "-1", ""},
                {"startStore", "{\"type\":\"review\"}", "0", "Successfully"},
                {"attributionReward", "{" + ROLE + "}", "", ""},
                {"share", "{\"type\":\"facebook\",\"shareData\":\"{}\"}", "", ""},
                {"loadAd", "{\"adPlatform\":\"admob\",\"identify\":\"reward-1\"}", "0", "onAdLoadStart"},
                {"showAd", "{\"adPlatform\":\"admob\",\"identify\":\"reward-1\"," + ROLE + "}", "0", "onAdPlayStart"},
                {"doOOAPConsume", "{" + ROLE + ",\"googlePurchaseList\":\"[]\"}", "-1", "request parameter error"},
                {"purchase", PAY, "", ""},
                {"subscribe", PAY.replace("gem.100", "vip.sub"), "", ""},
                {"pageHelper", PAY, "", ""},
                {"preRegister", "{" + ROLE + "}", "", ""},
                {"getPreOrderReward", "{" + ROLE + "}", "", ""},
                {"signInWithGID", "{}", "", ""},
                {"revokeAccount", "{}", "", ""},
                {"startPrivacyPolicy", "{}", "", ""},
                {"startCustomService", "{" + ROLE + "}", "", ""},
                {"openUrl", "{\"url\":\"https://example.com\"," + ROLE + "}", "", ""},
                {"trackRole", "{" + ROLE + ",\"parameters\":\"{}\"}", "", ""},
                {"logEvent", "{\"eventName\":\"level_up\"}", "", ""},
                {"logEventOnlySelf", "{\"eventName\":\"level_up\"}", "", ""},
                {"uploadHbLogs", "{}", "", ""},
                {"closeHBLogs", "{}", "", ""},
                {"stopHbLogs", "{}", "", ""},
                {"setSkuList", "{\"skuList\":\"[]\"}", "", ""},
                {"reissueRewardsSilently", "{}", "", ""},
                {"openStoreSubscriptions", "{\"skuId\":\"vip\"}", "", ""},
                {"setFirebaseCrashlyticsUserId", "{\"userId\":\"u\"}", "", ""},
                {"setFirebaseCrashlyticsCustomKey", "{\"key\":\"k\",\"value\":\"v\"}", "", ""},
                {"setFirebaseCrashlyticsLog", "{\"message\":\"m\"}", "", ""},
                {"", "{}", "", ""},
                {"noSuchApi", "{}", "", ""},
        };
        for (String[] row : rows) {
            // Every row frees the click lock, because some apis appear more than once.
            later();
            Answer answer = api(row[0], row[1], row[2].isEmpty() ? 0 : 10000);
            if (row[2].isEmpty()) {
                assertNull(row[0], answer);
            } else {
                assertNotNull(row[0], answer);
                assertEquals(row[0], Integer.parseInt(row[2]), answer.code);
                // On failure the message shows the whole answer.
                assertTrue(row[0] + ": " + answer, (answer.msg + answer.data).contains(row[3]));
            }
        }

        // The subscription's screen ends paid; the purchase's pay screen ends unpaid
        PlayStoreBillingClient.payNextFlow();
        // The subscribe row left its screen started; opening it now with a paid flow armed ends
        // subscribe with 0.
        open(UnionSubscriptionActivity.class);
        assertEquals(0, lastAnswer("subscribe").code);
        // The verify request's receipt names the subscribed sku.
        assertTrue(backend.server.requests("/api/v1/verify").get(0).params.get("receiptData").getAsString().contains("\"vip.sub\""));
        // No paid flow is armed for the purchase screen, so purchase ends with code 1.
        open(UnionPayActivity.class);
        Answer unpaid = lastAnswer("purchase");
        assertEquals(1, unpaid.code);
        assertEquals(1, body(unpaid).get("code").getAsInt());
    }

    /** Waits until the SDK starts the screen (the latest started first), and opens it as Android would. */
    private <A extends Activity> A open(Class<A> screen) {
        // A one-slot array lets the lambda pass the intent out.
        Intent[] intent = new Intent[1];
        assertTrue(screen.getName(), TestBackend.runUntil(() -> {
            // Reads started intents until it finds this screen's own; the ones before it are
            // consumed and lost.
            for (Intent next; (next = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    intent[0] = next;
                    return true;
                }
            }
            return false;
        }));
        // Builds the screen from the SDK's own intent and runs it through setup, as a real start
        // would.
        return Robolectric.buildActivity(screen, intent[0]).setup().get();
    }

    /** Waits for an answer to the api and returns the latest one. */
    private static Answer lastAnswer(String api) {
        Answer[] last = new Answer[1];
        assertTrue(api, TestBackend.runUntil(() -> {
            // Answers can be added from other threads, so the list is read under its own lock.
            synchronized (ShadowSDKBase.answers) {
                for (Answer answer : ShadowSDKBase.answers) {
                    // Each match overwrites the last, so the latest answer for the api wins.
                    if (answer.api.equals(api)) {
                        last[0] = answer;
                    }
                }
            }
            return last[0] != null;
        }));
        return last[0];
    }

    /** Waits for the SDK's n-th web view dialog (from 1) and returns its web view. */
    private static WebView webView(int n) {
        List<WebView> views = new ArrayList<>();
        assertTrue(TestBackend.runUntil(() -> {
            // Rebuilt on each pass from the dialogs shown so far.
            views.clear();
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof WebViewDialog) {
                    // Child 0 of the container is the web view that WebViewDialog added in
                    // onCreate.
                    views.add((WebView) ((ViewGroup) dialog.findViewById(Resource.getId(dialog.getContext(), "fly_web_container"))).getChildAt(0));
                }
            }
            return views.size() >= n;
        }));
        // n counts from 1.
        return views.get(n - 1);
    }

    @Test
    public void purchaseWithPayChannelsGoesThroughTheChannelScreenToGooglePlay() {
        api("signInWithVisitor", "{}");
        PlayStoreBillingClient.addProduct("gem.100", BillingClient.ProductType.INAPP, 4_990_000, "USD");
        // Moves payment off the direct Google Play path.
        MetaData.getInstance(activity).setValue("UNION_PACKAGE_TYPE", "1");
        // Pay setup "3" with two channels; the first, Google Play, is picked below.
        backend.server.setPaySetup("3", JsonParser.parseString("[{\"name\":\"Google Play\",\"pid\":\"1\",\"cft\":1},"
                + "{\"name\":\"Card\",\"pid\":\"2\",\"pw\":\"CardPay\",\"cft\":2}]").getAsJsonArray());

        // No answer at once: purchase opens the channel screen first.
        assertNull(api("purchase", PAY, 0));
        PstActivity screen = open(PstActivity.class);
        RecyclerView channels = screen.findViewById(Resource.getId(screen, "rv_union_pst_channels"));
        // Waits until both channels are listed.
        assertTrue(TestBackend.runUntil(() -> channels.getChildCount() == 2));
        channels.getChildAt(0).findViewById(Resource.getId(screen, "lin_pst_channel_choose")).performClick();
        PlayStoreBillingClient.payNextFlow();
        open(UnionPayActivity.class);

        // The run ends with one checkPst, an order with payWay GooglePlay and one verify.
        assertEquals(0, lastAnswer("purchase").code);
        assertEquals(1, backend.server.requests("/api/v1/checkPst").size());
        assertEquals("GooglePlay", backend.server.requests("/api/v1/order").get(0).params.get("payWay").getAsString());
        assertEquals(1, backend.server.requests("/api/v1/verify").size());
    }

    @Test
    public void webPayPagesCarryTheBuyerAndTheProduct() {
        String userId = data(api("signInWithVisitor", "{}"), "userId");
        // Spaces are form-encoded as +, as in 100+gems, and the empty appId and ext still appear.
        String product = "&amount=4.99&skuId=gem.100&skuDesc=100+gems&appId=&currency=USD&cpOrderId=cp-1&ext=&serverId=7"
                + "&serverName=Dawn&roleId=r-42&roleName=Ayla";

        // The backend sends this player to the web shop instead of Google Play
        MetaData.getInstance(activity).setValue("UNION_PACKAGE_TYPE", "1");
        // Pay setup "2" sends the player to the web shop.
        backend.server.setPaySetup("2", new JsonArray());
        assertNull(api("purchase", PAY, 0));
        String shop = shadowOf(webView(1)).getLastLoadedUrl();
        later();
        // pageHelper opens the second dialog.
        assertNull(api("pageHelper", PAY, 0));
        String topUp = shadowOf(webView(2)).getLastLoadedUrl();

        // authorization=gt+ is "gt " followed by the token, with the space encoded as +.
        assertTrue(shop, shop.startsWith(ConfigStorage.getCfg().getGtUrl() + "&userId=" + userId + "&authorization=gt+"));
        assertTrue(shop, shop.endsWith(product));
        assertTrue(topUp, topUp.startsWith(backend.server.getBaseUrl() + "/web/topup/"));
        assertTrue(topUp, topUp.contains("&m=1&g=&u=" + userId + "&sid=7&rid=r-42&sn=Dawn&rn=Ayla&rl="));
        assertTrue(topUp, topUp.endsWith("&sku_id=gem.100&sku_name=100+gems&currency=USD&amount=4.99"));
        // Web payment places no order through the api.
        assertEquals(0, backend.server.requests("/api/v1/order").size());
    }

    @Test
    public void customerServiceAndQuestionnairePagesOpenInTheSdkWebView() {
        String userId = data(api("signInWithVisitor", "{}"), "userId");
        // The source token is appended to the survey URL.
        String token = AuthManager.currentLoginUser(activity).getSourceToken();

        assertNull(api("startCustomService", "{" + ROLE + "}", 0));
        WebView cs = webView(1);
        assertNull(api("openUrl", "{\"url\":\"https://questionnaire.example.com/s?id=5\"," + ROLE + "}", 0));
        String survey = shadowOf(webView(2)).getLastLoadedUrl();
        // The service page asks the game to consume what it granted
        ((JsIDispatcher) shadowOf(cs).getJavascriptInterface("SDK")).jsAskConsume("{}");
        // One drain delivers what the bridge posted, including the toast.
        TestBackend.runUntil(() -> true);

        String page = shadowOf(cs).getLastLoadedUrl();
        // The service page is the configured cs URL plus a query.
        assertEquals(ConfigStorage.getCfg().getCsUrl(), page.substring(0, page.indexOf('?')));
        assertTrue(page, page.startsWith(backend.server.getBaseUrl() + "/web/cs") && page.contains("target=gb"));
        // openUrl appends the token, user and role fields and open_source=sdk to the game's URL,
        // in this order.
        assertEquals("https://questionnaire.example.com/s?id=5&token=" + token + "&user_id=" + userId
                + "&server_id=7&role_id=r-42&server_name=Dawn&role_name=Ayla&open_source=sdk", survey);
        // The toast comes from the consume the page asked for.
        assertEquals("Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareToFacebookAnswersWithTheShareDialogsResult() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        String link = "{\"type\":\"facebook\",\"shareData\":\"{\\\"shareLinkUrl\\\":\\\"https://example.com/invite\\\"}\"}";
        assertNull(api("share", link, 0));
        // The share started Facebook's activity for a result; its request code routes the reply
        // back.
        ShadowActivity.IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
        Bundle posted = new Bundle();
        posted.putString("post_id", "p-1");
        // A result carrying post_id counts as posted.
        sdk.onActivityResult(activity, dialog.requestCode, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(dialog.intent, posted, null));
        Answer shared = lastAnswer("share");

        later();
        // The same api again, after the lock was freed.
        api("share", link, 0);
        dialog = shadowOf(activity).getNextStartedActivityForResult();
        sdk.onActivityResult(activity, dialog.requestCode, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(dialog.intent, null, new FacebookException("Network is unreachable")));

        assertEquals(0, shared.code);
        assertEquals("com.facebook.FacebookActivity", dialog.intent.getComponent().getClassName());
        // 3685, with the exception's message as msg.
        assertEquals(3685, lastAnswer("share").code);
        assertEquals("Network is unreachable", lastAnswer("share").msg);
    }

    @Test
    public void pushTokenIsUploadedWithTheUserAndRole() {
        // FCM answers this device's token when the SDK asks (at sign-in)
        ServiceShadows.Fcm.token = "fcm-1";
        String userId = data(api("signInWithVisitor", "{}"), "userId");
        // Gives the SDK a role to send along with the token.
        api("trackRole", "{" + ROLE + ",\"parameters\":\"{}\"}", 0);

        Answer uploaded = api("uploadCloudMessageToken", "{}");

        assertEquals(0, uploaded.code);
        List<GameBackend.Request> sent = backend.server.requests("/api/v1/firebase/upload");
        // The latest upload must carry user, role, server and token.
        JsonObject last = sent.get(sent.size() - 1).params;
        assertEquals(userId, last.get("userId").getAsString());
        assertEquals("r-42", last.get("roleId").getAsString());
        assertEquals("7", last.get("serverId").getAsString());
        assertEquals("fcm-1", last.get("token").getAsString());
    }

    @Test
    public void refusedAndBrokenCallsAnswerAsTheCodeDoes() {
        // An empty required field: refused with a toast, nothing sent, no answer
        assertNull(api("signInWithAccount", "{\"username\":\"" + EMAIL + "\"}", 500));
        assertEquals("username or password is empty", ShadowToast.getTextOfLatestToast());
        assertNull(api("setCloudCustomData", "{}", 500));
        // Neither refused call reached the server.
        assertEquals(0, backend.server.requests("/api/v1/login").size() + backend.server.requests("/api/v1/userInfo").size());

        // A role without its numeric level
        Answer noLevel = api("startCustomService", "{\"roleId\":\"r-42\"}", 0);
        // Refused with -1 and empty data.
        assertEquals(-1, noLevel.code);
        assertEquals("", noLevel.data);

        // An ad that is not loaded yet
        Answer notReady = api("showAd", "{\"adPlatform\":\"admob\",\"identify\":\"reward-1\",\"roleLevel\":\"1\",\"vipLevel\":\"0\"}", 0);
        assertEquals(-1, notReady.code);
        assertEquals("The ad is not ready: reward-1", notReady.msg);
        // The failure still names the ad callback type.
        assertEquals("onAdPlayFailed", body(notReady).get("callBackType").getAsString());
        assertEquals("unity is not support yet", api("loadAd", "{\"adPlatform\":\"unity\"}", 0).msg);

        // No current activity
        LifecycleCallback.CREATE.init(null, activity.getApplicationContext());
        Answer noContext = api("getSdkVersion", "{}", 0);
        // Even a plain query needs an activity and fails with -1.
        assertEquals(-1, noContext.code);
        assertEquals("Context is missing", noContext.msg);
    }
}
