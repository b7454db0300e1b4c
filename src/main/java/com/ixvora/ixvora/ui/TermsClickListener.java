/*
 * Click handler for the share screen's terms link. Each click builds a fresh container, WebView
 * and AlertDialog, so repeated clicks never reuse an earlier dialog. The HTML is loaded with no
 * base URL, and the dialog offers a single Close button handled by DialogCancelListener.
 */
package com.ixvora.ixvora.ui;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

/**
 * Opens a dialog that renders the terms HTML in a WebView.
 */
class TermsClickListener implements View.OnClickListener {

    final ShareScreenSetupTask owner;

    TermsClickListener(ShareScreenSetupTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        RelativeLayout container = new RelativeLayout(owner.owner.screen.context);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The web view spans the full width and is centred within its container.
        containerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        WebView webView = new WebView(owner.owner.screen);
        webView.loadDataWithBaseURL(null,
                owner.owner.screen.termsHtml, "text/html", "UTF-8", null);
        // Scroll bars are hidden on both axes of the web view.
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        container.addView(webView, containerParams);
        AlertDialog.Builder builder = new AlertDialog.Builder(
                owner.owner.screen);
        builder.setView(container)
                .setPositiveButton("Close",
                        new DialogCancelListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
