/*
 * Holds the preferences, the context and the found message that ThankYouMessagePoller and
 * ShowThankYouDialog share. show() starts the poller on a new thread and returns at once.
 */
package com.ixvora.ixvora.ui;

import android.content.Context;
import android.content.SharedPreferences;

public class ThankYouMessageLoader {
    SharedPreferences preferences;
    /**
     * Overwritten by the poller with the stored value or with null.
     */
    String thankYouMessage = "";


    Context context;

    public ThankYouMessageLoader(SharedPreferences preferences, Context activity) {
        this.preferences = preferences;
        this.context = activity;
    }

    public void show() {
        Thread checkForThankYouDialogMessage = new Thread(new ThankYouMessagePoller(this));
        checkForThankYouDialogMessage.start();

    }
}
