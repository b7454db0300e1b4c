/*
 * Runnable that ReferralWidget posts to the main thread to show campaign HTML in an alert dialog.
 * The HTML goes into a WebView with JavaScript on and scroll bars hidden, centered in a
 * RelativeLayout. The close button text is read from ir_alert_close_text after the custom locale
 * is applied. Its listener does nothing beyond the dialog's own dismissal.
 */
package com.ixvora.ixvora.ui;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.ixvora.ixvora.util.ResourceHelper;

class WebViewDialog implements Runnable {
    final ReferralWidget owner;
    final String html;

    WebViewDialog(ReferralWidget widget, String html) {
        this.owner = widget;
        this.html = html;
    }

    @Override
    public void run() {
        RelativeLayout parent = new RelativeLayout(owner.context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        WebView containerWebView = new WebView(owner.context);
        containerWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        containerWebView.getSettings().setJavaScriptEnabled(true);
        containerWebView.setVerticalScrollBarEnabled(false);
        containerWebView.setHorizontalScrollBarEnabled(false);

        parent.addView(containerWebView, layoutParams);
        ResourceHelper helper = new ResourceHelper(owner.context);
        // Applied before the string lookup so the button text follows the custom locale.
        helper.applyCustomLocale();
        String btnText = helper.getStringOrDefault("ir_alert_close_text", "Close");

        AlertDialog.Builder builder = new AlertDialog.Builder(owner.context);
        builder.setView(parent)
                .setPositiveButton(btnText, new NoOpDialogClickListener(WebViewDialog.this));
        AlertDialog alert = builder.create();
        alert.show();
    }
}
