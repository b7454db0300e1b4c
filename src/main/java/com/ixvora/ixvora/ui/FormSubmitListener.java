/*
 * Validates the login form on submit: copies the three inputs into CampaignLogin, checks only the
 * field the login type requires, and then either shows the validation error and stops or calls
 * showSpinner.
 */
package com.ixvora.ixvora.ui;

import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

class FormSubmitListener implements View.OnClickListener {
    final LoginViewBinder binder;

    FormSubmitListener(LoginViewBinder loginViewBinder) {
        this.binder = loginViewBinder;
    }

    @Override
    public void onClick(View view) {
        this.binder.loader.login.name = this.binder.loader.login.nameInput.getText().toString();
        this.binder.loader.login.email = this.binder.loader.login.emailInput.getText().toString();
        this.binder.loader.login.mobile = this.binder.loader.login.mobileInput.getText().toString();
        if (TextUtils.isEmpty(this.binder.loader.login.name)) {
            this.binder.loader.login.name = "";
        }
        // Login type 2 checks the mobile number; every other type checks the email, and the name
        // is never validated.
        if (this.binder.loader.login.loginType != 2) {
            if (TextUtils.isEmpty(this.binder.loader.login.email) || !Patterns.EMAIL_ADDRESS.matcher(this.binder.loader.login.email).matches()) {
                this.binder.loader.login.showValidationError();
                return;
            }
        } else if (TextUtils.isEmpty(this.binder.loader.login.mobile) || !Patterns.PHONE.matcher(this.binder.loader.login.mobile).matches() || this.binder.loader.login.mobile.length() < this.binder.loader.login.mobileDigitLimit) {
            this.binder.loader.login.showValidationError();
            return;
        }
        this.binder.loader.login.showSpinner();
    }
}
