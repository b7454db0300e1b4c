/*
 * Runs on the main thread and passes the loader's parsed user-details reply to the screen to
 * apply.
 */
package com.ixvora.ixvora.ui;

import org.json.JSONObject;

class UserDetailsRunnable implements Runnable {
    final UserDetailsLoader loader;
    final JSONObject response;

    UserDetailsRunnable(UserDetailsLoader userDetailsLoader, JSONObject json) {
        loader = userDetailsLoader;
        response = json;
    }

    @Override
    public void run() {
        loader.screen.applyUserDetails(response);
    }
}
