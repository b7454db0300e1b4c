/*
 * Polls the hitReferrerApi preference once a second for at most ten checks, then reads
 * referrer_code and posts it through ReferrerCodeTask to the main looper, so the callback runs on
 * the main thread.
 */
package com.ixvora.ixvora;

import android.os.Handler;
import android.util.Log;

import com.ixvora.ixvora.IRInterfaces.IRTrackReferrerCode;
import com.ixvora.ixvora.helpers.PrefsManager;

class ReferrerCodeFetchTask implements Runnable {
  final IRTrackReferrerCode callback;
  final IxvoRaImpl manager;

  ReferrerCodeFetchTask(IxvoRaImpl manager, IRTrackReferrerCode callback) {
    this.manager = manager;
    this.callback = callback;
  }

  @Override
  public void run() {
    PrefsManager prefs = new PrefsManager(this.manager.context);
    boolean found = prefs.getPreferences().getBoolean("hitReferrerApi", false);
    int attempts = 0;
    // Poll for up to ten seconds until the referrer API has been hit
    while (attempts < 10 && !found) {
      try {
        Thread.sleep(1000);
        found = prefs.getPreferences().getBoolean("hitReferrerApi", false);
        attempts++;
      } catch (InterruptedException e) {
        Log.e("IR-IRA", "Error23 = " + e);
        attempts++;
      }
    }
    // Delivered even if the flag never turned true; an unset code arrives as the empty string.
    String code = prefs.getPreferences().getString("referrer_code", "");
    new Handler(this.manager.context.getMainLooper()).post(new ReferrerCodeTask(this, code));
  }
}
