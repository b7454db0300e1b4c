/*
 * On tap, sends the whatsappText field with the referral link as plain text to one fixed app
 * package through a chooser, then calls trackInvite with "watsapp".
 */
package com.ixvora.ixvora.ui;

import android.content.Intent;
import android.view.View;

import com.ixvora.ixvora.IxvoRaApi;

class WhatsAppShareListener implements View.OnClickListener {
    final ShareViewBinder binder;

    WhatsAppShareListener(ShareViewBinder shareViewBinder) {
        this.binder = shareViewBinder;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage("com.whatsapp");
        // Uses whatsappText rather than popupShareText, like TelegramShareListener; "Hi" and link
        // "L" give "Hi\nL?r=wa".
        this.binder.activity.shareMessage = this.binder.activity.whatsappText + "\n" + this.binder.activity.referralLink + "?r=wa";
        intent.putExtra(Intent.EXTRA_TEXT, this.binder.activity.shareMessage);
        this.binder.activity.appContext.startActivity(Intent.createChooser(intent, "Share via"));
        IxvoRaApi.getInstance(this.binder.activity.appContext).trackInvite("watsapp");
    }
}
