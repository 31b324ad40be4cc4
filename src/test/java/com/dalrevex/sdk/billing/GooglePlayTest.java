package com.dalrevex.sdk.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.vending.billing.PlayStoreBillingClient;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionSku;
import com.dalrevex.sdk.billing.clients.QueryClient;
import com.dalrevex.sdk.billing.storage.ProductDetailsStorage;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.store.StoreKit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayTest {

    private Activity activity;

    @Before
    public void setUp() {
        PlayStoreBillingClient.reset();
        ProductDetailsStorage.getDetailsMap().clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void productDetailsComeBackAsUnionSkuWithStorePrices() {
        PlayStoreBillingClient.addProduct("gem.100", BillingClient.ProductType.INAPP, 4_990_000, "USD");
        PlayStoreBillingClient.addProduct("vip.sub", BillingClient.ProductType.SUBS, 9_990_000, "EUR");
        Recorder<Map<String, UnionSku>> result = new Recorder<>();

        QueryClient.getInstance().initSDK(activity.getApplication());
        QueryClient.getInstance().querySkuDetails(activity, Arrays.asList("gem.100", "vip.sub", "gem.100", "gone"), true, result);
        shadowOf(Looper.getMainLooper()).idle();

        Map<String, UnionSku> skus = result.data;
        assertEquals(Arrays.asList("success"), result.calls);
        assertEquals(2, skus.size());
        assertEquals("inapp", skus.get("gem.100").getType());
        assertEquals("4.99", skus.get("gem.100").getLocalPrice());
        assertEquals("USD", skus.get("gem.100").getPriceCurrencyCode());
        assertEquals("subs", skus.get("vip.sub").getType());
        assertEquals("9.99", skus.get("vip.sub").getLocalPrice());
        assertEquals("EUR", skus.get("vip.sub").getPriceCurrencyCode());
        assertEquals("P1M", skus.get("vip.sub").getBillingPeriod());
    }

    @Test
    public void storeActionsSendMarketIntents() {
        StoreKit storeKit = new StoreKit();
        storeKit.gotoMarket(activity, "com.example.game");
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.game", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());

        storeKit.openStoreSubscriptions(activity, "vip.sub");
        assertEquals("https://play.google.com/store/account/subscriptions?sku=vip.sub&package=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());

        // No Play Store on this device: the review library answers PLAY_STORE_NOT_FOUND.
        Recorder<None> review = new Recorder<>();
        storeKit.googleReview(activity, review);
        for (int i = 0; i < 100 && review.calls.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        assertEquals(Arrays.asList("failure -1"), review.calls);
    }

    /**
     * Records each answer a dispatcher gets.
     */
    static class Recorder<T> implements DispatcherCallback<T> {
        final List<String> calls = new ArrayList<>();
        T data;

        @Override
        public void onSuccess(String msg, T data) {
            this.data = data;
            calls.add("success");
        }

        @Override
        public void onFailure(int code, String msg) {
            calls.add("failure " + code);
        }

        @Override
        public void onError(Exception e) {
            calls.add("error " + e.getMessage());
        }
    }
}
