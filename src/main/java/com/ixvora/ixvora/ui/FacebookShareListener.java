/*
 * On tap, sends the popup share text and referral link as plain text to one fixed app package
 * through a chooser, then calls trackInvite with "fbShare".
 */
package com.ixvora.ixvora.ui;

import android.content.Intent;
import android.view.View;

import com.ixvora.ixvora.IxvoRaApi;

class FacebookShareListener implements View.OnClickListener {
    final ShareViewBinder binder;

    FacebookShareListener(ShareViewBinder shareViewBinder) {
        this.binder = shareViewBinder;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage("com.facebook.katana");
        // The "?r=fb" tag matches FacebookMessengerShareListener, so only the trackInvite name
        // tells the two apart; "Join" and link "L" give "Join\nL?r=fb".
        this.binder.activity.shareMessage = this.binder.activity.popupShareText + "\n" + this.binder.activity.referralLink + "?r=fb";
        intent.putExtra(Intent.EXTRA_TEXT, this.binder.activity.shareMessage);
        this.binder.activity.appContext.startActivity(Intent.createChooser(intent, "Share via"));
        IxvoRaApi.getInstance(this.binder.activity.appContext).trackInvite("fbShare");
    }
}
