/*
 * On tap, targets the device's default SMS app with the popup share text and referral link through
 * a chooser, then calls trackInvite with "sms".
 */
package com.ixvora.ixvora.ui;

import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;
import android.view.View;

import com.ixvora.ixvora.IxvoRaApi;

class SmsShareListener implements View.OnClickListener {
    final ShareViewBinder binder;

    SmsShareListener(ShareViewBinder shareViewBinder) {
        this.binder = shareViewBinder;
    }

    @Override
    public void onClick(View view) {
        // Below API 19 the default SMS app cannot be queried this way, so the tap does nothing at
        // all: no intent and no tracking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(this.binder.activity.appContext.getApplicationContext());
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.setPackage(defaultSmsPackage);
            // "Join" and link "L" give "Join\nL?r=sms ", including the trailing space.
            this.binder.activity.shareMessage = this.binder.activity.popupShareText + "\n" + this.binder.activity.referralLink + "?r=sms ";
            intent.putExtra(Intent.EXTRA_TEXT, this.binder.activity.shareMessage);
            this.binder.activity.appContext.startActivity(Intent.createChooser(intent, "Share via"));
            IxvoRaApi.getInstance(this.binder.activity.appContext).trackInvite("sms");
        }
    }
}
