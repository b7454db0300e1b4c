/*
 * Runs on the main thread after CampaignDataLoader has filled the login fields, building the form
 * first and then wiring its submit, terms and how-it-works views.
 */
package com.ixvora.ixvora.ui;

import android.text.TextUtils;

class LoginViewBinder implements Runnable {
    final CampaignDataLoader loader;

    LoginViewBinder(CampaignDataLoader campaignDataLoader) {
        this.loader = campaignDataLoader;
    }

    @Override
    public void run() {
        this.loader.login.buildLoginForm();
        this.loader.login.registerButton.setOnClickListener(new FormSubmitListener(this));
        // The terms and how-it-works views get listeners only when their HTML is non-empty;
        // otherwise tapping them does nothing here.
        if (!TextUtils.isEmpty(this.loader.login.termsHtml)) {
            this.loader.login.termsView.setOnClickListener(new TncDialogListener(this));
        }
        if (!TextUtils.isEmpty(this.loader.login.howItWorksHtml)) {
            this.loader.login.howItWorksView.setOnClickListener(new HowItWorksDialogListener(this));
        }
    }
}
