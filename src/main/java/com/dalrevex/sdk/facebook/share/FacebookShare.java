/*
 * Shares content to Facebook through the Facebook SDK, picking a path from the runtime type of the
 * SharePicture given to share(). Link pictures become ShareLinkContent with an optional URL and
 * quote. Local pictures and screenshots become one bitmap wrapped in SharePhotoContent. Both paths
 * register their FacebookCallback on one CallbackManager held by the singleton, so the host
 * Activity must forward onActivityResult here for dialog results to arrive. Outcomes reach the
 * ShareCallback as onSuccess("success") or as onFailure with a message.
 */
package com.dalrevex.sdk.facebook.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.dalrevex.sdk.common.utils.Toaster;
import com.dalrevex.sdk.share.ShareCallback;
import com.dalrevex.sdk.share.ShareLinkPicture;
import com.dalrevex.sdk.share.ShareLocalPicture;
import com.dalrevex.sdk.share.SharePicture;
import com.dalrevex.sdk.share.ShareScreenshotPicture;

import java.util.ArrayList;
import java.util.List;

public class FacebookShare {

    public final static int SHARE = 3685;

    /**
     * Created on the first getInstance() call and reused for every share afterwards.
     */
    private static volatile FacebookShare instance;
    /**
     * Shared by both share paths and created on the first share only, so later dialogs register on
     * the same manager; onActivityResult does nothing until it exists.
     */
    private CallbackManager callbackManager;
    /**
     * Replaced on every share() call; only the link path and its dialog callback read it, while
     * the photo path uses the callback passed as a parameter.
     */
    private ShareCallback callback;

    private FacebookShare() {
    }

    public static FacebookShare getInstance() {
        if (instance == null) {
            instance = new FacebookShare();
        }
        return instance;
    }

    /**
     * True only when a current access token exists and its granted permissions include
     * publish_actions; the photo path uses this to decide whether it can post through ShareApi
     * when no dialog can be shown.
     */
    private boolean hasPublishPermission() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null && token.getPermissions().contains("publish_actions");
    }

    /**
     * Results go to the callback field, not a parameter, so they reach whoever called share()
     * last. When the dialog cannot show link content, a log line is written and the callback
     * fails.
     */
    private void shareLinkPicture(Activity activity, ShareLinkPicture shareLinkPicture) {
        FacebookCallback<Sharer.Result> facebookCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("plugin-facebook", "onSuccess");
                if (result != null) {
                    Log.d("plugin-facebook", "onSuccess,post id:" + result.getPostId());
                }
                if (callback != null) {
                    callback.onSuccess("success");
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onFailure("Cancel");
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (error != null) {
                    Log.d("plugin-facebook", "onError:" + error.getMessage());
                }
                if (callback != null) {
                    callback.onFailure(error.getMessage());
                }
            }
        };
        ShareDialog shareDialog = new ShareDialog(activity);
        // Creating the manager lazily here lets onActivityResult stay a no-op when nothing has
        // been shared yet.
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        shareDialog.registerCallback(callbackManager, facebookCallback);
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        // Empty fields are skipped rather than set, so a picture with only a quote builds content
        // that has no URL.
        if (!TextUtils.isEmpty(shareLinkPicture.shareLinkUrl)) {

            builder.setContentUrl(Uri.parse(shareLinkPicture.shareLinkUrl));
        }
        if (!TextUtils.isEmpty(shareLinkPicture.quote)) {
            builder.setQuote(shareLinkPicture.quote);
        }
        ShareLinkContent shareLinkContent = builder.build();
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            shareDialog.show(shareLinkContent);
        } else {
            Log.e("plugin-facebook", "shareDialog.show return false!");
            if (callback != null) {
                callback.onFailure("shareDialog can not show");
            }
        }
    }

    /**
     * Fails at once through the callback when the content is null, which happens when share()
     * could not obtain a bitmap.
     */
    private void shareLocalPhotoImpl(final Activity activity, final ShareCallback callback, final SharePhotoContent sharePhotoContent) {
        if (sharePhotoContent == null) {
            if (callback != null) {
                callback.onFailure("SharePhotoContent is null");
            }
            return;
        }
        FacebookCallback<Sharer.Result> facebookCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("plugin-facebook", "onSuccess");
                if (result != null) {
                    Log.d("plugin-facebook", "postId:" + result.getPostId());
                }
                if (callback != null) {
                    callback.onSuccess("success");
                }
            }

            @Override
            public void onCancel() {
                Log.d("plugin-facebook", "onCancel");
                if (callback != null) {
                    callback.onFailure("Cancel");
                }
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("plugin-facebook", "onError");
                if (error != null) {
                    Log.d("plugin-facebook", "onError:" + error.getMessage());
                    error.printStackTrace();
                }
                if (callback != null) {
                    callback.onFailure(error.getMessage());
                }
            }
        };
        ShareDialog shareDialog = new ShareDialog(activity);
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        shareDialog.registerCallback(callbackManager, facebookCallback);

        // Fallback order: the dialog if it can show photo content; otherwise a direct post through
        // ShareApi, which reports through the same facebookCallback, when the token has
        // publish_actions; otherwise a toast and a failure.
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            shareDialog.show(sharePhotoContent);
        } else {
            if (hasPublishPermission()) {
                ShareApi.share(sharePhotoContent, facebookCallback);
            }else {
                // runOnUiThread puts the toast on the UI thread, so it also works when share() is
                // called from another thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toaster.show(activity, "facebook app is not installed");
                    }
                });
                if (callback != null){
                    callback.onFailure("facebook app is not installed and no publish_actions permission");
                }
            }
        }
    }

    /**
     * Must be called from the host Activity's onActivityResult so the FacebookCallback registered
     * by a share dialog receives its result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null){
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void share(Activity activity, SharePicture sharePicture, ShareCallback callback) {
        // Stored before dispatch because the link path and its dialog callback read the field, not
        // a parameter.
        this.callback = callback;
        if (sharePicture instanceof ShareLinkPicture) {
            shareLinkPicture(activity, (ShareLinkPicture) sharePicture);
        } else {
            // ShareLocalPicture supplies its own bitmap; a screenshot reads the decor view's
            // drawing cache after enabling it; any other subtype leaves the bitmap null.
            Bitmap bitmap = null;
            if (sharePicture instanceof ShareLocalPicture) {
                bitmap = ((ShareLocalPicture) sharePicture).toBitmap();
            } else if (sharePicture instanceof ShareScreenshotPicture) {
                activity.getWindow().getDecorView().setDrawingCacheEnabled(true);
                bitmap = activity.getWindow().getDecorView().getDrawingCache();
            }
            if (bitmap != null) {
                List<SharePhoto> list = new ArrayList<>();
                list.add(new SharePhoto.Builder().setBitmap(bitmap).build());
                shareLocalPhotoImpl(activity, callback, new SharePhotoContent.Builder().addPhotos(list).build());
            } else {
                // A null bitmap is passed on so the failure is reported as "SharePhotoContent is
                // null".
                shareLocalPhotoImpl(activity, callback, null);
            }
        }
    }
}
