/*
 * Runs on the main thread after ThankYouMessagePoller finishes and shows the stored thank-you HTML
 * in an alert dialog. The HTML goes into a WebView centered in a RelativeLayout, which becomes the
 * dialog's view. The close button text is read from ir_alert_close_text after the custom locale is
 * applied, and its listener is ThankYouDialogCloseListener.
 */
package com.ixvora.ixvora.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.ixvora.ixvora.util.ResourceHelper;

class ShowThankYouDialog implements Runnable {
    final ThankYouMessagePoller poller;

    ShowThankYouDialog(ThankYouMessagePoller loader) {
        this.poller = loader;
    }

    @Override
    public void run() {
        // The poller leaves thankYouMessage null when no message turned up in its three tries, and
        // then nothing is shown. The context is cast to Activity so that a finishing activity gets
        // no dialog.
        if (poller.loader.thankYouMessage != null && !((Activity) poller.loader.context).isFinishing()) {
            RelativeLayout parent = new RelativeLayout(poller.loader.context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            WebView containerWebView = new WebView(poller.loader.context);
            containerWebView.loadDataWithBaseURL(null, poller.loader.thankYouMessage, "text/html", "UTF-8", null);
            parent.addView(containerWebView, layoutParams);
            ResourceHelper helper = new ResourceHelper(poller.loader.context);
            // Applied before the string lookup so the button text follows the custom locale.
            helper.applyCustomLocale();
            String btnText = helper.getStringOrDefault("ir_alert_close_text", "Close");

            AlertDialog.Builder builder = new AlertDialog.Builder(poller.loader.context);
            builder.setView(parent)
                    .setPositiveButton(btnText, new ThankYouDialogCloseListener(ShowThankYouDialog.this));
            AlertDialog alert = builder.create();
            alert.show();

        }
    }
}
