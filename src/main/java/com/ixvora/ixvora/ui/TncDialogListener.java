/*
 * Shows the campaign's terms HTML in a dialog: a WebView loads termsHtml, sits centred at full
 * width in a RelativeLayout, and is shown in an AlertDialog with a Close button.
 */
package com.ixvora.ixvora.ui;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

class TncDialogListener implements View.OnClickListener {
    final LoginViewBinder binder;

    TncDialogListener(LoginViewBinder loginViewBinder) {
        this.binder = loginViewBinder;
    }

    @Override
    public void onClick(View view) {
        // Each click builds a fresh layout, WebView and dialog, reading termsHtml at click time;
        // LoginViewBinder attaches this listener only when termsHtml is non-empty.
        RelativeLayout relativeLayout = new RelativeLayout(this.binder.loader.login);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        WebView webView = new WebView(this.binder.loader.login);
        webView.loadDataWithBaseURL(null, this.binder.loader.login.termsHtml, "text/html", "UTF-8", null);
        relativeLayout.addView(webView, layoutParams);
        new AlertDialog.Builder(this.binder.loader.login).setView(relativeLayout).setPositiveButton("Close", new TncDialogCloseListener(this)).create().show();
    }
}
