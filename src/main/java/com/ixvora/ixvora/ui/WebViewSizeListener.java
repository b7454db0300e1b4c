package com.ixvora.ixvora.ui;

import android.view.ViewTreeObserver;
import android.webkit.WebView;

/**
 * Pre-draw hook that waits for the WebView to get a nonzero measured height before installing the
 * height-reset client.
 */
class WebViewSizeListener implements ViewTreeObserver.OnPreDrawListener {
    final CampaignLogin activity;
    final WebView webView;

    WebViewSizeListener(CampaignLogin login, WebView web) {
        activity = login;
        webView = web;
    }

    /**
     * Every pass returns false, so drawing is skipped until the height is nonzero and the listener
     * removes itself.
     */
    @Override
    public boolean onPreDraw() {
        // Wait until webView has for sure updated height
        if (webView.getMeasuredHeight() != 0) {
            // Reset the height to wrap content once a page finishes loading
            webView.setWebViewClient(new ContentHeightResetClient(this));
            // Remove listener
            webView.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        // Return false to cancel this drawing pass
        return false;
    }
}
