package com.ixvora.ixvora.IRInterfaces;

import org.json.JSONObject;

/**
 * Implemented by the host app: receives the result of userDetails(...) on the main thread.
 */
public interface UserDetailsCallback {
    /**
     * On success this holds only the success marker and hitApi, not the user record.
     */
    void userDetails(JSONObject response);
}
