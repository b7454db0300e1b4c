/*
 * Once a page finishes loading, sets the listener's WebView height back to wrap content so it
 * resizes to fit the page.
 */
package com.ixvora.ixvora.ui;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class ContentHeightResetClient extends WebViewClient {
    final WebViewSizeListener parent;

    ContentHeightResetClient(WebViewSizeListener listener) {
        super();
        parent = listener;
    }

    @Override
    public void onPageFinished(WebView web, String url) {
        parent.webView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Editing the layout params in place has no effect until a new layout pass is requested.
        parent.webView.requestLayout();
    }
}
