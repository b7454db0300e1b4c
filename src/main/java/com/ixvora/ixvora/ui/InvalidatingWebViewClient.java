/*
 * After a page finishes loading, switches the owning screen's web view to wrap-content height,
 * then requests a new layout and a redraw.
 */
package com.ixvora.ixvora.ui;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class InvalidatingWebViewClient extends WebViewClient {
    final DeferredPreDrawListener host;

    InvalidatingWebViewClient(DeferredPreDrawListener listener) {
        host = listener;
    }

    @Override
    public void onPageFinished(WebView webView, String s) {
        // Let the web view grow to its loaded content
        host.owner.screen.webView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The height change only takes effect after a new layout pass.
        host.owner.screen.webView.requestLayout();
        host.owner.screen.webView.invalidate();
    }
}
