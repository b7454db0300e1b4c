/*
 * Contacts-icon click handler that only opens the activity's contact sync dialog; it sends no
 * share intent and calls no tracking.
 */
package com.ixvora.ixvora.ui;

import android.view.View;

class ShareRefreshListener implements View.OnClickListener {
    final ShareViewBinder binder;

    ShareRefreshListener(ShareViewBinder shareViewBinder) {
        this.binder = shareViewBinder;
    }

    @Override
    public void onClick(View view) {
        this.binder.activity.showContactSyncDialog();
    }
}
