/*
 * Checks preferences up to three times, one second apart, for a thankYouMessage string. Once it is
 * read, the entry is removed so the message shows only once. ShowThankYouDialog is then posted to
 * the main looper whether or not a message was found.
 */
package com.ixvora.ixvora.ui;

import android.content.SharedPreferences;
import android.os.Handler;

class ThankYouMessagePoller implements Runnable {
    final ThankYouMessageLoader loader;

    ThankYouMessagePoller(ThankYouMessageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
            // In the worst case this means three reads and three one-second sleeps, about three
            // seconds, before the post.
            for (int i = 0; i < 3; i++) {
                loader.thankYouMessage = loader.preferences.getString("thankYouMessage", null);
                if (loader.thankYouMessage != null) {
                    SharedPreferences.Editor e = loader.preferences.edit();
                    e.remove("thankYouMessage");
                    e.apply();
                    break;
                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        new Handler(loader.context.getMainLooper()).post(new ShowThankYouDialog(this));
    }
}
