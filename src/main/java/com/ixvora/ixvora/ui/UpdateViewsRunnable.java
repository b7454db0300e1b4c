/*
 * Shows the referral link on the share label, redraws the views and dismisses the loading dialog.
 */
package com.ixvora.ixvora.ui;

class UpdateViewsRunnable implements Runnable {
    final ShareScreen screen;

    UpdateViewsRunnable(ShareScreen shareScreen) {
        screen = shareScreen;
    }

    @Override
    public void run() {
        screen.shareLabel.setText(screen.referralLink);
        screen.shareLabel.invalidate();
        screen.rootLayout.invalidate();
        // Type 1 renders html and other types render htmlTemplate; the web view is redrawn only
        // when that source exists.
        if (screen.screenType == 1) {
            if (screen.webView != null && screen.html != null) {
                screen.webView.invalidate();
            }
        } else {
            if (screen.webView != null && screen.htmlTemplate != null) {
                screen.webView.invalidate();
            }
        }
        screen.loadingDialog.dismiss();
    }
}
