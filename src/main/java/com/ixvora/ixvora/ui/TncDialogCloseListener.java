/*
 * Close-button handler for the terms dialog; its empty onClick leaves dismissal to AlertDialog's
 * default, and the stored listener is not read here.
 */
package com.ixvora.ixvora.ui;

import android.content.DialogInterface;

class TncDialogCloseListener implements DialogInterface.OnClickListener {
    final TncDialogListener listener;

    TncDialogCloseListener(TncDialogListener tncDialogListener) {
        this.listener = tncDialogListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
