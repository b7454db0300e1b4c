package com.ixvora.ixvora.IRInterfaces;

import org.json.JSONObject;

/**
 * Implemented by the host app: receives the result of each tracking(...) call on the main thread.
 */
public interface IRTrackingCallback {
    /**
     * Implemented by host apps, so changing this name or parameter breaks every implementation.
     */
    void ir_trackingCallbackForEventName(JSONObject response);
}
