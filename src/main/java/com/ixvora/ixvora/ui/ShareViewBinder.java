package com.ixvora.ixvora.ui;

/**
 * Attaches a click listener to each share button; a button that is null is skipped.
 */
class ShareViewBinder implements Runnable {
    final InviteShareActivity activity;

    ShareViewBinder(InviteShareActivity inviteShareActivity) {
        this.activity = inviteShareActivity;
    }

    @Override
    public void run() {
        if (this.activity.whatsappButton != null) {
            this.activity.whatsappButton.setOnClickListener(new WhatsAppShareListener(this));
        }
        if (this.activity.gmailButton != null) {
            this.activity.gmailButton.setOnClickListener(new GmailShareListener(this));
        }
        if (this.activity.contactsButton != null) {
            this.activity.contactsButton.setOnClickListener(new ShareRefreshListener(this));
        }
        if (this.activity.messengerButton != null) {
            this.activity.messengerButton.setOnClickListener(new FacebookMessengerShareListener(this));
        }
        if (this.activity.facebookButton != null) {
            this.activity.facebookButton.setOnClickListener(new FacebookShareListener(this));
        }
        if (this.activity.twitterButton != null) {
            this.activity.twitterButton.setOnClickListener(new TwitterShareListener(this));
        }
        if (this.activity.linkedinButton != null) {
            this.activity.linkedinButton.setOnClickListener(new LinkedInShareListener(this));
        }
        if (this.activity.googlePlusButton != null) {
            this.activity.googlePlusButton.setOnClickListener(new GooglePlusShareListener(this));
        }
        if (this.activity.pinterestButton != null) {
            this.activity.pinterestButton.setOnClickListener(new PinterestShareListener(this));
        }
        if (this.activity.smsButton != null) {
            this.activity.smsButton.setOnClickListener(new SmsShareListener(this));
        }
        if (this.activity.telegramButton != null) {
            this.activity.telegramButton.setOnClickListener(new TelegramShareListener(this));
        }
    }
}
