/*
 * Abstract WebView that turns on JavaScript and DOM storage, turns off caching and password
 * saving, and registers itself as the script interface named SDK. Its WebViewClient keeps http and
 * https navigation inside the view only when the target has the same scheme and authority as the
 * current page, and hands every other link to an external activity. All setup runs in init() from
 * the constructor, before any subclass constructor body.
 */
package com.dalrevex.sdk.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class DefaultWebView extends WebView implements JsIDispatcher {
    /**
     * Looked up once and shared by all instances through this static field.
     */
    static Method addJsMethod;
    protected Context mContext;

    public DefaultWebView(Context context) {
        super(context);
        this.mContext = context;
        this.init();
    }

    private void addJsInterfaceInner(Object js) {
        try {
            this.findAddJsMethod();
            // Any reflection failure is printed and swallowed, which leaves the page without the
            // SDK object.
            addJsMethod.invoke(this, js, "SDK");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    private WebChromeClient createWebChromeClient() {
        return new DefaultWebChromeClient();
    }

    private WebViewClient createWebViewClient() {
        return new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest webResourceRequest) {
                // Requests from newer API levels arrive here and go to the string overload, so
                // both paths follow the same rule.
                return this.shouldOverrideUrlLoading(view, webResourceRequest.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the current page's own origin stays in the view, with the bridge; any other
                // site opens outside, like a non-web link.
                if (DefaultWebView.this.isHttpUrl(url) && DefaultWebView.this.sameOrigin(view.getUrl(), url)) {
                    // The view loads the URL itself and the method returns true, so the WebView
                    // does not navigate a second time.
                    view.loadUrl(url);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    // Starting an activity from a context that is not an Activity needs a new
                    // task.
                    if (!(DefaultWebView.this.mContext instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    // When no app can handle the link, nothing opens, and returning true still
                    // consumes the navigation.
                    if (DefaultWebView.this.mContext != null && intent.resolveActivity(DefaultWebView.this.mContext.getPackageManager()) != null) {
                        DefaultWebView.this.getContext().startActivity(intent);
                    }
                }
                return true;
            }
        };
    }

    private void findAddJsMethod() throws NoSuchMethodException {
        if (addJsMethod == null) {
            addJsMethod = WebView.class.getDeclaredMethod("addJavascriptInterface", Object.class, String.class);
        }
    }

    private boolean isHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        if (TextUtils.isEmpty(scheme)) {
            return false;
        }
        // The scheme is compared without case, so HTTPS and Http both count; schemes such as tel
        // or javascript return false and take the external path.
        return "http".compareToIgnoreCase(scheme) == 0 || "https".compareToIgnoreCase(scheme) == 0;
    }

    /**
     * Example: a target that differs only in path or in the case of its host stays inside, while
     * one with another port or with user info has a different encoded authority and goes outside.
     * A page with no current URL gives false.
     */
    private boolean sameOrigin(String current, String url) {
        if (TextUtils.isEmpty(current)) {
            return false;
        }
        Uri from = Uri.parse(current);
        Uri to = Uri.parse(url);
        return from.getScheme() != null && from.getScheme().equalsIgnoreCase(to.getScheme())
                && from.getEncodedAuthority() != null && from.getEncodedAuthority().equalsIgnoreCase(to.getEncodedAuthority());
    }

    private void init() {
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setSavePassword(false);
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);
        this.getSettings().setUseWideViewPort(true);
        this.getSettings().setDomStorageEnabled(true);
        this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.setWebViewClient(this.createWebViewClient());
        this.setWebChromeClient(this.createWebChromeClient());
        // Removes any interface registered under this name before SDK is added.
        this.removeJavascriptInterface("searchBoxJavaBridge_");
        // Runs last, after the clients are set; with JavaScript enabled above, pages loaded later
        // can call this object as SDK.
        this.addJsInterfaceInner(this);
    }

}
