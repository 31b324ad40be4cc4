/*
 * WebChromeClient that serves file inputs. onShowFileChooser keeps the page's callback and starts
 * the chooser intent. onActivityResult, which the host activity must forward, answers that
 * callback once and then clears it.
 */
package com.dalrevex.sdk.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dalrevex.sdk.Logger;

/**
 * Lets a page pick files: opens the system chooser from the web view's activity and hands the
 * result back through onActivityResult.
 */
public class DefaultWebChromeClient extends WebChromeClient {
    public static final int REQUEST_FILE_CHOOSER = 10086;

    private ValueCallback<Uri[]> filePathCallback;

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // Without an Activity context no chooser can start, and false tells the WebView the
        // request was not handled.
        if (!(webView.getContext() instanceof Activity)) {
            return false;
        }
        if (filePathCallback != null) {
            // A pending callback is answered with null first, because the WebView offers no
            // further chooser until each callback is answered.
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        try {
            ((Activity) webView.getContext()).startActivityForResult(params.createIntent(), REQUEST_FILE_CHOOSER);
        } catch (Exception e) {
            Logger.print("DefaultWebChromeClient - onShowFileChooser", e.toString());
            filePathCallback = null;
            return false;
        }
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, and results with no pending callback, are ignored.
        if (requestCode != REQUEST_FILE_CHOOSER || filePathCallback == null) {
            return;
        }
        // A cancelled pick parses to null, telling the page nothing was chosen.
        filePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
        filePathCallback = null;
    }
}
