/*
 * Launches Google Play screens from an activity. googleReview runs the two-step Play review API
 * and reports through DispatcherManager. gotoMarket and openStoreSubscriptions build URLs and
 * share openInPlayStore, which targets the Play Store app first and retries with a plain view
 * intent. The class keeps no state, so any instance works.
 */
package com.dalrevex.sdk.store;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

/**
 * Google Play store actions: the in-app review, the app's Play listing and the Play subscriptions
 * page.
 */
public class StoreKit {

    /**
     * Package that the first intent is pinned to, so that no other app handling the URL is chosen.
     */
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    /**
     * Asks Google Play for a review flow and shows it. Success once the flow has ended (Play does
     * not tell whether a review was written); failure with the Play error code when no flow can be
     * had.
     */
    public void googleReview(final Activity activity, final Dispatcher<None> dispatcher) {
        final ReviewManager manager = ReviewManagerFactory.create(activity);
        // requestReviewFlow must succeed before launchReviewFlow, since the latter needs its
        // ReviewInfo.
        manager.requestReviewFlow().addOnCompleteListener((Task<ReviewInfo> request) -> {
            if (!request.isSuccessful()) {
                Exception e = request.getException();
                // Only ReviewException has an error code; any other or missing exception gives -1.
                int code = e instanceof ReviewException ? ((ReviewException) e).getErrorCode() : -1;
                Logger.print("StoreKit - googleReview", code);
                DispatcherManager.getInstance().onFailure(dispatcher, code, e == null ? "Review is not available" : e.getMessage());
                return;
            }
            // The flow task's outcome is not read, so its completion always reports success.
            manager.launchReviewFlow(activity, request.getResult()).addOnCompleteListener(
                    (Task<Void> flow) -> DispatcherManager.getInstance().onSuccess(dispatcher, "Successfully", new None()));
        });
    }

    /**
     * Opens the Play listing of packageName in the Play Store app, or in the browser when the
     * Play Store is not installed.
     */
    public void gotoMarket(Activity activity, String packageName) {
        openInPlayStore(activity, "market://details?id=" + packageName,
                "https://play.google.com/store/apps/details?id=" + packageName);
    }

    /**
     * Opens the Play subscriptions page, at productId's subscription when one is given.
     */
    public void openStoreSubscriptions(Activity activity, String productId) {
        String url = "https://play.google.com/store/account/subscriptions";
        if (!TextUtils.isEmpty(productId)) {
            // The product id is URL-encoded, so vip month becomes sku=vip%20month, and the app's
            // own package is appended.
            url += "?sku=" + Uri.encode(productId) + "&package=" + activity.getPackageName();
        }
        openInPlayStore(activity, url, url);
    }

    private void openInPlayStore(Activity activity, String url, String webUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(PLAY_STORE_PACKAGE);
        // The fallback drops setPackage and uses webUrl, which for subscriptions equals url.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.print("StoreKit - no Play Store", url);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
        }
    }
}
