/*
 * Handles clicks on the text close button: it tells IxvoRaImpl the button was pressed, then
 * finishes the ActionBarView's activity.
 */
package com.ixvora.ixvora.ui;

import android.view.View;

import com.ixvora.ixvora.IxvoRaImpl;

class ButtonClickListener implements View.OnClickListener {
    final ActionBarView parent;

    ButtonClickListener(ActionBarView actionBarView) {
        this.parent = actionBarView;
    }

    @Override
    public void onClick(View v) {
        IxvoRaImpl.notifyCloseButton();
        parent.activity.finish();
    }
}
