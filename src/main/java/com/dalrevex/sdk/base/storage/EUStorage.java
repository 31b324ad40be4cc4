/*
 * Fetches the consent-mode data for the current user and, from its region flag and display flags,
 * decides how the ad and analytics SDKs start. For non-EU users, empty responses and failed
 * requests it grants ad and analytics storage and starts AppsFlyer in non-GDPR mode. For EU users
 * it sends per-item consent to Firebase and then either shows a ConsentModeDialog or starts
 * AppsFlyer in GDPR mode. init runs the first request and registers a web-view action that repeats
 * the request as an update. On a first run TopOn is initialised last, and when a dialog is shown
 * that step waits until the dialog is dismissed.
 */
package com.dalrevex.sdk.base.storage;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.base.event.SDKTrackManager;
import com.dalrevex.sdk.base.log.InstallLog;
import com.dalrevex.sdk.base.plugin.PluginAppsFlyer;
import com.dalrevex.sdk.base.plugin.PluginFirebase;
import com.dalrevex.sdk.base.plugin.PluginTopOn;
import com.dalrevex.sdk.bean.UnionConsentData;
import com.dalrevex.sdk.bean.UnionContentSettingItemInfo;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.Toaster;
import com.dalrevex.sdk.event.LogManager;
import com.dalrevex.sdk.functions.Action;
import com.dalrevex.sdk.functions.Consumer;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.ConsentModeItemRequest;
import com.dalrevex.sdk.http.request.ConsentModeRequest;
import com.dalrevex.sdk.storage.CommonStorage;
import com.dalrevex.sdk.view.dialog.ConsentModeDialog;
import com.dalrevex.sdk.webview.WebViewDialogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members, so the consent flow and its single dialog are shared by the whole
 * process.
 */
public class EUStorage {

    /**
     * Static, so a response that arrives while the dialog is open updates that dialog instead of
     * opening a second one. It is reset to null on dismiss, and replaced when its activity is gone.
     */
    private static ConsentModeDialog dialog;

    /**
     * Registers the update action before sending the first request, so the web view can trigger a
     * repeat at any time afterwards.
     */
    public static void init(Application application, Activity activity, Dispatcher<JsonObject> dispatcher) {
        // 注册 协议
        WebViewDialogManager.getInstance().setConsentModeAction(new Action() {
            @Override
            public void run() throws Throwable {
                Logger.print("SDKBase - run - getConsentModeStatus");
                if (LifecycleCallback.CREATE.getCurrentActivity() != null) {
                    requestConsentData(application, LifecycleCallback.CREATE.getCurrentActivity(), true, dispatcher);
                } else {
                    requestConsentData(application, activity, true, dispatcher);
                }
            }
        });
        // This is the first-run request (isUpdatePage false), the only mode in which TopOn gets
        // initialised.
        requestConsentData(application, activity, false, dispatcher);
    }

    /**
     * isUpdatePage true forces the dialog to show (showWin set to 2) and skips TopOn
     * initialisation. For non-EU users it shows a toast instead, and on a failed request it also
     * skips the non-GDPR AppsFlyer start.
     */
    public static void requestConsentData(Context application, Activity activity, boolean isUpdatePage, Dispatcher<JsonObject> dispatcher) {
        UnionHttpApi.getConsentModeData(application, new DispatcherCallback<UnionConsentData>() {
            @Override
            public void onSuccess(String message, UnionConsentData consentData) {
                if (consentData != null) {
                    // The region flag is stored before branching, so other code can read it even
                    // on paths that open a dialog.
                    CommonStorage.inEu = consentData.getInEu();
                    if (consentData.getInEu() == 1) { //不是欧盟国家
                        PluginAppsFlyer.getInstance().startNonGDPRUser(activity);
                        Device.setIsGrantedAdStorage(true);
                        Device.setIsGrantedAnalyticsStorage(true);
                        PluginFirebase.getInstance().setInitConsent(application);
                        LogManager.getInstance().updateUploadInstalls(application, new InstallLog(application));
                        // An update request for a non-EU user has no dialog to open, so the user
                        // gets a toast instead of the TopOn start.
                        if (!isUpdatePage) {
                            PluginTopOn.getInstance().initApplication(activity.getApplication(), activity, dispatcher);
                        } else {
                            Toaster.show(activity,"Regional anomaly, please try later.");
                        }
                    } else {
                        // Each content-setting entry becomes one item made of its type and its
                        // button value. If any link in the chain is null, the list stays empty and
                        // Firebase is not called.
                        List<ConsentModeItemRequest> list = new ArrayList<>();
                        if (consentData.getContentInfo() != null
                                && consentData.getContentInfo().getContentSetting() != null
                                && consentData.getContentInfo().getContentSetting().getContentSettingList() != null) {
                            for (UnionContentSettingItemInfo info : consentData.getContentInfo().getContentSetting().getContentSettingList()) {
                                // Each item button must be a decimal integer string, as parseInt
                                // requires.
                                list.add(new ConsentModeItemRequest(info.getType(), Integer.parseInt(info.getItemButton())));
                            }
                            PluginFirebase.getInstance().setConsent(activity.getApplicationContext(), list);
                        }
                        //是否需要展示弹窗
                        if (isUpdatePage) {
                            consentData.setShowWin(2);
                        }
                        // The flag is stored on the data so the dialog can tell an update from a
                        // first showing.
                        consentData.setUpdatePage(isUpdatePage);
                        if (consentData.getShowWin() == 2) {
                            // The open event is logged only for an automatic first showing: a
                            // first-run request with showTimes 0.
                            if (!isUpdatePage && consentData.getShowTimes() == 0) {
                                SDKTrackManager.getInstance().trackParamOnlyLog(application, "google-consentmode-open");
                            }
                            //判断AppsFlyer是否调用过
                            if (consentData.getAfDataReturnStatus() != 2) {
                                PluginAppsFlyer.getInstance().startGDPRUser(activity, new ArrayList<>());
                            }

                            //create the dialog if there is none yet, or its activity is gone
                            if (dialog == null || dialog.getOwnerActivity().isFinishing() || dialog.getOwnerActivity().isDestroyed()) {
                                // The consumer posts the user's choice to the server; success,
                                // failure and error are only logged.
                                dialog = new ConsentModeDialog(activity, consentData, new Consumer<ConsentModeRequest>() {
                                    @Override
                                    public void accept(ConsentModeRequest requestData) throws Throwable {
                                        UnionHttpApi.postConsentModeSetting(activity, requestData, new DispatcherCallback<JsonObject>() {
                                            @Override
                                            public void onError(Exception e) {
                                                Logger.print("ConsentModeDialog - onFailure", e);
                                            }

                                            @Override
                                            public void onFailure(int code, String msg) {
                                                Logger.print("ConsentModeDialog - onFailure", msg);
                                            }

                                            @Override
                                            public void onSuccess(String msg, JsonObject jsonObject) {
                                                Logger.print("ConsentModeDialog - onSuccess", jsonObject);
                                            }
                                        }, new TypeToken<Resp<JsonObject>>() {
                                        });
                                    }
                                });
                                // Records the activity that the reuse check above reads back on
                                // later responses.
                                dialog.setOwnerActivity(activity);
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        // Clearing the static field makes the next response build
                                        // a new dialog. On a first run, TopOn is initialised only
                                        // here, after the user has dealt with the dialog.
                                        dialog = null;
                                        if (!isUpdatePage) {
                                            PluginTopOn.getInstance().initApplication(activity.getApplication(), activity, dispatcher);
                                        }
                                    }
                                });
                            }
                            // A dialog that is already visible gets the new data in place, so an
                            // update request never stacks a second dialog.
                            if (!dialog.isShowing()) {
                                dialog.show();
                            } else {
                                dialog.setData(consentData);
                            }
                        } else {
                            //判断AppsFlyer是否调用过
                            if (consentData.getAfDataReturnStatus() == 2) {
                                PluginAppsFlyer.getInstance().startGDPRUser(activity, list);
                            } else {
                                PluginAppsFlyer.getInstance().startGDPRUser(activity, new ArrayList<>());
                            }

                            if (!isUpdatePage) {
                                PluginTopOn.getInstance().initApplication(activity.getApplication(), activity, dispatcher);
                            }
                        }
                    }

                } else {
                    // A null body is treated like a non-EU user. It leaves CommonStorage.inEu
                    // unchanged, skips Firebase's initial consent and never shows the toast.
                    PluginAppsFlyer.getInstance().startNonGDPRUser(activity);
                    Device.setIsGrantedAdStorage(true);
                    Device.setIsGrantedAnalyticsStorage(true);
                    LogManager.getInstance().updateUploadInstalls(application, new InstallLog(application));
                    if (!isUpdatePage) {
                        PluginTopOn.getInstance().initApplication(activity.getApplication(), activity, dispatcher);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                // On a transport error storage is still granted and the install log is still
                // uploaded. AppsFlyer and TopOn start only on a first run.
                if (!isUpdatePage) {
                    PluginAppsFlyer.getInstance().startNonGDPRUser(activity);
                }
                Device.setIsGrantedAdStorage(true);
                Device.setIsGrantedAnalyticsStorage(true);
                LogManager.getInstance().updateUploadInstalls(application, new InstallLog(application));
                if (!isUpdatePage) {
                    PluginTopOn.getInstance().initApplication(activity.getApplication(), activity, dispatcher);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // Handled the same way as onError: a server failure falls back to full grants, and
                // the SDKs start only on a first run.
                if (!isUpdatePage) {
                    PluginAppsFlyer.getInstance().startNonGDPRUser(activity);
                }
                Device.setIsGrantedAdStorage(true);
                Device.setIsGrantedAnalyticsStorage(true);
                LogManager.getInstance().updateUploadInstalls(application, new InstallLog(application));
                if (!isUpdatePage) {
                    PluginTopOn.getInstance().initApplication(activity.getApplication(), activity, dispatcher);
                }
            }
        }, new TypeToken<Resp<UnionConsentData>>() {
        });
    }
}
