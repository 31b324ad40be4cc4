/*
 * Abstract base the game extends to receive the page's consume requests.
 */
package com.dalrevex.sdk.webview;

/**
 * The game's side of the customer-service page's JavaScript calls.
 */
public abstract class WebDispatcher {

    public abstract void jsAskConsume(String message);
}
