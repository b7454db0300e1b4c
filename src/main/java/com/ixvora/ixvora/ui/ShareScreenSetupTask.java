/*
 * Runs on the main looper after ShareScreenLoadTask posts it: builds the share screen layout, then
 * attaches click listeners to the stats, terms and how-it-works views, and registers a clipboard
 * listener when a referral link is present.
 */
package com.ixvora.ixvora.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

class ShareScreenSetupTask implements Runnable {
    final ShareScreenLoadTask owner;

    ShareScreenSetupTask(ShareScreenLoadTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.screen.buildLayout();
        // statsView is used with no null check, so buildLayout must have created it.
        owner.screen.statsView.setOnClickListener(new ShowStatsClickListener(this));
        // The terms and how-it-works views get listeners only when their HTML is not empty.
        if (!TextUtils.isEmpty(owner.screen.termsHtml)) {
            owner.screen.termsView.setOnClickListener(new TermsClickListener(this));
        }
        if (!TextUtils.isEmpty(owner.screen.howItWorksHtml)) {
            owner.screen.howItWorksView
                    .setOnClickListener(new HowItWorksClickListener(this));
        }
        // The clipboard listener is added only when there is a referral link to compare clipboard
        // text against.
        if (!TextUtils.isEmpty(owner.screen.referralLink)) {
            ClipboardManager clipboardManager = (ClipboardManager) owner.screen.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager != null) {
                ClipboardManager.OnPrimaryClipChangedListener listener = new ClipboardChangeListener(this, clipboardManager);
                // The screen removes the listener when it is destroyed.
                owner.screen.clipboardListener = listener;
                clipboardManager.addPrimaryClipChangedListener(listener);
            }

        }
    }
}
