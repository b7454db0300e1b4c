/*
 * Holds the preferences and the fields that ThankYouFetchRunnable fills in; each load() call
 * starts a new thread running that fetch.
 */
package com.ixvora.ixvora.network;

import android.content.Context;
import android.content.SharedPreferences;

public class ThankYouMessageLoader {
    private Context context;
    int bid;
    String bidEncoded;
    String referrer;
    String thankYouMessage;
    SharedPreferences prefs;

    public ThankYouMessageLoader(SharedPreferences prefs, Context context) {
        this.prefs = prefs;
        this.context = context;
    }
    public void load() {
        new Thread(new ThankYouFetchRunnable(this)).start();
    }
}
