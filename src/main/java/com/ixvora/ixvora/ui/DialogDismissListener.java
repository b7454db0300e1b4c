package com.ixvora.ixvora.ui;

import android.content.DialogInterface;

/**
 * Holds its owner only; clicking needs no action since the button dismisses the dialog.
 */
class DialogDismissListener implements DialogInterface.OnClickListener {
    final ShowStatsClickListener owner;

    DialogDismissListener(ShowStatsClickListener showStatsClickListener) {
        owner = showStatsClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Nothing to do; the dialog closes on its own
    }
}
