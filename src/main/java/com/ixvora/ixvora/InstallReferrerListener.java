/*
 * Handles the result of the Play install referrer connection. On OK it asks the tracker to read
 * and store the referrer details. On feature-not-supported or service-unavailable it only logs.
 * When the service disconnects it calls the tracker's connect again, which builds a new client and
 * starts a fresh connection.
 */
package com.ixvora.ixvora;

import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

/**
 * InstallReferrerClient state listener
 */
class InstallReferrerListener implements InstallReferrerStateListener {
    final InstallReferrerTracker tracker;

    InstallReferrerListener(InstallReferrerTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        Log.i("IR-FIR", "PlayStore Connection Setup completed!!");
        // Response codes not listed here fall through with no action beyond the setup log line.
        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.OK:
                // Connection established
                Log.i("IR-FIR", "Connection established.!!");
                // fetchReferrerDetails ends the connection in its finally block, so each
                // successful setup serves exactly one read.
                tracker.fetchReferrerDetails();
                break;
            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                // API not available in the current Play Store app
                Log.i("IR-FIR", "API not available on the current Play Store app.!!");
                break;
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                // Connection couldn't be established
                Log.i("IR-FIR", "Connection couldn't be established.!!");
                break;
        }
    }

    /**
     * Reconnects when the referrer service is disconnected
     */
    @Override
    public void onInstallReferrerServiceDisconnected() {
        Log.i("IR-FIR", "Trying to restart the connection.!!");
        tracker.connect();
    }
}
