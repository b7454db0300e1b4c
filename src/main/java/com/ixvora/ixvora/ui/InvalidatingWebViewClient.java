package com.ixvora.ixvora.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Like the resizing client, but also invalidates, so the resized view is redrawn straight away.
 */
class InvalidatingWebViewClient extends WebViewClient {
    final com.ixvora.ixvora.ui.DeferredPreDrawListener host;

    InvalidatingWebViewClient(com.ixvora.ixvora.ui.DeferredPreDrawListener listener) {
        host = listener;
    }

    @Override
    public void onPageFinished(WebView webView, String s) {
        // -2 is WRAP_CONTENT: let the web view grow to its loaded content
        host.owner.screen.webView.getLayoutParams().height = -2;
        host.owner.screen.webView.requestLayout();
        // Forces a redraw alongside the new layout, in case the size change alone does not repaint
        // the content.
        host.owner.screen.webView.invalidate();
    }
}
