/*
 * Dialog button listener that keeps its ShowThankYouDialog owner; onClick adds no action of its
 * own.
 */
package com.ixvora.ixvora.ui;

import android.content.DialogInterface;

class ThankYouDialogCloseListener implements DialogInterface.OnClickListener {
    final ShowThankYouDialog owner;

    ThankYouDialogCloseListener(ShowThankYouDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
    }
}
