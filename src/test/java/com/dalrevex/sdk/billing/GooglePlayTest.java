/*
 * Runs the SDK's Google Play billing jobs end to end under Robolectric: a TestBackend records
 * order and verify requests, and PlayStoreBillingClient plays the Play Store, holding products and
 * owned purchases. setUp resets that store and the cached product details, adds gem.100 and
 * vip.sub, and signs in a visitor whose user id goes into every pay intent. Tests start the SDK's
 * pay screens, services or clients, wait on a Reply, then check backend request counts and the
 * purchases still owned; an empty owned list means a purchase was consumed. createOrder and
 * paidOutsideTheSdk set up a paid but unverified purchase tied to a backend order, as a game run
 * would leave behind.
 */
package com.dalrevex.sdk.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.vending.billing.PlayStoreBillingClient;
import com.dalrevex.sdk.TestBackend;
import com.dalrevex.sdk.TestBackend.Reply;
import com.dalrevex.sdk.bean.GooglePurchase;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionSku;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.billing.bean.GPPay;
import com.dalrevex.sdk.billing.bean.OrderInfo;
import com.dalrevex.sdk.billing.clients.PreReissuedClient;
import com.dalrevex.sdk.billing.clients.PurchaseClient;
import com.dalrevex.sdk.billing.clients.QueryClient;
import com.dalrevex.sdk.billing.clients.SubscriptionClient;
import com.dalrevex.sdk.billing.storage.ProductDetailsStorage;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.CreateOrder;
import com.dalrevex.sdk.http.request.UnionReqBody;
import com.dalrevex.sdk.standin.GameBackend;
import com.dalrevex.sdk.store.StoreKit;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Google Play jobs against the backend and Play Store stand-ins, started through the classes
 * the SDK uses for them.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayTest {

    private TestBackend backend;
    private Application app;
    private Activity game;
    private UnionUser user;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        app = (Application) backend.context;
        // Both the store and the static details map are cleared, so products and purchases from
        // the previous test do not carry over.
        PlayStoreBillingClient.reset();
        ProductDetailsStorage.getDetailsMap().clear();
        // Prices are in micros: 4_990_000 comes back as local price "4.99" in the product test.
        PlayStoreBillingClient.addProduct("gem.100", BillingClient.ProductType.INAPP, 4_990_000, "USD");
        PlayStoreBillingClient.addProduct("vip.sub", BillingClient.ProductType.SUBS, 9_990_000, "EUR");
        Reply<UnionUser> login = new Reply<>();
        // Visitor sign-in straight through UnionHttpApi with an empty body; the anonymous
        // TypeToken keeps the generic response type for Gson.
        UnionHttpApi.signInWithVisitorId(app, new UnionReqBody(), login, new TypeToken<Resp<UnionUser>>() {
        });
        user = login.await().data;
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Lifecycle tracking starts on the game activity so the SDK can find a screen to run
        // billing on.
        LifecycleCallback.CREATE.init(game, app);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void unpaidPurchaseEndsInFailure() {
        Reply<JsonObject> reply = new Reply<>();
        PurchaseClient.getInstance(app).setPayCallback(reply);
        // No payNextFlow was called, so the store does not pay this flow: the order is created,
        // nothing is verified, code is 1 with the cancel message, and nothing is owned.
        pay(UnionPayActivity.class, "gem.100", reply);

        assertEquals(1, reply.code);
        assertEquals("User canceled the purchase", reply.message);
        assertEquals(1, backend.server.requests("/api/v1/order").size());
        assertEquals(0, backend.server.requests("/api/v1/verify").size());
        assertTrue(PlayStoreBillingClient.ownedPurchases().isEmpty());
    }

    @Test
    public void paidPurchaseIsVerifiedOnTheBackendAndConsumed() {
        Reply<JsonObject> reply = new Reply<>();
        PurchaseClient.getInstance(app).setPayCallback(reply);
        // Makes the next billing flow end paid.
        PlayStoreBillingClient.payNextFlow();
        pay(UnionPayActivity.class, "gem.100", reply);

        assertEquals("The purchase process completed successfully", reply.message);
        assertEquals(1, backend.server.requests("/api/v1/order").size());
        List<GameBackend.Request> verify = backend.server.requests("/api/v1/verify");
        assertEquals(1, verify.size());
        String orderId = verify.get(0).params.get("orderId").getAsString();
        // The receipt carries profile id "o:" plus the backend order id, which ties the Play
        // purchase to the order.
        assertTrue(verify.get(0).params.get("receiptData").getAsString().contains("\"obfuscatedProfileId\":\"o:" + orderId + "\""));
        // A verified in-app purchase is consumed, so the store owns nothing afterwards.
        assertTrue(PlayStoreBillingClient.ownedPurchases().isEmpty());
    }

    @Test
    public void purchaseLeftOverFromAnEarlierRunIsSettledBeforeTheNewOne() {
        String earlierOrder = createOrder("gem.100");
        // Leaves an owned, unverified purchase for an earlier order, as an interrupted run would.
        paidOutsideTheSdk("gem.100", "o:" + earlierOrder);
        Reply<JsonObject> reply = new Reply<>();
        PurchaseClient.getInstance(app).setPayCallback(reply);
        PlayStoreBillingClient.payNextFlow();
        pay(UnionPayActivity.class, "gem.100", reply);

        assertEquals(0, reply.code);
        List<GameBackend.Request> verify = backend.server.requests("/api/v1/verify");
        // Two verify requests, and the first is the leftover order: old purchases are settled
        // before the new one.
        assertEquals(2, verify.size());
        assertEquals(earlierOrder, verify.get(0).params.get("orderId").getAsString());
        assertTrue(PlayStoreBillingClient.ownedPurchases().isEmpty());
    }

    @Test
    public void productDetailsComeBackAsUnionSkuWithStorePrices() {
        Reply<Map<String, UnionSku>> reply = new Reply<>();
        QueryClient.getInstance().initSDK(app);
        // The list repeats gem.100 and names an unknown "gone"; the map ends with 2 entries, one
        // per known product.
        QueryClient.getInstance().querySkuDetails(game, Arrays.asList("gem.100", "vip.sub", "gem.100", "gone"), true, reply);

        Map<String, UnionSku> skus = reply.await().data;
        assertEquals(2, skus.size());
        assertEquals("inapp", skus.get("gem.100").getType());
        assertEquals("4.99", skus.get("gem.100").getLocalPrice());
        assertEquals("USD", skus.get("gem.100").getPriceCurrencyCode());
        assertEquals("subs", skus.get("vip.sub").getType());
        assertEquals("9.99", skus.get("vip.sub").getLocalPrice());
        assertEquals("EUR", skus.get("vip.sub").getPriceCurrencyCode());
        // Only the subscription has a billing period, here one month.
        assertEquals("P1M", skus.get("vip.sub").getBillingPeriod());

        // A later query for a product not asked for before needs the store again.
        PlayStoreBillingClient.addProduct("gem.500", BillingClient.ProductType.INAPP, 19_990_000, "USD");
        Reply<Map<String, UnionSku>> later = new Reply<>();
        QueryClient.getInstance().querySkuDetails(game, Collections.singletonList("gem.500"), true, later);
        // The reply's message is the assertion text, so a failure shows why.
        assertEquals(later.await().message, 0, later.code);
        assertEquals("19.99", later.data.get("gem.500").getLocalPrice());
    }

    @Test
    public void subscribeVerifiesAndAcknowledges() {
        Reply<JsonObject> reply = new Reply<>();
        SubscriptionClient.getInstance(app).setPurchaseCallback(reply);
        PlayStoreBillingClient.payNextFlow();
        pay(UnionSubscriptionActivity.class, "vip.sub", reply);

        // A subscription is acknowledged, not consumed, so it stays owned.
        assertEquals(0, reply.code);
        String orderId = backend.server.requests("/api/v1/verify").get(0).params.get("orderId").getAsString();
        Purchase subscription = PlayStoreBillingClient.ownedPurchases().get(0);
        assertTrue(subscription.isAcknowledged());
        // Here the profile id equals the order id itself, unlike the in-app receipt where it is
        // "o:" plus the order id.
        assertEquals(orderId, subscription.getAccountIdentifiers().getObfuscatedProfileId());
    }

    @Test
    public void outOfAppRewardIsListedThenConsumed() {
        // A zero-price product, redeemed and acknowledged by the server, as a reward granted
        // outside the app.
        PlayStoreBillingClient.addProduct("chest.rew", BillingClient.ProductType.INAPP, 0, "USD");
        PlayStoreBillingClient.acknowledgeFromServer(PlayStoreBillingClient.redeem(app, "chest.rew").getPurchaseToken());

        Reply<List<GooglePurchase>> list = new Reply<>();
        UnionOOAPService.getInstance(game).setCallback(list);
        UnionOOAPService.getInstance(game).initToStart("queryPurchase", null, null);
        assertEquals("chest.rew", list.await().data.get(0).getSkuId());
        // The game keeps the listed rewards in a set until each comes back consumed.
        Set<GooglePurchase> waiting = new HashSet<>(list.data);

        Reply<List<GooglePurchase>> consume = new Reply<>();
        UnionOOAPService.getInstance(game).setCallback(consume);
        // Consuming needs the role and gets a copy of the listed purchases.
        UnionOOAPService.getInstance(game).initToStart("consume", role(), new ArrayList<>(list.data));
        assertEquals("successful", consume.await().data.get(0).getStatus());
        assertTrue(waiting.remove(consume.data.get(0)));
        // The reward is turned into a backend order for chest.rew, then verified once and
        // consumed.
        assertEquals("chest.rew", backend.server.requests("/api/v1/order").get(0).params.get("skuId").getAsString());
        assertEquals(1, backend.server.requests("/api/v1/verify").size());
        assertTrue(PlayStoreBillingClient.ownedPurchases().isEmpty());
    }

    @Test
    public void reissueVerifiesAndConsumesPaidPurchasesSilently() {
        String orderId = createOrder("gem.100");
        paidOutsideTheSdk("gem.100", "o:" + orderId);

        // The reissue service takes no reply, so the test polls until the store holds nothing.
        UnionReissueRewardService.getInstance(game).initToStart();
        assertTrue(TestBackend.runUntil(() -> PlayStoreBillingClient.ownedPurchases().isEmpty()));
        assertEquals(orderId, backend.server.requests("/api/v1/verify").get(0).params.get("orderId").getAsString());
    }

    @Test
    public void preRegistrationRewardIsVerifiedWithTheRole() {
        PlayStoreBillingClient.addProduct("hero.pre", BillingClient.ProductType.INAPP, 0, "USD");
        PlayStoreBillingClient.acknowledgeFromServer(PlayStoreBillingClient.redeem(app, "hero.pre").getPurchaseToken());
        Reply<JsonObject> reply = new Reply<>();
        PreReissuedClient.getInstance(app).setPurchaseCallback(reply);

        // The role travels in the "unionRole" extra; the verify request below carries its id r7.
        Intent intent = new Intent(game, UnionPreRegisterService.class).putExtra("unionRole", role());
        Robolectric.buildService(UnionPreRegisterService.class, intent).create().startCommand(0, 1);

        assertEquals("Successfully", reply.await().message);
        assertEquals("r7", backend.server.requests("/api/v1/verify").get(0).params.get("roleId").getAsString());
        assertTrue(TestBackend.runUntil(() -> PlayStoreBillingClient.ownedPurchases().isEmpty()));
    }

    @Test
    public void storeActionsSendMarketIntents() {
        StoreKit storeKit = new StoreKit();
        storeKit.gotoMarket(game, "com.example.game");
        Intent market = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market link opens in the Play Store package.
        assertEquals("market://details?id=com.example.game", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());

        storeKit.openStoreSubscriptions(game, "vip.sub");
        assertEquals("https://play.google.com/store/account/subscriptions?sku=vip.sub&package=" + game.getPackageName(),
                shadowOf(game).getNextStartedActivity().getDataString());

        // No Play Store on this device: the review library answers PLAY_STORE_NOT_FOUND.
        Reply<None> review = new Reply<>();
        storeKit.googleReview(game, review);
        // With no Play Store on the device, the review answers code -1.
        assertEquals(-1, review.await().code);
    }

    /**
     * Starts a pay screen with extra "pay" as the SDK does and runs it until the callback answers.
     */
    private void pay(Class<? extends Activity> screen, String skuId, Reply<JsonObject> reply) {
        // Fixed test values: 4.99 USD on server s1 for role r7, wrapped with the user id in the
        // "pay" extra the screen reads.
        UnionPay pay = new UnionPay();
        pay.setSkuId(skuId);
        pay.setAmount(4.99);
        pay.setCurrency("USD");
        pay.setServerId("s1");
        pay.setRoleId("r7");
        Intent intent = new Intent(game, screen).putExtra("pay", new GPPay(user.getUserId(), pay));
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        // setup runs the screen through create, start and resume; await then blocks until the pay
        // callback answers, by which time the screen must be finishing.
        reply.await();
        assertTrue(controller.get().isFinishing());
        // Runs the rest of the lifecycle so the screen does not stay alive into the next test.
        controller.pause().stop().destroy();
    }

    private String createOrder(String skuId) {
        CreateOrder order = new CreateOrder();
        order.setSkuId(skuId);
        order.setAmount("4.99");
        order.setCurrency("USD");
        // A GooglePlay order; the backend's message serves as the assertion text if creation
        // fails.
        order.setPayWay("GooglePlay");
        Reply<OrderInfo> reply = new Reply<>();
        UnionHttpApi.createOrder(app, order, reply, new TypeToken<Resp<OrderInfo>>() {
        });
        assertEquals(reply.await().message, 0, reply.code);
        return reply.data.orderId;
    }

    /**
     * A Play purchase paid for an order whose game run ended before it was verified.
     */
    private void paidOutsideTheSdk(String skuId, String profileId) {
        List<Purchase> paid = new ArrayList<>();
        // A BillingClient of its own, outside the SDK; its listener collects whatever purchases
        // the flow returns.
        BillingClient client = BillingClient.newBuilder(app).setListener((r, p) -> paid.addAll(p)).enablePendingPurchases().build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // Steps run in order: connect, query the product's details, then launch the flow
                // from the details callback.
                client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(Collections.singletonList(
                        QueryProductDetailsParams.Product.newBuilder().setProductId(skuId).setProductType(BillingClient.ProductType.INAPP).build())).build(),
                        (r, details) -> launch(client, details.get(0), profileId));
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        // Waits until the listener has the purchase before closing the connection.
        assertTrue(TestBackend.runUntil(() -> !paid.isEmpty()));
        client.endConnection();
    }

    private void launch(BillingClient client, ProductDetails details, String profileId) {
        // Makes this flow end paid.
        PlayStoreBillingClient.payNextFlow();
        client.launchBillingFlow(game, BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build()))
                .setObfuscatedAccountId(user.getUserId())
                .setObfuscatedProfileId(profileId)
                .build());
    }

    /**
     * Same server s1 and role r7 as the pay intent, so verify requests name role r7.
     */
    private static UnionRole role() {
        UnionRole role = new UnionRole();
        role.setServerId("s1");
        role.setServerName("Server 1");
        role.setRoleId("r7");
        role.setRoleName("Hero");
        return role;
    }
}
