/*
 * Each click builds a new RelativeLayout and WebView that render the screen's howItWorksHtml with
 * no base URL, and shows them in a new AlertDialog with a Close button.
 */
package com.ixvora.ixvora.ui;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

/**
 * Shows the how-it-works HTML in a dialog.
 */
class HowItWorksClickListener implements View.OnClickListener {
    final ShareScreenSetupTask owner;

    HowItWorksClickListener(ShareScreenSetupTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        RelativeLayout relativeLayout = new RelativeLayout(owner.owner.screen.context);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The web view spans the full width and is centred within its container.
        relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        WebView webView = new WebView(owner.owner.screen);
        webView.loadDataWithBaseURL(null,
                owner.owner.screen.howItWorksHtml, "text/html", "UTF-8",
                null);
        // Scroll bars are hidden on both axes of the web view.
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        relativeLayout.addView(webView, relativeLayoutParams);

        AlertDialog.Builder ab = new AlertDialog.Builder(
                owner.owner.screen);
        // The Close handler's onClick is empty; an AlertDialog's positive button dismisses the
        // dialog by itself.
        ab.setView(relativeLayout).setPositiveButton("Close",
                new HowItWorksDialogCloseListener(this));
        AlertDialog dialog = ab.create();
        dialog.show();
    }
}
