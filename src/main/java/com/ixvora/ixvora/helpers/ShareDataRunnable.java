/*
 * Passes the manager's result field, as it stands when run rather than when posted, to the SDK's
 * sharing listener; deliverResponse posts it to the main looper.
 */
package com.ixvora.ixvora.helpers;

class ShareDataRunnable implements Runnable {
    final ReferralDataManager owner;
    ShareDataRunnable(ReferralDataManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.sdk.sharingInterface.getShareData(this.owner.result);
    }
}
