package com.ixvora.ixvora.network;

/**
 * Runnable posted to the main looper when the contact-sync request or its parsing fails; it
 * dismisses the owning syncer's progress dialog if that dialog is showing.
 */
class DismissProgressOnRequestError implements Runnable {
    final ContactSyncer.SyncTask syncTask;

    DismissProgressOnRequestError(ContactSyncer.SyncTask syncTask1) {
        this.syncTask = syncTask1;
    }

    @Override
    public void run() {
        ContactSyncer contactSyncer = syncTask.getSyncer();
        if (contactSyncer.progressDialog != null && contactSyncer.progressDialog.isShowing())
            contactSyncer.progressDialog.dismiss();
    }
}
