/*
 * Opens web pages in dialogs: a support dialog whose address is the configured base URL plus query
 * parameters, and a dialog for a caller-supplied URL. A single shared instance holds the dialogs,
 * the consent action and the web dispatcher. The open methods post their work to the activity's UI
 * thread, so the dialog fields change only after each call returns. The consent action and
 * dispatcher are passed to a dialog only when it is built, so they must be set first. Activity
 * results are forwarded to whichever dialogs are held.
 */
package com.dalrevex.sdk.webview;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.google.gson.JsonObject;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.common.utils.Toaster;
import com.dalrevex.sdk.functions.Action;
import com.dalrevex.sdk.storage.CommonStorage;
import com.dalrevex.sdk.storage.ConfigStorage;

import java.util.HashMap;
import java.util.Map;

public class WebViewDialogManager {

  private static WebViewDialogManager INSTANCE;
  private WebViewDialog csDialog;
  private WebViewDialog urlDialog;
  private WebDispatcher webDispatcher;

  private Action consentModeAction;
  private Dispatcher<JsonObject> closeDispatcher;
  private Activity activity;

  private WebViewDialogManager() {
  }

  /**
   * The outer check skips locking once the instance exists; the inner check stops two threads that
   * both saw null from each creating one.
   */
  public static WebViewDialogManager getInstance() {
    if (INSTANCE == null) {
      synchronized (WebViewDialogManager.class) {
        if (INSTANCE == null) {
          INSTANCE = new WebViewDialogManager();
        }
      }
    }
    return INSTANCE;
  }

  /**
   * Joins entries as key=value pairs, each preceded by "&", then drops the first character. For
   * example {target=gb, from=2} builds "&target=gb&from=2" and returns "target=gb&from=2". Pair
   * order follows HashMap iteration.
   */
  private String mapToString(HashMap<String, String> data) {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, String> entry : data.entrySet()) {
      sb.append("&").append(entry.getKey()).append("=").append(entry.getValue());
    }
    return sb.substring(1);
  }

  /**
   * Drops both dialog references before any close notification. Only openPstUrl sets
   * closeDispatcher and activity, so only that path can trigger the callback, and only once.
   */
  public void destroy() {
    csDialog = null;
    urlDialog = null;
    if (closeDispatcher != null && activity != null) {
      String gameId = MetaData.getInstance(activity).getGameId();
      // Only game "10001" is notified through the close callback
      if (!TextUtils.isEmpty(gameId) && gameId.equals("10001")) {

        DispatcherManager.getInstance()
            .onFailure(closeDispatcher, 123456789, "closed");
      }
      // Cleared whatever the game id, so a later destroy cannot fire the callback again.
      closeDispatcher = null;
      activity = null;
    }
  }

  /**
   * Each field is read once into a local, so the null check and the call use the same dialog even
   * if the field is reassigned in between.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    WebViewDialog csDialog = this.csDialog;
    if (csDialog != null) {
      csDialog.onActivityResult(requestCode, resultCode, data);
    }
    WebViewDialog urlDialog = this.urlDialog;
    if (urlDialog != null) {
      urlDialog.onActivityResult(requestCode, resultCode, data);
    }
  }

  public void openCs(Activity activity) {
    openCs(activity, false);
  }

  /**
   * When fromUserCenter is true, the extra parameter from=2 is sent.
   */
  public void openCs(Activity activity, boolean fromUserCenter) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (ConfigStorage.getCfg() == null) {
          Toaster.show(activity, "Url is invalid, Please restart your game");
          return;
        }

        // Only this dialog gets webDispatcher, so set it before opening; a null config means no
        // dialog is created.
        csDialog = new WebViewDialog(activity, webDispatcher);
        csDialog.setConsentModeAction(consentModeAction);

        HashMap<String, String> params = new HashMap<>(8);
        params.put("language", Device.get(Device.Info.LANGUAGE));
        params.put("sdkVersion", Device.get(Device.Info.SDK_VERSION));
        params.put("target", "gb");
        if (fromUserCenter) {
          params.put("from", "2");
        }
        params.put("euType", String.valueOf(CommonStorage.inEu));

        String csUrl = ConfigStorage.getCfg().getCsUrl() + "?" + mapToString(params);
        Log.i("WebView", "CS URL : " + csUrl);
        csDialog.openUrl(csUrl);
      }
    });
  }

  public void openPstUrl(Activity activity, String url,
      Dispatcher<JsonObject> closeDispatcher) {
    // Stored before the URL is checked on the UI thread, so even a rejected URL leaves the
    // callback pending for destroy.
    this.closeDispatcher = closeDispatcher;
    this.activity = activity;

    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (TextUtils.isEmpty(url)) {
          Logger.print("WebViewDialogManager run url:", TextUtils.isEmpty(url));
          return;
        }
        // The whole string must match the web URL pattern, so text with spaces or extra characters
        // is rejected.
        if (!Patterns.WEB_URL.matcher(url).matches()) {
          Logger.print("WebViewDialogManager run WEB_URL:",
              Patterns.WEB_URL.matcher(url).matches());
          return;
        }

        // A null dispatcher means this dialog gets no web dispatcher.
        urlDialog = new WebViewDialog(activity, null);
        urlDialog.setConsentModeAction(consentModeAction);
        urlDialog.openUrl(url);
      }
    });
  }

  public void openUrl(Activity activity, String url) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Unlike openPstUrl, an empty or unmatched URL returns without logging.
        if (TextUtils.isEmpty(url)) {
          return;
        }
        if (!Patterns.WEB_URL.matcher(url).matches()) {
          return;
        }

        // Replaces any urlDialog from openPstUrl but keeps its closeDispatcher.
        urlDialog = new WebViewDialog(activity, null);
        urlDialog.setConsentModeAction(consentModeAction);
        urlDialog.openUrl(url);
      }
    });
  }

  /**
   * Read only when a dialog is built, so a later change does not reach dialogs that are already
   * open.
   */
  public void setConsentModeAction(Action action) {
    this.consentModeAction = action;
  }

  public void setJsIDispatcher(WebDispatcher dispatcher) {
    this.webDispatcher = dispatcher;
  }
}
