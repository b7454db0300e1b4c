/*
 * Loads the screen's HTML into its web view, choosing html for screen type 1 and htmlTemplate
 * otherwise, then attaches a listener that defers drawing until the view has been measured.
 */
package com.ixvora.ixvora.ui;

class WebViewLoadRunnable implements Runnable {
    final ShareScreen screen;

    WebViewLoadRunnable(ShareScreen shareScreen) {
        screen = shareScreen;
    }

    @Override
    public void run() {
        if (screen.screenType == 1) {
            screen.webView.loadDataWithBaseURL(null, screen.html, "text/html", "UTF-8", null);
        } else {
            screen.webView.loadDataWithBaseURL(null, screen.htmlTemplate, "text/html", "UTF-8", null);
        }
        screen.webView.reload();
        screen.webView.getViewTreeObserver().addOnPreDrawListener(new DeferredPreDrawListener(this));
        screen.webView.invalidate();
    }
}
