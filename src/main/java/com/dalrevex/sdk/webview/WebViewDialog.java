/*
 * Shows one web page full screen in a dialog whose web view exposes the SDK's JavaScript bridge to
 * the page. The web view is built in the constructor, placed in the layout's container in
 * onCreate, and loaded by openUrl, which shows the dialog first so that onCreate has run. Page
 * calls arrive on the web view's JavaScript thread: jsAskConsume goes straight to the
 * WebDispatcher, while jsOpenConsentMode and jsClose post their work to the activity's UI thread.
 * Every way of closing ends in dismiss, which tears the web view down once.
 */
package com.dalrevex.sdk.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.functions.Action;

/**
 * Full-screen dialog showing one web page with the SDK's JavaScript bridge. Closing it (button,
 * Back on the first page, or the page's own close call) releases WebViewDialogManager's hold.
 */
public class WebViewDialog extends DefaultDialog {
    /**
     * Also the target of runOnUi, so bridge calls that touch the dialog run on this activity's UI
     * thread.
     */
    private final Activity activity;
    private final WebDispatcher webDispatcher;
    private final BridgeWebView webView;
    /**
     * May stay null, and jsOpenConsentMode then does nothing; it must be set before the page calls
     * the bridge to have any effect.
     */
    private Action consentModeAction;
    /**
     * Set by the first dismiss, so the web view and the manager's hold are released once even when
     * dismiss runs again.
     */
    private boolean released;

    public WebViewDialog(Activity activity, WebDispatcher webDispatcher) {
        // A full-screen theme with no title bar.
        super(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        this.activity = activity;
        this.webDispatcher = webDispatcher;
        // Built here rather than in onCreate, so onActivityResult has a web view to ask even
        // before the dialog is first shown.
        this.webView = new BridgeWebView(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Resource.getLayout(getContext(), "union_layout_dialog_webview"));
        FrameLayout container = findViewById(Resource.getId(getContext(), "fly_web_container"));
        // The web view fills the container in both directions.
        container.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        AndroidBug5497Workaround.assistWebView(webView);
        findViewById(Resource.getId(getContext(), "tv_web_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setConsentModeAction(Action action) {
        this.consentModeAction = action;
    }

    /**
     * Shows the dialog and loads the page.
     */
    public void openUrl(String url) {
        // show() must come first: on the first show it runs onCreate, which puts the web view into
        // the layout before the load starts.
        show();
        webView.loadUrl(url);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        WebChromeClient client = webView.getWebChromeClient();
        // Only a DefaultWebChromeClient gets the result; with any other client the result is
        // dropped.
        if (client instanceof DefaultWebChromeClient) {
            ((DefaultWebChromeClient) client).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back walks the page history and closes the dialog only on the first page; returning
            // true marks the key handled in both cases, so the default Back handling never runs as
            // well.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                dismiss();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void dismiss() {
        // The window is dismissed on every call, but the release below runs only on the first.
        super.dismiss();
        if (released) {
            return;
        }
        released = true;
        webView.stopLoading();
        // After destroy the web view can't be used again, so each dialog serves one session.
        webView.destroy();
        WebViewDialogManager.getInstance().destroy();
    }

    private void runOnUi(Runnable runnable) {
        activity.runOnUiThread(runnable);
    }

    /**
     * The page-facing bridge; calls arrive on the web view's JavaScript thread.
     */
    private class BridgeWebView extends DefaultWebView {

        BridgeWebView(Context context) {
            super(context);
        }

        @JavascriptInterface
        @Override
        public void jsAskConsume(String message) {
            if (webDispatcher != null) {
                // Runs on the JavaScript thread itself, without a hop to the UI thread.
                webDispatcher.jsAskConsume(message);
            }
        }

        @JavascriptInterface
        @Override
        public void jsOpenConsentMode() {
            // Checked on the JavaScript thread before posting, so with no action set nothing is
            // queued.
            if (consentModeAction == null) {
                return;
            }
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    // A throw from the action is logged here and never reaches the UI thread's
                    // looper.
                    try {
                        consentModeAction.run();
                    } catch (Throwable e) {
                        Logger.print("WebViewDialog - jsOpenConsentMode", e.toString());
                    }
                }
            });
        }

        @JavascriptInterface
        @Override
        public void jsClose() {
            // dismiss touches the window, so it is posted to the UI thread instead of running on
            // the JavaScript thread.
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        }
    }
}
