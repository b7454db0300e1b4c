package com.ixvora.ixvora.ui;

import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Listens for the enter or "Done" keyboard action, validates the entered
 * email or mobile number and proceeds with the login process when valid.
 */
class EditorSubmitListener implements TextView.OnEditorActionListener {
    final CampaignLogin activity;

    EditorSubmitListener(CampaignLogin login) {
        activity = login;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {


        // A hardware Enter key or the IME Done action both count as submit; key events may be null
        // for IME actions.
        if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                || (actionId == EditorInfo.IME_ACTION_DONE)) {

            activity.name = activity.nameInput.getText().toString();
            activity.email = activity.emailInput.getText().toString();
            activity.mobile = activity.mobileInput.getText().toString();
            // An empty name is normalized to "".
            if (TextUtils.isEmpty(activity.name)) {
                activity.name = "";
            }
            // Login type 2 means mobile is checked; any other value checks email.
            if (activity.loginType == 2) {
                // The mobile number must match the phone pattern and have at least
                // mobileDigitLimit characters.
                if (TextUtils.isEmpty(activity.mobile) || !Patterns.PHONE.matcher(activity.mobile).matches() || activity.mobile.length() < activity.mobileDigitLimit) {
                    activity.showValidationError();
                    return false;
                }
            } else if (TextUtils.isEmpty(activity.email) || !Patterns.EMAIL_ADDRESS.matcher(activity.email).matches()) {
                activity.showValidationError();
                return false;
            }
            activity.showSpinner();
        }
        // Returns false even on success, so the default editor action handling still runs.
        return false;
    }
}
