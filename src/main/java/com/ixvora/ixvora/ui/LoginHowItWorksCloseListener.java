/*
 * Close-button handler for the how-it-works dialog; its onClick is empty, so the button only
 * dismisses the dialog by AlertDialog's default behaviour.
 */
package com.ixvora.ixvora.ui;

import android.content.DialogInterface;

class LoginHowItWorksCloseListener implements DialogInterface.OnClickListener {
    final HowItWorksDialogListener listener;

    LoginHowItWorksCloseListener(HowItWorksDialogListener howItWorksDialogListener) {
        this.listener = howItWorksDialogListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
