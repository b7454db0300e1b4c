package com.ixvora.ixvora.ui;

import android.util.Log;

import com.ixvora.ixvora.IxvoRaImpl;

/**
 * Last step of loading, on the main thread: builds the share-icons view and hands it to the
 * host's ShareBtnView callback; a failure is logged.
 */
class NotifyShareBtnViewTask implements Runnable {
    final ShareDataLoader loader;

    NotifyShareBtnViewTask(ShareDataLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        // Builds views, so it must run on the main thread. Any exception means the host's callback
        // is not called.
        try {
            IxvoRaImpl.notifyShareBtnView(loader.activity.buildShareView());
        } catch (Exception e) {
            Log.e(InviteShareActivity.TAG, "Error7 = " + e);
        }
    }
}
