package com.ixvora.ixvora.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Once installed, it makes the web view size to its loaded content each time a page finishes.
 */
class ResizingWebViewClient extends WebViewClient {
    final com.ixvora.ixvora.ui.ResizingPreDrawListener host;

    ResizingWebViewClient(com.ixvora.ixvora.ui.ResizingPreDrawListener listener) {
        host = listener;
    }

    @Override
    public void onPageFinished(WebView webView, String s) {
        // -2 is WRAP_CONTENT: let the web view grow to its loaded content
        host.screen.webView.getLayoutParams().height = -2;
        // Changing layout params alone does not re-measure the view, so a layout pass is
        // requested.
        host.screen.webView.requestLayout();
    }
}
