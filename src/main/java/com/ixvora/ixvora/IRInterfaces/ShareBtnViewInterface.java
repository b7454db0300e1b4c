package com.ixvora.ixvora.IRInterfaces;

import android.view.View;

/**
 * Implemented by the host app: receives the view of share icons built by ShareBtnView(...).
 */
public interface ShareBtnViewInterface {
    /**
     * Called on the main thread, where NotifyShareBtnViewTask runs, so the view can be attached at
     * once.
     */
    void getShareBtnView(View view);
}
