/*
 * Click handler for the how-it-works dialog's Close button; it keeps its owning listener but does
 * nothing on click, so the dialog closes through the button's default dismissal.
 */
package com.ixvora.ixvora.ui;

import android.content.DialogInterface;

class HowItWorksDialogCloseListener implements DialogInterface.OnClickListener {
    final HowItWorksClickListener owner;

    HowItWorksDialogCloseListener(HowItWorksClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
