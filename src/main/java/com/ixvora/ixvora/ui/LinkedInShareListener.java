/*
 * On tap, sends the popup share text and referral link as plain text to one fixed app package
 * through a chooser, then calls trackInvite with "linkedin".
 */
package com.ixvora.ixvora.ui;

import android.content.Intent;
import android.view.View;

import com.ixvora.ixvora.IxvoRaApi;

class LinkedInShareListener implements View.OnClickListener {
    final ShareViewBinder binder;

    LinkedInShareListener(ShareViewBinder shareViewBinder) {
        this.binder = shareViewBinder;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage("com.linkedin.android");
        // Replaces the activity's shared shareMessage, so the last tapped channel wins; "Join" and
        // link "L" give "Join\nL?r=li".
        this.binder.activity.shareMessage = this.binder.activity.popupShareText + "\n" + this.binder.activity.referralLink + "?r=li";
        intent.putExtra(Intent.EXTRA_TEXT, this.binder.activity.shareMessage);
        this.binder.activity.appContext.startActivity(Intent.createChooser(intent, "Share via"));
        IxvoRaApi.getInstance(this.binder.activity.appContext).trackInvite("linkedin");
    }
}
