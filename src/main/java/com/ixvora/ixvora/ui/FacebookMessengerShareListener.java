/*
 * On tap, sends the popup share text and referral link as plain text to one fixed app package
 * through a chooser, then calls trackInvite with "fbMessage".
 */
package com.ixvora.ixvora.ui;

import android.content.Intent;
import android.view.View;

import com.ixvora.ixvora.IxvoRaApi;

class FacebookMessengerShareListener implements View.OnClickListener {
    final ShareViewBinder binder;

    FacebookMessengerShareListener(ShareViewBinder shareViewBinder) {
        this.binder = shareViewBinder;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage("com.facebook.orca");
        // Overwrites the activity's shared shareMessage: share text "Join" and link "L" give
        // "Join\nL?r=fb", the same tag FacebookShareListener uses.
        this.binder.activity.shareMessage = this.binder.activity.popupShareText + "\n" + this.binder.activity.referralLink + "?r=fb";
        intent.putExtra(Intent.EXTRA_TEXT, this.binder.activity.shareMessage);
        this.binder.activity.appContext.startActivity(Intent.createChooser(intent, "Share via"));
        IxvoRaApi.getInstance(this.binder.activity.appContext).trackInvite("fbMessage");
    }
}
