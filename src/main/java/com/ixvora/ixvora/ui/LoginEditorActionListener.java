/*
 * Handles the keyboard action on the CampaignLogin form. It acts only on IME Done or the Enter
 * key: it copies the name, email and mobile inputs into the login's fields, validates either the
 * mobile number or the email depending on loginType, and then shows an error or the spinner. It
 * returns false on every path, so the action is never consumed.
 */
package com.ixvora.ixvora.ui;

import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class LoginEditorActionListener implements TextView.OnEditorActionListener {
    final CampaignLogin login;

    LoginEditorActionListener(CampaignLogin owner) {
        login = owner;
    }

    @Override
    public boolean onEditorAction(TextView textView2, int actionId, KeyEvent event) {
        // A null event means the action came from the soft keyboard, so only Done counts. With a
        // key event, either Enter or Done counts.
        if (event == null) {
            if (actionId != EditorInfo.IME_ACTION_DONE) {
                return false;
            }
        } else if (event.getKeyCode() != KeyEvent.KEYCODE_ENTER && actionId != EditorInfo.IME_ACTION_DONE) {
            return false;
        }

        login.name = login.nameInput.getText().toString();
        login.email = login.emailInput.getText().toString();
        login.mobile = login.mobileInput.getText().toString();
        // An empty name is stored as an empty string, and the name is never validated.
        if (TextUtils.isEmpty(login.name)) {
            login.name = "";
        }

        // Login type 2 validates the mobile field, which must be a phone pattern at least
        // mobileDigitLimit long. Any other type validates the email field instead.
        if (login.loginType == 2) {
            if (TextUtils.isEmpty(login.mobile)
                    || !Patterns.PHONE.matcher(login.mobile).matches()
                    || login.mobile.length() < login.mobileDigitLimit) {
                login.showValidationError();
                return false;
            }
        } else if (TextUtils.isEmpty(login.email)
                || !Patterns.EMAIL_ADDRESS.matcher(login.email).matches()) {
            login.showValidationError();
            return false;
        }

        login.showSpinner();
        // False is returned even after validation passes, so the editor still applies its default
        // handling of the action.
        return false;
    }
}
