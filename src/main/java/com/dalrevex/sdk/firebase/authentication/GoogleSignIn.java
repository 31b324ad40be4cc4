package com.dalrevex.sdk.firebase.authentication;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonObject;
import com.dalrevex.sdk.common.utils.Toaster;

/**
 * Singleton wrapper around Google Sign-In. login() starts the sign-in screen, and the host
 * activity must forward its onActivityResult here to finish the flow.
 */
public class GoogleSignIn {

    public interface SignInCallback {
        void onSuccess(String type, JsonObject userInfo);
        void onFailure(String errorMsg);
    }

    /**
     * Request code used to start the sign-in activity. onActivityResult ignores results carrying
     * any other code.
     */
    private static final int requestCode = 10012;
    /**
     * Static, so only the callback from the most recent login() call gets the result. A second
     * login() before the first completes replaces it.
     */
    private static SignInCallback socialSignInCallback;

    private static volatile GoogleSignIn instance;

    private GoogleSignIn() {
    }

    // Maps Google Play services / sign-in status codes to readable messages
    private String getErrorMessage(ApiException e) {
        switch (e.getStatusCode()) {
            case 4:
                return "Attempted to connect to the service but the user is not signed in";
            case 15:
                return "Timed out while awaiting the result";
            case 14:
                return "An internal error occurred: A blocking call";
            case 16:
                return "The result was canceled";
            case 17:
                return "Attempted to call a method from an API that failed to connect";
            case 20:
                return "The connection was suspended";
            case 21:
                return "The connection timed-out while waiting for Google Play services to update";
            case 6:
                return "Completing the operation requires some form of resolution.";
            case 5:
                return "A invalid account name specified";
            case 22:
                return "The connection timed-out while attempting to re-connect";
            case 10:
                return "The application is misconfigured";
            case 12500:
                return "The sign in attempt didn't succeed with the current account";
            case 12501:
                return "The sign in was cancelled by the user";
            case 12502:
                return "A sign in process is currently in progress and the current one cannot continue";
            case 7:
                return "A network error occurred";
            case 13:
                return "The operation failed";
            case 8:
                return "An internal error occurred";
            case 19:
                return "Calling a connected service";
            // Codes not listed above produce a message that carries the raw status code.
            default:
                return "Unknown error: " + e.getStatusCode();
        }
    }
    /**
     * Double-checked locking. The field is volatile, so no thread can see a half-built instance.
     */
    public static GoogleSignIn getInstance() {
        if (instance == null) {
            synchronized (GoogleSignIn.class) {
                if (instance == null) {
                    instance = new GoogleSignIn();
                }
            }
        }
        return instance;
    }

    public void login(Activity activity, String ggClientId, SignInCallback callback) {

        socialSignInCallback = callback;

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        // When Play Services is unavailable, the callback is never invoked. The method only shows
        // a toast and, if possible, a dialog, then returns.
        if (status != ConnectionResult.SUCCESS) {
            Toaster.show(activity,"Google Play Services is not available.");
            // Google Play Services不可用UI会是显示Error Dialog
            try {
                // A dialog is shown only for errors the user can resolve. Cancelling it does
                // nothing, and no result reaches the callback.
                if (GoogleApiAvailability.getInstance().isUserResolvableError(status)) {
                    GoogleApiAvailability.getInstance().getErrorDialog(activity,
                            status, 0, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }
                            }).show();
                }
            } catch (Exception e) {
                // Failures while building or showing the dialog are swallowed so that login()
                // still returns normally.
                Log.i("TAG", "Catch GoogleApiAvailability getErrorDialog Exception");
            }
            return;
        }

        GoogleSignInClient googleSignInClint;
        // Requesting an ID token with the given client id is what makes account.getIdToken()
        // non-empty for the "token" field later.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(ggClientId)
                .requestEmail()
                .build();

        googleSignInClint = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(activity, gso);

        // Signing out first makes the account chooser appear again instead of silently reusing the
        // last signed-in account.
        googleSignInClint.signOut();

        Intent intent = googleSignInClint.getSignInIntent();
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Call this from the host activity for every result. Unrelated request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (GoogleSignIn.requestCode == requestCode) {
            Task<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // A null account is reported as a generic failure, not as a success with empty
                // fields.
                if (account == null) {
                    if (null != socialSignInCallback) {
                        socialSignInCallback.onFailure("Something is wrong,Please try again");
                    }
                    return;
                }
                // The Google account id is passed as the first (type) argument of onSuccess.
                String nameSpace = account.getId();
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("token", account.getIdToken());
                jsonObject.addProperty("email", account.getEmail());
                jsonObject.addProperty("nick", account.getDisplayName());

                // "avatar" is always present. It is an empty string when the account has no photo.
                if (account.getPhotoUrl() != null) {
                    jsonObject.addProperty("avatar", account.getPhotoUrl().toString());
                } else {
                    jsonObject.addProperty("avatar", "");
                }
                if (null != socialSignInCallback) {
                    socialSignInCallback.onSuccess(nameSpace, jsonObject);
                }
            } catch (Exception e) {
                if (null != socialSignInCallback) {
                    // ApiException status codes become readable text via getErrorMessage. Other
                    // exceptions pass their own message, which may be null.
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
