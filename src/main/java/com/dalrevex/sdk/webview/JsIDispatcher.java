package com.dalrevex.sdk.webview;

/**
 * Calls a page may make on the SDK's "SDK" JavaScript object.
 */
public interface JsIDispatcher {

    /**
     * The page asks the game to hand out what the player bought there.
     */
    void jsAskConsume(String message);

    /**
     * The page asks for the consent settings dialog.
     */
    void jsOpenConsentMode();

    /**
     * The page asks to be closed.
     */
    void jsClose();
}
