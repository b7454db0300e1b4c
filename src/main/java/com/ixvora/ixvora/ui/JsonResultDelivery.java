/*
 * Hands a fetched JSON result to the loader's activity: the loader posts it to the main looper,
 * where it calls parseUserDetails.
 */
package com.ixvora.ixvora.ui;

import org.json.JSONObject;

class JsonResultDelivery implements Runnable {
    final InviteUserDetailsLoader loader;
    final JSONObject result;

    JsonResultDelivery(InviteUserDetailsLoader owner, JSONObject json) {
        loader = owner;
        result = json;
    }

    @Override
    public void run() {
        // Inside main thread
        loader.manager.parseUserDetails(result);
    }
}
