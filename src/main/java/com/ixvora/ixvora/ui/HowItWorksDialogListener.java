/*
 * Shows the campaign's how-it-works HTML in a dialog: a WebView filled from howItWorksHtml is
 * centred full-width inside a RelativeLayout and shown in an AlertDialog with a Close button.
 */
package com.ixvora.ixvora.ui;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

class HowItWorksDialogListener implements View.OnClickListener {
    final LoginViewBinder binder;

    HowItWorksDialogListener(LoginViewBinder loginViewBinder) {
        this.binder = loginViewBinder;
    }

    @Override
    public void onClick(View view) {
        // Each click builds a new layout, WebView and dialog, reading the HTML at click time;
        // LoginViewBinder attaches this listener only when that HTML is non-empty.
        RelativeLayout relativeLayout = new RelativeLayout(this.binder.loader.login);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        WebView webView = new WebView(this.binder.loader.login);
        webView.loadDataWithBaseURL(null, this.binder.loader.login.howItWorksHtml, "text/html", "utf-8", null);
        relativeLayout.addView(webView, layoutParams);
        new AlertDialog.Builder(this.binder.loader.login).setView(relativeLayout).setPositiveButton("Close", new LoginHowItWorksCloseListener(this)).create().show();
    }
}
