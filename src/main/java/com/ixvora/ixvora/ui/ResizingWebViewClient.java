/*
 * When a page finishes, sets the screen's web view to wrap-content height and requests layout,
 * without the explicit redraw the invalidating client adds.
 */
package com.ixvora.ixvora.ui;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class ResizingWebViewClient extends WebViewClient {
    final ResizingPreDrawListener host;

    ResizingWebViewClient(ResizingPreDrawListener listener) {
        host = listener;
    }

    @Override
    public void onPageFinished(WebView webView, String s) {
        // Let the web view grow to its loaded content
        host.screen.webView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        host.screen.webView.requestLayout();
    }
}
