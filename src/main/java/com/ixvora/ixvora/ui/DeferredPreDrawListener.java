/*
 * Holds back drawing until the web view has been measured, then installs a client that resizes it
 * after each page load.
 */
package com.ixvora.ixvora.ui;

class DeferredPreDrawListener implements android.view.ViewTreeObserver.OnPreDrawListener {
    final WebViewLoadRunnable owner;

    DeferredPreDrawListener(WebViewLoadRunnable webViewLoadRunnable) {
        owner = webViewLoadRunnable;
    }

    @Override
    public boolean onPreDraw() {
        if (owner.screen.webView.getMeasuredHeight() != 0) {
            owner.screen.webView.setWebViewClient(new InvalidatingWebViewClient(this));
            owner.screen.webView.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        // False cancels every drawing pass this listener sees, even the one in which it removes
        // itself.
        return false;
    }
}
