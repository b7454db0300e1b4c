/*
 * Click handler for the WebViewDialog close button; it does nothing, so the click only dismisses
 * the dialog.
 */
package com.ixvora.ixvora.ui;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    final WebViewDialog parent;

    NoOpDialogClickListener(WebViewDialog webViewDialog) {
        this.parent = webViewDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
