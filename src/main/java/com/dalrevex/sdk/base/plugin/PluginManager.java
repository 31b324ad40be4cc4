/*
 * Coordinates the third-party platform plugins through one lazily created singleton. initPlugin
 * and initPluginWithoutTopOn call each plugin's initApplication with the same activity and
 * dispatcher, then getEventJson loads the event configuration from two asset files, registers it
 * with SDKTrackManager and passes the regular event body to the tracking plugins' initActivity.
 * attributionReward reads the attribution strings kept by the Adjust and AppsFlyer plugins and
 * posts them for a role. On success, or on error code 10003, it marks that role in the file cache
 * and clears both plugins' attribution data. The remaining methods fan lifecycle, user id, share
 * and token calls out to the plugins that handle them.
 */
package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.base.event.SDKEventBody;
import com.dalrevex.sdk.base.event.SDKTrackManager;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.Assets;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.common.utils.GsonUtils;
import com.dalrevex.sdk.event.SDKSpecialEvent;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.AttributeBody;
import com.dalrevex.sdk.share.SharePicture;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所支持的第三方平台插件的管理器
 */
public class PluginManager {
    /**
     * Created on the first getInstance call and never reset by this class.
     */
    private static PluginManager INSTANCE;

    private PluginManager() {
    }

    /**
     * Turns one attribution JSON string into the object posted for that tool. It tags the object
     * with the tool name and copies network, campaign, adgroup (stored as ad_group), creative and
     * extra, each defaulting to an empty string when absent. Returns null for an empty value or
     * for text that is not a JSON object, so the caller leaves that tool out. Example: type adjust
     * with value {"network":"x"} gives tool adjust, network x and four empty fields.
     */
    private JsonObject generateData(String type, String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        JsonObject data = new JsonObject();
        try {
            JSONObject jsonObject = new JSONObject(value);
            data.addProperty("tool", type);
            data.addProperty("network", jsonObject.optString("network", ""));
            data.addProperty("campaign", jsonObject.optString("campaign", ""));
            data.addProperty("ad_group", jsonObject.optString("adgroup", ""));
            data.addProperty("creative", jsonObject.optString("creative", ""));
            data.addProperty("extra", jsonObject.optString("extra", ""));
        } catch (JSONException ex) {
            return null;
        }
        return data;
    }

    /**
     * Double-checked lazy creation: the second null check inside the lock stops two threads that
     * both saw null from each building an instance.
     */
    public static PluginManager getInstance() {
        if (INSTANCE == null) {
            synchronized (PluginManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PluginManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 归因上报
     */
    public void attributionReward(Activity activity, UnionRole role, Dispatcher<None> dispatcher) {
        // Both attribution strings are read first. If neither tool has stored attribution there is
        // nothing to report, and the call returns without calling the dispatcher.
        String adjustAttr = PluginAdjust.getInstance().getAttributionString(activity);
        String appsAttr = PluginAppsFlyer.getInstance().getAttributionString(activity);
        if (TextUtils.isEmpty(adjustAttr) && TextUtils.isEmpty(appsAttr)) {
            return;
        }

        // A null role also ends the call silently, because the cache key and the request body both
        // need its ids.
        if (role == null) {
            return;
        }

        // This file-cache flag, keyed by role id, records that the role's attribution was already
        // handled; once it is true, no request is sent for that role again. Example: role id 42
        // reads kol_role_42, which defaults to false.
        boolean apply = Cache.getInstance().getFileCache(activity.getApplicationContext()).readBoolean("kol_role_" + role.getRoleId(), false);
        if (!apply) {
            AttributeBody body = new AttributeBody();
            List<JsonObject> list = new ArrayList<>();

            // A tool whose attribution is empty or unparsable is left out, so the list can hold
            // zero, one or two objects; an empty list is still sent.
            JsonObject adjustObject = generateData("adjust", adjustAttr);
            JsonObject appsAttrObject = generateData("appsflyer", appsAttr);
            if (adjustObject != null) {
                list.add(adjustObject);
            }

            if (appsAttrObject != null) {
                list.add(appsAttrObject);
            }

            // The list is sent as a JSON string in the kols field, together with the role's server
            // and role identity.
            body.setKols(GsonUtils.toJson(list));
            body.setServerId(role.getServerId());
            body.setRoleId(role.getRoleId());
            body.setRoleName(role.getRoleName());
            body.setServerName(role.getServerName());

            UnionHttpApi.kolReward(activity, body, new DispatcherCallback<None>() {
                        @Override
                        public void onFailure(int errorCode, String msg) {
                            // Error 10003 gets the same cache write and cleanup as success, so the
                            // role is not retried and the stored attribution is cleared, but the
                            // dispatcher still receives the failure. Any other error code leaves
                            // the cache and attribution untouched and never calls the dispatcher,
                            // so a later call sends the request again.
                            if (errorCode == 10003) {
                                Cache.getInstance().getFileCache(activity.getApplicationContext()).writeBoolean("kol_role_" + role.getRoleId(), true);
                                PluginAdjust.getInstance().cleanAttributionData(activity.getApplicationContext());
                                PluginAppsFlyer.getInstance().cleanAttributionData(activity.getApplicationContext());
                                Logger.print("Attribution - onSuccess");
                                DispatcherManager.getInstance().onFailure(dispatcher, errorCode, msg);
                            }
                        }

                        @Override
                        public void onSuccess(String message, None data) {
                            // Marking the role and clearing both plugins' stored attribution makes
                            // later calls return early. That holds for this role, and for any role
                            // once both attribution strings are empty.
                            Cache.getInstance().getFileCache(activity.getApplicationContext()).writeBoolean("kol_role_" + role.getRoleId(), true);
                            PluginAdjust.getInstance().cleanAttributionData(activity.getApplicationContext());
                            PluginAppsFlyer.getInstance().cleanAttributionData(activity.getApplicationContext());
                            Logger.print("Attribution - onSuccess");
                            DispatcherManager.getInstance().onSuccess(dispatcher, "Success", null);
                        }

                        // Exceptions from the request are dropped here, with no cache write, no
                        // cleanup and no dispatcher call.
                        @Override
                        public void onError(Exception e) {
                        }
                    },
                    new TypeToken<Resp<None>>() {
                    });
        }
    }


    /**
     * 设置事件内容，决定是否上报
     */
    public void getEventJson(Activity activity) {
        // Loading the events also registers them with SDKTrackManager. The special events are
        // registered but not passed to any plugin here. The same body reaches all four tracking
        // plugins, and it is null when the asset is missing, empty or unparsable.
        SDKEventBody eventBody = loadEvents(activity);
        loadSpecialEvents(activity);
        PluginAdjust.getInstance().initActivity(activity, eventBody);
        PluginFacebook.getInstance().initActivity(activity, eventBody);
        PluginFirebase.getInstance().initActivity(activity, eventBody);
        PluginAppsFlyer.getInstance().initActivity(activity, eventBody);
    }


    /**
     * 初始化各大第三方平台
     */
    public void initPlugin(Activity activity, Dispatcher<JsonObject> dispatcher) {
        // Every plugin gets the same dispatcher; PluginTopOn, for one, reports through it even
        // when disabled. Event configuration is loaded only after all initApplication calls have
        // been issued.
        PluginAdjust.getInstance().initApplication(activity.getApplication(), activity, dispatcher);
        PluginFacebook.getInstance().initApplication(activity.getApplication(), activity, dispatcher);
        PluginFirebase.getInstance().initApplication(activity.getApplication(), activity, dispatcher);
        PluginPlayGames.getInstance().initApplication(activity.getApplication(), activity, dispatcher);
        PluginTopOn.getInstance().initApplication(activity.getApplication(), activity, dispatcher);
        PluginAdmob.getInstance().initApplication(activity.getApplication(), activity, dispatcher);
        PluginAppsFlyer.getInstance().initApplication(activity.getApplication(), activity, dispatcher);
        PluginHms.getInstance().initApplication(activity.getApplication(), activity, dispatcher);
        PluginVK.getInstance().initApplication(activity.getApplication(), activity, dispatcher);
        getEventJson(activity);
    }

    /**
     * 初始化各大第三方平台（不含TopOn）
     */
    public void initPluginWithoutTopOn(Activity activity, Dispatcher<JsonObject> dispatcher) {
        // Same order as initPlugin minus the TopOn step, so TopOn is not initialized and sends no
        // dispatcher result.
        PluginAdjust.getInstance().initApplication(activity.getApplication(), activity, dispatcher);
        PluginFacebook.getInstance().initApplication(activity.getApplication(), activity, dispatcher);
        PluginFirebase.getInstance().initApplication(activity.getApplication(), activity, dispatcher);
        PluginPlayGames.getInstance().initApplication(activity.getApplication(), activity, dispatcher);
        PluginAdmob.getInstance().initApplication(activity.getApplication(), activity, dispatcher);
        PluginAppsFlyer.getInstance().initApplication(activity.getApplication(), activity, dispatcher);
        PluginHms.getInstance().initApplication(activity.getApplication(), activity, dispatcher);
        PluginVK.getInstance().initApplication(activity.getApplication(), activity, dispatcher);
        getEventJson(activity);
    }

    /**
     * 设置事件内容，决定是否上报
     */
    public SDKEventBody loadEvents(Activity activity) {
        // Reads the asset union_events.json. When the content is empty, or Gson returns null for
        // it, setEventBody is not called and null is returned.
        String content = Assets.getContentFromFile(activity, "union_events.json");
        SDKEventBody eventBody = null;
        if (!TextUtils.isEmpty(content)){

            eventBody = GsonUtils.parse(content, SDKEventBody.class);
        }
        if (eventBody != null) {
            SDKTrackManager.getInstance().setEventBody(eventBody);
        }

        return eventBody;
    }

    /**
     * 设置事件内容，决定是否上报
     */
    public TreeMap<String, HashMap<String, SDKSpecialEvent>> loadSpecialEvents(Activity activity) {
        // Same pattern for union_special_events.json, parsed as a map from key to a map of named
        // special events.
        String content = Assets.getContentFromFile(activity,"union_special_events.json");
        TreeMap<String, HashMap<String, SDKSpecialEvent>> spEventBody = null;
        if (!TextUtils.isEmpty(content)) {
            spEventBody = GsonUtils.parse(content, new TypeToken<TreeMap<String, HashMap<String, SDKSpecialEvent>>>() {
            }.getType());
        }
        if (spEventBody != null) {
            // Copies the parsed map into one sorted in descending key order. Numeric keys compare
            // as integers: for "10" against "9", 9 - 10 is negative, so "10" comes first, where a
            // plain string comparison would put "9" first. If either key of a pair is not an
            // integer, that pair falls back to reverse string order.
            TreeMap<String, HashMap<String, SDKSpecialEvent>> treeMap = new TreeMap<>(new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    try {
                        int v1 = Integer.parseInt(o1);
                        int v2 = Integer.parseInt(o2);
                        return v2 - v1;
                    } catch (Exception e) {
                        return o2.compareTo(o1);
                    }
                }
            });
            treeMap.putAll(spEventBody);
            SDKTrackManager.getInstance().setSpecialEventBody(treeMap);
        }
        // Returns the map as Gson parsed it, not the descending copy given to SDKTrackManager.
        return spEventBody;
    }

    /**
     * 在Activity onActivityResult触发
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only Adjust, Firebase and Facebook receive activity results, in that order.
        PluginAdjust.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        PluginFirebase.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        PluginFacebook.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void preLoad(Application application) {
        PluginAdjust.getInstance().preLoad(application);
        PluginFirebase.getInstance().preLoad(application);
        PluginFacebook.getInstance().preLoad(application);
        // Besides preloading three plugins, stores the AppsFlyer UID in Device.
        Device.setAppsFlyerUid(PluginAppsFlyer.getInstance().getAppsFlyerUID(application));
    }

    /**
     * 向各平台关联用户id
     */
    public void relationThirdId(Context context, String url, String userId) {
        // Links the user id with Adjust, Firebase and AppsFlyer; the url is passed to each
        // unchanged.
        PluginAdjust.getInstance().relationThirdId(context, url, userId);
        PluginFirebase.getInstance().relationThirdId(context, url, userId);
        PluginAppsFlyer.getInstance().relationThirdId(context, url, userId);
    }

    /**
     * share
     */
    public void share(Activity activity, String type, SharePicture sharePicture, Dispatcher<None> dispatcher) {
        // Only the type facebook is handled; any other type does nothing and the dispatcher is not
        // called. A null type throws NullPointerException here.
        if (type.equals("facebook")) {
            PluginFacebook.getInstance().share(activity, sharePicture, dispatcher);
        }
    }

    public void uploadFirebaseToken(final Context context, final String userId, Dispatcher<None> dispatcher) {
        PluginFirebase.getInstance().uploadToken(context, userId, dispatcher);
    }
}
