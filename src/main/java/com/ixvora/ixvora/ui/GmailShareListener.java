/*
 * On a tap, builds a plain-text ACTION_SEND aimed at the Gmail package, shows it through a chooser
 * and records an "email" invite. The message is the invite mail, a newline and the referral link
 * with "?r=email", and it is also stored back into the activity's shareMessage field.
 */
package com.ixvora.ixvora.ui;

import android.content.Intent;
import android.view.View;

import com.ixvora.ixvora.IxvoRaApi;

/**
 * Sends the invite mail's subject and text plus the link tagged "?r=email" to Gmail, then records
 * an "email" invite.
 */
class GmailShareListener implements View.OnClickListener {
    final ShareViewBinder binder;

    GmailShareListener(ShareViewBinder shareViewBinder) {
        this.binder = shareViewBinder;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage("com.google.android.gm");
        this.binder.activity.shareMessage = this.binder.activity.inviteMail + "\n" + this.binder.activity.referralLink + "?r=email";
        intent.putExtra(Intent.EXTRA_SUBJECT, this.binder.activity.shareSubject);
        intent.putExtra(Intent.EXTRA_TEXT, this.binder.activity.shareMessage);
        this.binder.activity.appContext.startActivity(Intent.createChooser(intent, "Share via"));
        // The invite is recorded as soon as the chooser is started, whether or not a mail is
        // actually sent.
        IxvoRaApi.getInstance(this.binder.activity.appContext).trackInvite("email");
    }
}
