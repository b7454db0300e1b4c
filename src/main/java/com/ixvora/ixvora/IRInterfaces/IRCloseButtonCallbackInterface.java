package com.ixvora.ixvora.IRInterfaces;

/**
 * Implemented by the host app: called when the close button of the SDK's action bar is tapped.
 */
public interface IRCloseButtonCallbackInterface {
    /**
     * Implemented by host apps, so changing this name or signature breaks every implementation.
     */
    void HandleDoneButtonAction();
}
