/*
 * Handles clicks on the image close button the same way as the text button: it notifies
 * IxvoRaImpl, then finishes the activity.
 */
package com.ixvora.ixvora.ui;

import android.view.View;

import com.ixvora.ixvora.IxvoRaImpl;

class ImageButtonClickListener implements View.OnClickListener {
    final ActionBarView parent;

    ImageButtonClickListener(ActionBarView actionBarView) {
        this.parent = actionBarView;
    }

    @Override
    public void onClick(View v) {
        IxvoRaImpl.notifyCloseButton();
        parent.activity.finish();
    }
}
