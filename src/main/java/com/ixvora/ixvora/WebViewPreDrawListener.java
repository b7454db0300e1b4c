/*
 * Waits for a pre-draw pass where the web view has a non-zero measured height, then installs
 * WebViewResizeClient and unregisters itself.
 */
package com.ixvora.ixvora;

import android.view.ViewTreeObserver;
import android.webkit.WebView;

class WebViewPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
  final IxvoRaImpl manager;
  final WebView webView;

  WebViewPreDrawListener(IxvoRaImpl manager, WebView webView) {
    this.manager = manager;
    this.webView = webView;
  }

  @Override
  public boolean onPreDraw() {
    if (this.webView.getMeasuredHeight() != 0) {
      this.webView.setWebViewClient(new WebViewResizeClient(this));
      this.webView.getViewTreeObserver().removeOnPreDrawListener(this);
    }
    // False cancels each drawing pass this listener sees, including those before the height is
    // known.
    return false;
  }
}
