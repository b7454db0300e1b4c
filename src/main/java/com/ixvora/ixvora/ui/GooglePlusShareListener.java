/*
 * On tap, sends the popup share text and referral link as plain text to one fixed app package
 * through a chooser, then calls trackInvite with "gShare".
 */
package com.ixvora.ixvora.ui;

import android.content.Intent;
import android.view.View;

import com.ixvora.ixvora.IxvoRaApi;

class GooglePlusShareListener implements View.OnClickListener {
    final ShareViewBinder binder;

    GooglePlusShareListener(ShareViewBinder shareViewBinder) {
        this.binder = shareViewBinder;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage("com.google.android.apps.plus");
        // Unlike the other channels, no "?r=" tag is added, only a trailing space: "Join" and link
        // "L" give "Join\nL ".
        this.binder.activity.shareMessage = this.binder.activity.popupShareText + "\n" + this.binder.activity.referralLink + " ";
        intent.putExtra(Intent.EXTRA_TEXT, this.binder.activity.shareMessage);
        this.binder.activity.appContext.startActivity(Intent.createChooser(intent, "Share via"));
        IxvoRaApi.getInstance(this.binder.activity.appContext).trackInvite("gShare");
    }
}
