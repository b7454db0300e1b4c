/*
 * Receives a bitmap from BitmapLoader and sets it as the background of the ShareScreen's root
 * layout, wrapped in a BitmapDrawable built without a Resources object.
 */
package com.ixvora.ixvora.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.ixvora.ixvora.IRInterfaces.BitmapCallback;

class ShareScreenBackgroundListener implements BitmapCallback {
    final ShareScreen shareScreen;

    ShareScreenBackgroundListener(ShareScreen shareScreen) {
        this.shareScreen = shareScreen;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        shareScreen.rootLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
    }
}
