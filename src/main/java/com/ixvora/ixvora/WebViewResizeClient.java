/*
 * Once a page finishes loading, sets the web view's height to wrap its content and asks for a new
 * layout.
 */
package com.ixvora.ixvora;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebViewResizeClient extends WebViewClient {
  final WebViewPreDrawListener listener;

  WebViewResizeClient(WebViewPreDrawListener listener) {
    this.listener = listener;
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    // Let the web view wrap its loaded content
    this.listener.webView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    // Changing the layout params field alone does not trigger a layout, so one is requested here.
    this.listener.webView.requestLayout();
  }
}
