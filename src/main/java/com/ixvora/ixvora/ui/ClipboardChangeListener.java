/*
 * Watches the system clipboard; when its text equals the share screen's referral link, it logs the
 * change and reports a referral_link_invites_app invite through IxvoRaApi.
 */
package com.ixvora.ixvora.ui;

import android.content.ClipboardManager;
import android.util.Log;

import com.ixvora.ixvora.IxvoRaApi;

class ClipboardChangeListener implements ClipboardManager.OnPrimaryClipChangedListener {
    final ShareScreenSetupTask owner;
    final ClipboardManager clipboardManager;

    ClipboardChangeListener(ShareScreenSetupTask owner, ClipboardManager clipboardManager) {
        this.owner = owner;
        this.clipboardManager = clipboardManager;
    }

    @Override
    public void onPrimaryClipChanged() {
        // Prefixing "" turns a null clip into the text "null" instead of throwing on equals.
        String pasteData = "" + clipboardManager.getText();
        if (pasteData.equals(owner.owner.screen.referralLink)) {
            Log.i("SS", "Clipboard changed to: " + clipboardManager.getText());
            IxvoRaApi referralsApi = IxvoRaApi.getInstance(owner.owner.screen.context);
            referralsApi.trackInvite("referral_link_invites_app");
        }
    }
}
