/*
 * Polls preferences once a second, up to 15 times, for a stored referrer. When one appears it
 * records when polling began, marks the referrer as settled, asks the owner to request the
 * thank-you message and stops. A NullPointerException anywhere ends the polling with a log line.
 */
package com.ixvora.ixvora;

import android.util.Log;

import com.ixvora.ixvora.helpers.PrefsManager;

class ReferrerCheckRunnable implements Runnable {
    final IxvoRaImpl owner;

    ReferrerCheckRunnable(IxvoRaImpl owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            int refCheckTimeout = 15000;
            // 15000 / 1000 gives 15 checks, so the wait lasts about 15 seconds when no referrer
            // arrives.
            int intervalsCount = refCheckTimeout / 1000;
            IxvoRaImpl.logDebug("IR-IRA", "InInitUri!!!!!!");
            PrefsManager prefs = new PrefsManager(owner.context);
            long start = System.currentTimeMillis();
            int i = 0;
            while (i < intervalsCount) {
                IxvoRaImpl.logDebug("IR-IRA", "referrer check  " + i + "  IR!!!!!!");
                String referrer = prefs.getPreferences().getString("referrer", null);
                if (referrer != null) {
                    IxvoRaImpl.logDebug("ir-ref","2");
                    prefs.putString("referrer", referrer);
                    // The time saved is when polling started, not the moment the referrer was
                    // found.
                    prefs.putLong("referrer_time", start);
                    // The referrer is settled: tracking and getReferrerCode stop waiting for it.
                    prefs.putBoolean("hitReferrerApi", true);
                    // try making call to fetch thank you message
                    owner.requestThankYouMessage();
                    break;
                } else {
                    try {
                        // An interrupted sleep is only logged, and the loop goes on to the next
                        // check.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Log.e("IR-IRA", "Error2 = " + e);
                    }
                }

                i += 1;
            }
        } catch (NullPointerException e) {
            IxvoRaImpl.logDebug("IR-IRA", "Failed to load meta-data, NullPointer: " + e.getMessage());
        }
    }
}
