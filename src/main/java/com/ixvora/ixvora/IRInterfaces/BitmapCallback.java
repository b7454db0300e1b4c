package com.ixvora.ixvora.IRInterfaces;

import android.graphics.Bitmap;

/**
 * Receives an image downloaded by BitmapLoader, on the main thread.
 */
public interface BitmapCallback {
    /**
     * Never called with null, since BitmapLoader skips the call when a download fails.
     */
    void onBitmapLoaded(Bitmap bitmap);
}
