/*
 * Holds the account inputs and fetch state that ReferrerFetcher reads and writes, and starts that
 * fetcher on a new thread.
 */
package com.ixvora.ixvora.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.ixvora.ixvora.IxvoRaImpl;

public class ReferrerManager {

    /**
     * Starts true, and each fetch replaces it with the result of its refresh check.
     */
    boolean shouldFetch;
    IxvoRaImpl listener;
    int bid;
    String bidEncoded, param;
    long storedTime, currentTime;
    SharedPreferences prefs;
    Bundle params;
    Context context;
    static String LOG_TAG = "IR-TIoA";

    public ReferrerManager(IxvoRaImpl referralsManager, SharedPreferences preferences, Bundle paramBundle, Context ctxt){
        shouldFetch = true;
        listener = referralsManager;
        this.prefs = preferences;
        this.params = paramBundle;
        this.context = ctxt;
    }

    /** Start fetching new referral code */
    public void startFetch() {
        new Thread(new ReferrerFetcher(this)).start();
    }

}
