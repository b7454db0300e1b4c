package com.ixvora.ixvora.IRInterfaces;

/**
 * Implemented by the host app: receives the stored referrer code on the main thread.
 */
public interface IRTrackReferrerCode {
    /**
     * Implemented by host apps, so changing this name or parameter breaks every implementation.
     */
    void getReferrerCode(String referrerCode);
}
