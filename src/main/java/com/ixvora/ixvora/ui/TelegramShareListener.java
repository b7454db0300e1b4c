/*
 * On tap, sends the whatsappText field rather than the popup text, plus the referral link, as
 * plain text to one fixed app package through a chooser, then calls trackInvite with "telegram".
 */
package com.ixvora.ixvora.ui;

import android.content.Intent;
import android.view.View;

import com.ixvora.ixvora.IxvoRaApi;

class TelegramShareListener implements View.OnClickListener {
    final ShareViewBinder binder;

    TelegramShareListener(ShareViewBinder shareViewBinder) {
        this.binder = shareViewBinder;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage("org.telegram.messenger");
        // Replaces the shared shareMessage; whatsappText "Hi" and link "L" give "Hi\nL?r=tl " with
        // a trailing space.
        this.binder.activity.shareMessage = this.binder.activity.whatsappText + "\n" + this.binder.activity.referralLink + "?r=tl ";
        intent.putExtra(Intent.EXTRA_TEXT, this.binder.activity.shareMessage);
        this.binder.activity.appContext.startActivity(Intent.createChooser(intent, "Share via"));
        IxvoRaApi.getInstance(this.binder.activity.appContext).trackInvite("telegram");
    }
}
