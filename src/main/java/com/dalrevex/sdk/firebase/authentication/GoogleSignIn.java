/*
 * Runs a Google Sign-In flow through the Play services client and hands the result to a
 * caller-supplied callback. login checks that Play services is available, builds sign-in options
 * that request an ID token for the given client id and the email, and calls signOut. It then
 * starts the sign-in activity under a fixed request code. The host activity must pass its
 * onActivityResult to this object's onActivityResult, which reads the account from the returned
 * intent and reports it. The callback sits in a static field, so only the most recent login call
 * receives results.
 */
package com.dalrevex.sdk.firebase.authentication;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonObject;
import com.dalrevex.sdk.common.utils.Toaster;

public class GoogleSignIn {

    /**
     * Receives the outcome of a sign-in; onSuccess gets the Google account id as its first
     * argument and a JsonObject with token, email, nick and avatar.
     */
    public interface SignInCallback {
        void onSuccess(String type, JsonObject userInfo);
        void onFailure(String errorMsg);
    }

    /**
     * onActivityResult acts only on this code, so it must differ from other request codes the host
     * activity uses with startActivityForResult.
     */
    private static final int SIGN_IN_REQUEST_CODE = 10012;
    /**
     * Static and replaced by each login call, so an older pending flow reports to whichever
     * callback was set last.
     */
    private static SignInCallback socialSignInCallback;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile GoogleSignIn instance;

    private GoogleSignIn() {
    }

    // Maps Google Play services / sign-in status codes to readable messages
    private String getErrorMessage(ApiException e) {
        // Codes not listed fall to the default, e.g. a status of 12345 yields "Unknown error:
        // 12345".
        switch (e.getStatusCode()) {
            case CommonStatusCodes.SIGN_IN_REQUIRED:
                return "Attempted to connect to the service but the user is not signed in";
            case CommonStatusCodes.TIMEOUT:
                return "Timed out while awaiting the result";
            case CommonStatusCodes.INTERRUPTED:
                return "An internal error occurred: A blocking call";
            case CommonStatusCodes.CANCELED:
                return "The result was canceled";
            case CommonStatusCodes.API_NOT_CONNECTED:
                return "Attempted to call a method from an API that failed to connect";
            case CommonStatusCodes.CONNECTION_SUSPENDED_DURING_CALL:
                return "The connection was suspended";
            case CommonStatusCodes.RECONNECTION_TIMED_OUT_DURING_UPDATE:
                return "The connection timed-out while waiting for Google Play services to update";
            case CommonStatusCodes.RESOLUTION_REQUIRED:
                return "Completing the operation requires some form of resolution.";
            case CommonStatusCodes.INVALID_ACCOUNT:
                return "A invalid account name specified";
            case CommonStatusCodes.RECONNECTION_TIMED_OUT:
                return "The connection timed-out while attempting to re-connect";
            case CommonStatusCodes.DEVELOPER_ERROR:
                return "The application is misconfigured";
            case GoogleSignInStatusCodes.SIGN_IN_FAILED:
                return "The sign in attempt didn't succeed with the current account";
            case GoogleSignInStatusCodes.SIGN_IN_CANCELLED:
                return "The sign in was cancelled by the user";
            case GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS:
                return "A sign in process is currently in progress and the current one cannot continue";
            case CommonStatusCodes.NETWORK_ERROR:
                return "A network error occurred";
            case CommonStatusCodes.ERROR:
                return "The operation failed";
            case CommonStatusCodes.INTERNAL_ERROR:
                return "An internal error occurred";
            case CommonStatusCodes.REMOTE_EXCEPTION:
                return "Calling a connected service";
            default:
                return "Unknown error: " + e.getStatusCode();
        }
    }
    public static GoogleSignIn getInstance() {
        // The outer check skips locking once the object exists; the inner check stops two racing
        // threads from each creating one.
        if (instance == null) {
            synchronized (GoogleSignIn.class) {
                if (instance == null) {
                    instance = new GoogleSignIn();
                }
            }
        }
        return instance;
    }

    public void login(Activity activity, String clientId, SignInCallback callback) {

        // Stored before the availability check, so even when login returns early this callback
        // replaces the earlier one, yet on that early return it is never invoked.
        socialSignInCallback = callback;

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        // When Play services is unavailable, the user sees a toast, plus the Play services error
        // dialog if the status is user-resolvable; the callback gets no failure.
        if (status != ConnectionResult.SUCCESS) {
            Toaster.show(activity,"Google Play Services is not available.");
            // Google Play Services不可用UI会是显示Error Dialog
            try {
                if (GoogleApiAvailability.getInstance().isUserResolvableError(status)) {
                    // Errors while creating or showing the dialog are caught and only logged, so
                    // login still returns normally.
                    GoogleApiAvailability.getInstance().getErrorDialog(activity,
                            status, 0, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }
                            }).show();
                }
            } catch (Exception e) {
                Log.i("TAG", "Catch GoogleApiAvailability getErrorDialog Exception");
            }
            return;
        }

        GoogleSignInClient googleSignInClient;
        // requestIdToken makes account.getIdToken() carry a token for clientId; requestEmail fills
        // account.getEmail().
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId)
                .requestEmail()
                .build();

        googleSignInClient = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(activity, gso);

        // Clears the previously signed-in account before the sign-in intent is launched.
        googleSignInClient.signOut();

        Intent intent = googleSignInClient.getSignInIntent();
        // The result comes back to the activity's onActivityResult with SIGN_IN_REQUEST_CODE and
        // must be forwarded to this class.
        activity.startActivityForResult(intent, SIGN_IN_REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored, so the host can forward every result here.
        if (SIGN_IN_REQUEST_CODE == requestCode) {
            Task<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in failed; the catch below turns its
                // status code into text via getErrorMessage.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (account == null) {
                    if (null != socialSignInCallback) {
                        socialSignInCallback.onFailure("Something is wrong,Please try again");
                    }
                    return;
                }
                String accountId = account.getId();
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("token", account.getIdToken());
                jsonObject.addProperty("email", account.getEmail());
                jsonObject.addProperty("nick", account.getDisplayName());

                // A missing photo becomes an empty avatar string rather than an absent key.
                if (account.getPhotoUrl() != null) {
                    jsonObject.addProperty("avatar", account.getPhotoUrl().toString());
                } else {
                    jsonObject.addProperty("avatar", "");
                }
                if (null != socialSignInCallback) {
                    socialSignInCallback.onSuccess(accountId, jsonObject);
                }
            } catch (Exception e) {
                if (null != socialSignInCallback) {
                    // Exceptions other than ApiException report their own message, which may be
                    // null.
                    if (e instanceof ApiException) {
                        socialSignInCallback.onFailure(getErrorMessage((ApiException) e));
                    } else {
                        socialSignInCallback.onFailure(e.getMessage());
                    }
                }

            }
        }

    }
}
