package com.ixvora.ixvora.network;

/**
 * Runnable posted to the main looper when URL-encoding the contact-sync form fields fails; it
 * dismisses the owning syncer's progress dialog if that dialog is showing.
 */
class DismissProgressOnEncodeError implements Runnable {
    final ContactSyncer.SyncTask syncTask;

    DismissProgressOnEncodeError(ContactSyncer.SyncTask syncTask1) {
        this.syncTask = syncTask1;
    }

    @Override
    public void run() {
        ContactSyncer contactSyncer = syncTask.getSyncer();
        if (contactSyncer.progressDialog != null && contactSyncer.progressDialog.isShowing())
            contactSyncer.progressDialog.dismiss();
    }
}
