/*
 * Runnable posted to the main looper when closing the contact-sync response reader fails; it
 * dismisses the owning syncer's progress dialog if that dialog is showing.
 */
package com.ixvora.ixvora.network;

class DismissProgressOnCloseError implements Runnable {
    final ContactSyncer.SyncTask syncTask;

    DismissProgressOnCloseError(ContactSyncer.SyncTask syncTask1) {
        this.syncTask = syncTask1;
    }

    @Override
    public void run() {
        ContactSyncer contactSyncer = syncTask.getSyncer();
        if (contactSyncer.progressDialog != null && contactSyncer.progressDialog.isShowing())
            contactSyncer.progressDialog.dismiss();
    }
}
