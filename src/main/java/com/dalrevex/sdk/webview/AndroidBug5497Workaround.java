/*
 * Resizes a WebView so its height follows the visible window area when a soft keyboard takes up
 * space. assistWebView builds an instance that registers a global-layout listener, and the
 * listener's reference keeps that instance alive after the result is discarded. The first layout
 * records the view's height. Every layout after that compares the bottom of the visible frame with
 * the previous value and, when it has moved, sets the height to the visible bottom or back to the
 * recorded height, then asks for a new layout.
 */
package com.dalrevex.sdk.webview;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

public class AndroidBug5497Workaround {
    /**
     * Height seen on the first global layout; it is restored when the keyboard is judged hidden.
     */
    private int contentHeight;
    private boolean isfirst = true;
    /**
     * Read once in the constructor, and later resizes change this same object, so the view must
     * already have layout params when it is assisted.
     */
    private ViewGroup.LayoutParams frameLayoutParams;
    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout always goes through the resize branch.
     */
    private int usableHeightPrevious;

    private AndroidBug5497Workaround(WebView webView) {
        this.mChildOfContent = webView;
        this.mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

            @Override
            public void onGlobalLayout() {
                if (AndroidBug5497Workaround.this.isfirst) {
                    AndroidBug5497Workaround.this.contentHeight = AndroidBug5497Workaround.this.mChildOfContent.getHeight();
                    AndroidBug5497Workaround.this.isfirst = false;
                }
                AndroidBug5497Workaround.this.possiblyResizeChildOfContent();
            }
        });
        this.frameLayoutParams = this.mChildOfContent.getLayoutParams();
    }

    public static void assistWebView(WebView webView) {
        new AndroidBug5497Workaround(webView);
    }

    private int computeUsableHeight() {
        Rect rect = new Rect();
        this.mChildOfContent.getWindowVisibleDisplayFrame(rect);
        // The bottom edge of the visible window frame serves as the usable height; the top edge is
        // ignored.
        return rect.bottom;
    }

    private void possiblyResizeChildOfContent() {
        int usableHeight = this.computeUsableHeight();
        if (usableHeight != this.usableHeightPrevious) {
            int rootHeight = this.mChildOfContent.getRootView().getHeight();
            int heightDifference = rootHeight - usableHeight;
            // keyboard considered visible when it covers more than a quarter of the root view
            if (heightDifference > rootHeight / 4) {
                // Example: root 2000 and usable 1200 give a difference of 800, which is over 500,
                // so the height becomes 1200; usable 1950 gives 50, which is under 500, so the
                // first-layout height comes back.
                this.frameLayoutParams.height = rootHeight - heightDifference;
            } else {
                this.frameLayoutParams.height = this.contentHeight;
            }
            // New params take effect only after requestLayout; storing usableHeight afterwards
            // stops the layout this triggers from resizing again.
            this.mChildOfContent.requestLayout();
            this.usableHeightPrevious = usableHeight;
        }
    }

}
