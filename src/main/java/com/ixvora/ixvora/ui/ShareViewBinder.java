/*
 * Attaches a click listener to each share icon the activity has, checking eleven icon fields in
 * turn. Icons left null are skipped, so a channel without a view simply has no handler. Every
 * listener keeps this binder only to reach the activity and its shared share texts, referral link
 * and shareMessage.
 */
package com.ixvora.ixvora.ui;

class ShareViewBinder implements Runnable {
    final InviteShareActivity activity;

    ShareViewBinder(InviteShareActivity inviteShareActivity) {
        this.activity = inviteShareActivity;
    }

    @Override
    public void run() {
        // Listeners read the share texts when tapped, not when attached, so this binder may run
        // before those fields are filled.
        if (this.activity.whatsappIcon != null) {
            this.activity.whatsappIcon.setOnClickListener(new WhatsAppShareListener(this));
        }
        if (this.activity.gmailIcon != null) {
            this.activity.gmailIcon.setOnClickListener(new GmailShareListener(this));
        }
        // The contacts icon gets a refresh listener that opens the contact sync dialog instead of
        // sharing.
        if (this.activity.contactsIcon != null) {
            this.activity.contactsIcon.setOnClickListener(new ShareRefreshListener(this));
        }
        if (this.activity.messengerIcon != null) {
            this.activity.messengerIcon.setOnClickListener(new FacebookMessengerShareListener(this));
        }
        if (this.activity.facebookIcon != null) {
            this.activity.facebookIcon.setOnClickListener(new FacebookShareListener(this));
        }
        if (this.activity.twitterIcon != null) {
            this.activity.twitterIcon.setOnClickListener(new TwitterShareListener(this));
        }
        if (this.activity.linkedInIcon != null) {
            this.activity.linkedInIcon.setOnClickListener(new LinkedInShareListener(this));
        }
        if (this.activity.googlePlusIcon != null) {
            this.activity.googlePlusIcon.setOnClickListener(new GooglePlusShareListener(this));
        }
        if (this.activity.pinterestIcon != null) {
            this.activity.pinterestIcon.setOnClickListener(new PinterestShareListener(this));
        }
        if (this.activity.smsIcon != null) {
            this.activity.smsIcon.setOnClickListener(new SmsShareListener(this));
        }
        if (this.activity.telegramIcon != null) {
            this.activity.telegramIcon.setOnClickListener(new TelegramShareListener(this));
        }
    }
}
