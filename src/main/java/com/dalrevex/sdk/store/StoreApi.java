/*
 * Contract for the store actions; implementations report startStore's outcome through the
 * dispatcher.
 */
package com.dalrevex.sdk.store;

import android.app.Activity;

import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.common.interfaces.Dispatcher;

/**
 * Store actions of the SDK: in-app review, the game's Play listing and the subscriptions page.
 */
public interface StoreApi {

    /**
     * "review" asks for an in-app review, "google" opens the game's Play listing.
     */
    void startStore(Activity activity, String storeAction, Dispatcher<None> dispatcher);

    /**
     * Has no callback, so callers get no result of the opening.
     */
    void openStoreSubscriptions(Activity activity, String productID);
}
