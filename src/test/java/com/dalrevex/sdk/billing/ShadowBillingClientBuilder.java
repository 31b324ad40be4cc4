/*
 * A Robolectric shadow of BillingClient.Builder that makes every built client a
 * PlayStoreBillingClient. setListener records the listener and returns the real builder, so
 * chained builder calls keep working. build then creates the PlayStoreBillingClient from the
 * application context and the recorded listener. setListener must therefore run before build, or
 * the client gets a null listener.
 */
package com.dalrevex.sdk.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.vending.billing.PlayStoreBillingClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Plugs the Play Store stand-in in at the library boundary: every BillingClient the SDK builds is a
 * PlayStoreBillingClient that keeps the listener it was given.
 */
@Implements(BillingClient.Builder.class)
public class ShadowBillingClientBuilder {

    @RealObject
    private BillingClient.Builder realBuilder;
    private PurchasesUpdatedListener listener;

    @Implementation
    protected BillingClient.Builder setListener(PurchasesUpdatedListener purchasesUpdatedListener) {
        listener = purchasesUpdatedListener;
        return realBuilder;
    }

    @Implementation
    protected BillingClient build() {
        return new PlayStoreBillingClient(RuntimeEnvironment.getApplication(), listener);
    }
}
